package com.galvanix.accesscontrol.modules.remote.remotes;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * One kind of remote on the Remotes screen: its fragment is shown when the member's settings and
 * access points support it.
 */
public interface RemoteModule {

    Fragment getFragment();

    boolean isSupported(Context context);

    String getTag();
}
