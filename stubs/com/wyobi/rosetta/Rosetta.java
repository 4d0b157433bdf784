/*
 * Stand-in for the vendor's Rosetta guard-licence library (Wyobi ID activation; not served, and
 * activation needs the vendor's licence server). This stand-in never grants a licence: activate
 * always ends in an error. The caller launches the app either way.
 */
package com.wyobi.rosetta;

import android.content.Context;
import android.util.Log;

import io.reactivex.rxjava3.core.Single;

public final class Rosetta {
    private static final String TAG = "Rosetta";
    private static Rosetta sInstance;

    private final String mClientConfigKey;
    private final String mDeviceId;

    private Rosetta(String clientConfigKey, String deviceId) {
        mClientConfigKey = clientConfigKey;
        mDeviceId = deviceId;
    }

    public static synchronized void init(Context context, String clientConfigKey, String deviceId) {
        sInstance = new Rosetta(clientConfigKey, deviceId);
    }

    /** The instance made by init; IllegalStateException before init. */
    public static synchronized Rosetta getInstance() {
        if (sInstance == null) throw new IllegalStateException("Rosetta.init has not been called");
        return sInstance;
    }

    /** Always refuses: the Single fails with IllegalStateException and never emits a value. */
    public Single<Boolean> activate(Context context, String deviceId, String clientConfigKey, String licenceKey) {
        Log.w(TAG, "licence activation unavailable (client " + clientConfigKey + ")");
        return Single.error(new IllegalStateException("licence activation unavailable"));
    }
}
