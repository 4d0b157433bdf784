package com.galvanix.accesscontrol.modules.booking.channels.regulars;

import com.galvanix.accesscontrol.modules.ModuleControllerFragment;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.visitors.VisitorsFragment;

/**
 * The Regulars tab: hosts the visitors list and the screens it opens (schedule, add visitor).
 */
public class RegularsFragment extends ModuleControllerFragment {

    @Override
    protected ModuleFragment getRootFragment() {
        return new VisitorsFragment();
    }
}
