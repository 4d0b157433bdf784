package com.galvanix.accesscontrol.modules.remote.remotes.barcode;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;

/**
 * Opening an access point by scanning its QR code, for estates that allow it (MobileAppRemoteScanBarcode).
 */
public class RemoteBarcodeModule implements RemoteModule {
    private final static String TAG = "RemoteBarcodeModule";

    @Override
    public Fragment getFragment() {
        return new RemoteBarcodeFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        return AppData.getInstance().getMobileAppRemoteScanBarcode();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
