package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Checks a runtime permission and, when it is missing, asks for it. The answer comes back to the
 * host's onRequestPermissionsResult under REQUEST_CODE_PERMISSION; the caller tries again then.
 */
public class PermissionHelper {

    /**
     * The request code of every request made here (LocationSettingFragment waits for it).
     */
    public static final int REQUEST_CODE_PERMISSION = 4526;

    /**
     * True when the permission is granted. Otherwise the activity asks for it and false is
     * returned.
     */
    public static boolean isPermissionGrantedAndRequest(Context context, Activity activity, String permission) {
        if (isPermissionGranted(context != null ? context : activity, permission)) {
            return true;
        }
        if (!UIHelper.isFinishingOrNull(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_PERMISSION);
        }
        return false;
    }

    /**
     * As above, with the fragment asking, so the answer reaches the fragment.
     */
    public static boolean isPermissionGrantedAndRequest(Context context, Fragment fragment, String permission) {
        Context checkContext = context != null ? context : (fragment != null ? fragment.getContext() : null);
        if (isPermissionGranted(checkContext, permission)) {
            return true;
        }
        if (fragment != null && fragment.isAdded()) {
            fragment.requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSION);
        }
        return false;
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        return context != null && permission != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
