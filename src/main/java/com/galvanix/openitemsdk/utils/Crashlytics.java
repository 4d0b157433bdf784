package com.galvanix.openitemsdk.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The SDK's crash reporting entry point. Every call is also written to logcat, and is then passed
 * on to Firebase Crashlytics. A failure of the reporter never reaches the caller.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static Crashlytics instance;

    private Crashlytics() {
    }

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
        try {
            FirebaseCrashlytics.getInstance().log(String.valueOf(message));
        } catch (Exception e) {
            Log.w(TAG, "log: " + e);
        }
    }

    /**
     * Priority is one of the android.util.Log levels (Log.DEBUG, Log.ERROR, 6, ...).
     */
    public void log(int priority, String tag, String message) {
        String safeTag = tag == null ? TAG : tag;
        Log.println(priority, safeTag, String.valueOf(message));
        try {
            FirebaseCrashlytics.getInstance().log(priorityName(priority) + "/" + safeTag + ": " + message);
        } catch (Exception e) {
            Log.w(TAG, "log: " + e);
        }
    }

    public void recordException(Throwable throwable) {
        if (throwable == null)
            return;
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Exception e) {
            Log.w(TAG, "recordException: " + e);
        }
    }

    /**
     * The tag is logged ahead of the exception, so the report shows where it came from.
     */
    public void recordException(String tag, Throwable throwable) {
        if (throwable == null)
            return;
        log(Log.ERROR, tag, String.valueOf(throwable.getMessage()));
        recordException(throwable);
    }

    public void recordException(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message);
        recordException(throwable);
    }

    /**
     * A null value is stored as "".
     */
    public void setCustomKey(String key, String value) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value == null ? "" : value);
        } catch (Exception e) {
            Log.w(TAG, "setCustomKey: " + e);
        }
    }

    private static String priorityName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return String.valueOf(priority);
        }
    }
}
