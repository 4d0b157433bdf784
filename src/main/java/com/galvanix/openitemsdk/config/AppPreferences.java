package com.galvanix.openitemsdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvanix.openitemsdk.OpenItemSDK;

/**
 * Persistent key/value store of the SDK and the app, kept in one private SharedPreferences file.
 * Every instance reads and writes the same file, so a value put through one instance is read back
 * by any later one, also after a restart of the process.
 */
public class AppPreferences {

    public static final String PREFERENCES_FILE = "OpenItemPreferences";

    private static AppPreferences instance;

    private Context context;
    private SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Called at application start (AppData.init). Binds the store to this application's context;
     * a store made for an earlier application object is replaced.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
    }

    /**
     * Without init the SDK context is used. Throws IllegalStateException when neither exists.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            Context sdkContext = OpenItemSDK.getContext();
            if (sdkContext == null)
                throw new IllegalStateException("AppPreferences.init(Context) has not been called");
            instance = new AppPreferences(sdkContext);
        }
        return instance;
    }

    /**
     * Safe to call from an Activity field initialiser: the context is only used on the first read
     * or write, by which time the activity is attached.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private synchronized SharedPreferences prefs() {
        if (preferences == null) {
            Context appContext = context.getApplicationContext();
            if (appContext == null)
                appContext = context;
            preferences = appContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            context = appContext;
        }
        return preferences;
    }

    /**
     * The default object itself is returned when the key is absent.
     */
    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * Removes every stored value. Written synchronously, because sign-out may end the process
     * right after.
     */
    public void clearAll() {
        prefs().edit().clear().commit();
    }
}
