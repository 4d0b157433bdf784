package com.galvanix.accesscontrol.modules.settings;

import com.galvanix.accesscontrol.modules.ModuleControllerFragment;
import com.galvanix.accesscontrol.modules.ModuleFragment;

/**
 * The Settings tab: the settings list first; its rows open their option screens in this tab's
 * container, and back walks back to the list.
 */
public class SettingsControllerFragment extends ModuleControllerFragment {

    @Override
    protected ModuleFragment getRootFragment() {
        return new SettingsFragment();
    }
}
