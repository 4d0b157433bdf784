package com.galvanix.accesscontrol.lib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's location client: updates come from the Play services fused client; the last location
 * is the newest last-known fix of the device's enabled providers.
 */
public class FusedLocationProviderClient {

    /**
     * The Play services callback standing for each of ours, shared by all clients as the
     * registrations are.
     */
    private static final Map<LocationCallback, com.google.android.gms.location.LocationCallback> CALLBACKS = new HashMap<>();

    private final Context mContext;
    private final com.google.android.gms.location.FusedLocationProviderClient mClient;

    FusedLocationProviderClient(Context context) {
        mContext = context.getApplicationContext();
        mClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(mContext);
    }

    /**
     * Delivers updates to the callback on the looper; a callback already registered is registered
     * again with the new request.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        com.google.android.gms.location.LocationCallback updates = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(com.google.android.gms.location.LocationResult result) {
                callback.onLocationResult(new LocationResult(result.getLocations()));
            }
        };
        synchronized (CALLBACKS) {
            CALLBACKS.put(callback, updates);
        }
        mClient.requestLocationUpdates(request.mRequest, updates, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        com.google.android.gms.location.LocationCallback updates;
        synchronized (CALLBACKS) {
            updates = CALLBACKS.remove(callback);
        }
        if (updates != null) {
            mClient.removeLocationUpdates(updates);
        }
    }

    /**
     * Fails with the SecurityException when location permission is missing; succeeds with null
     * when no provider has a fix yet.
     */
    public LocationTask getLastLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return new LocationTask(null, e);
        }
        return new LocationTask(newest, null);
    }
}
