package com.galvanix.openitemsdk.helpers;

import android.util.Log;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Thin wrapper over android.util.Log. An error logged with report=true is also recorded to
 * Crashlytics (which writes it to logcat as well).
 */
public class Logger {

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        e(tag, message, throwable, false);
    }

    public static void e(String tag, String message, Throwable throwable, boolean report) {
        if (report) {
            Crashlytics.getInstance().recordException(tag, message, throwable);
        } else {
            Log.e(tag, String.valueOf(message), throwable);
        }
    }
}
