/*
 * Reads the minimum mobile app version from AppData and checks the installed version name against
 * it, one dot-separated number at a time.
 */
package com.galvanix.accesscontrol.repositories;

import android.util.Log;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.config.AppData;

public class SettingsRepository {
    private static final String TAG = SettingsRepository.class.getSimpleName();

    /**
     * Returns true only when the app is older. At the first differing part, a lower app number
     * gives true and a higher one gives false, and a part the app lacks counts as 0. Example: app
     * 2.3 against minimum 2.3.1 gives true at the third part, while 2.10 against 2.9 gives false
     * because 10 > 9 numerically. Extra app parts beyond the minimum's length are ignored. A
     * non-numeric part or a null version string is caught and logged, and the answer is false.
     */
    public static boolean IsBelowMinimumAppVersion() {
        try {
            boolean isBelowMinimumVersion = false;
            String[] minimumMobileAppVersionParts = AppData.getInstance().getMobileAppMinimumAppVersion().split("\\.");
            String[] mobileAppVersionParts = AccessControlApplication.getApplicationVersionName().split("\\.");
            for (int i = 0; i < minimumMobileAppVersionParts.length; i++) {
                if (i < mobileAppVersionParts.length) {
                    if (Integer.parseInt(mobileAppVersionParts[i]) < Integer.parseInt(minimumMobileAppVersionParts[i])) {
                        isBelowMinimumVersion = true;
                        break;
                    } else if (Integer.parseInt(mobileAppVersionParts[i]) > Integer.parseInt(minimumMobileAppVersionParts[i])) {
                        isBelowMinimumVersion = false;
                        break;
                    }
                } else if (Integer.parseInt(minimumMobileAppVersionParts[i]) > 0) {
                    isBelowMinimumVersion = true;
                    break;
                }
            }
            return isBelowMinimumVersion;
        } catch (Exception e) {
            Log.e(TAG, "Could not parse version.", e);
            return false;
        }
    }

    public static String MinimumAppVersion() {
        return AppData.getInstance().getMobileAppMinimumAppVersion();
    }
}
