package com.galvanix.openitemsdk.helpers;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Registered on the Application: notes when the app's screens are hidden (the app went to the
 * background) and records memory pressure.
 */
public class LifecycleHelper implements ComponentCallbacks2 {
    private static final String TAG = LifecycleHelper.class.getSimpleName();

    private static LifecycleHelper instance;

    private LifecycleHelper() {
    }

    public static synchronized LifecycleHelper getInstance() {
        if (instance == null) {
            instance = new LifecycleHelper();
        }
        return instance;
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Logger.d(TAG, "The app's screens are hidden");
            OpenItemData.getInstance().setIsInBackground(true);
        } else if (level >= TRIM_MEMORY_RUNNING_LOW) {
            Crashlytics.getInstance().log(Log.WARN, TAG, "onTrimMemory level " + level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        Crashlytics.getInstance().log(Log.WARN, TAG, "onLowMemory");
    }
}
