package com.galvanix.accesscontrol.modules.settings.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsHelper {

    /**
     * Opens the system's details screen of this app, where the user can grant the permissions the
     * app was refused.
     */
    public static void showDeviceAppSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
