// Host of the Remotes tab; filled by its own issue.
package com.galvanix.accesscontrol.modules.remote;

import com.galvanix.accesscontrol.modules.ModuleControllerFragment;

/**
 * Placeholder: hosts the Remotes module's screens in its container once they are written; until then
 * the tab is empty.
 */
public class RemotesControllerFragment extends ModuleControllerFragment {
}
