/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base): the Play services
 * app is absent on this host, so no real check can be made. It reports SUCCESS, i.e. a device with
 * Play services, so the app takes its Play path (Firebase, Google maps and the fused location
 * stand-ins beside this one). The error helpers are plain: nothing here can be resolved by the user.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {
    private static final String TAG = "GoogleApiAvailability";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always {@link ConnectionResult#SUCCESS}: the stand-ins play the part of Play services. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error code can be fixed by the user here (there is no Play services app to update). */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * A plain dialog telling the code; its OK button only closes it. requestCode is unused because
     * no resolution activity exists.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Log.w(TAG, "getErrorDialog: code " + errorCode + ", request " + requestCode);
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are unavailable (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
