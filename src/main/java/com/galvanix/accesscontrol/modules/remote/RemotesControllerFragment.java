package com.galvanix.accesscontrol.modules.remote;

import com.galvanix.accesscontrol.modules.ModuleControllerFragment;
import com.galvanix.accesscontrol.modules.ModuleFragment;

/**
 * The Remotes tab: shows RemotesFragment. The screen scans for gates, follows the location and
 * asks for permissions, so it is made when the tab is first shown, not when the pager prepares the
 * tab beside another one.
 */
public class RemotesControllerFragment extends ModuleControllerFragment {

    @Override
    @SuppressWarnings("deprecation")
    protected ModuleFragment getRootFragment() {
        return getUserVisibleHint() ? new RemotesFragment() : null;
    }

    /**
     * The pager shows the tab: the screen is put in now if the view was made while hidden.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onViewCreated(getView(), null);
        }
    }
}
