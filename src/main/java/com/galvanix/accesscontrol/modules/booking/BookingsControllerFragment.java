package com.galvanix.accesscontrol.modules.booking;

import com.galvanix.accesscontrol.modules.ModuleControllerFragment;
import com.galvanix.accesscontrol.modules.ModuleFragment;

/**
 * The Bookings tab that BookingModule.register returns: BookingsFragment first, then the screens
 * it opens (the active PINs) on the tab's own back stack.
 */
public class BookingsControllerFragment extends ModuleControllerFragment {

    @Override
    protected ModuleFragment getRootFragment() {
        return new BookingsFragment();
    }
}
