// Host of the Support tickets tab; filled by its own issue.
package com.galvanix.accesscontrol.modules.support;

import com.galvanix.accesscontrol.modules.ModuleControllerFragment;

/**
 * Placeholder: hosts the Support tickets module's screens in its container once they are written; until then
 * the tab is empty.
 */
public class SupportControllerFragment extends ModuleControllerFragment {
}
