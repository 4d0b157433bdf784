/*
 * Puts the passwordless sign-in remote on the Remotes screen; the estate's MobileAppRemoteAuth
 * setting alone decides whether it shows.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;

/**
 * Passwordless sign-in by scanning a sign-in QR code, for estates that offer it (MobileAppRemoteAuth).
 */
public class RemoteAuthModule implements RemoteModule {
    private final static String TAG = "RemoteAuthModule";

    @Override
    public Fragment getFragment() {
        // Each call returns a new fragment, so the caller owns every instance it receives.
        return new AuthRemoteFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        return AppData.getInstance().getMobileAppRemoteAuth();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
