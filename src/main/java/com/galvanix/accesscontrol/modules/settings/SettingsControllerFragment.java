// Host of the Settings tab; filled by its own issue.
package com.galvanix.accesscontrol.modules.settings;

import com.galvanix.accesscontrol.modules.ModuleControllerFragment;

/**
 * Placeholder: hosts the Settings module's screens in its container once they are written; until then
 * the tab is empty.
 */
public class SettingsControllerFragment extends ModuleControllerFragment {
}
