/*
 * Stand-in for Firebase Analytics (firebase-analytics): its events go to Google's servers, which
 * these machines lack. User properties and default event parameters are kept and written to
 * android.util.Log under the tag "FirebaseAnalytics" instead.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private final Bundle mDefaultEventParameters = new Bundle();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "user property " + name + " = " + value);
    }

    /** Parameters added to every later event; a null bundle clears them. */
    public void setDefaultEventParameters(Bundle parameters) {
        synchronized (mDefaultEventParameters) {
            mDefaultEventParameters.clear();
            if (parameters != null) mDefaultEventParameters.putAll(parameters);
            Log.d(TAG, "default event parameters " + mDefaultEventParameters);
        }
    }
}
