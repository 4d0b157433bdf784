/*
 * Shows the online remotes on the Remotes screen whenever Realm holds a visible access point that
 * is not a Bluetooth one.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.online;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;
import com.galvanix.accesscontrol.modules.remote.remotes.online.model.OnlineRemotesViewModel;

/**
 * The access points opened over the internet, shown when the member has any.
 */
public class RemoteOnlineModule implements RemoteModule {
    private final static String TAG = "RemoteOnlineModule";

    @Override
    public Fragment getFragment() {
        return new OnlineRemoteFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        // The check opens and closes its own Realm on each call, so it does not depend on an
        // OnlineRemotesViewModel existing.
        return OnlineRemotesViewModel.hasOnlineRemotes();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
