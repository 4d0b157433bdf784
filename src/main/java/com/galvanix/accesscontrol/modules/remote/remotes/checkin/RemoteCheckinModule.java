package com.galvanix.accesscontrol.modules.remote.remotes.checkin;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;

/**
 * Checking a visitor in by scanning the visitor's QR code, for estates that allow it (MobileAppRemoteScanCheckIn).
 */
public class RemoteCheckinModule implements RemoteModule {
    private final static String TAG = "RemoteCheckinModule";

    @Override
    public Fragment getFragment() {
        return new CheckInRemoteFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        return AppData.getInstance().getMobileAppRemoteScanCheckIn();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
