/*
 * Stand-in for Google Play services' FusedLocationProviderClient (play-services-location): the
 * fused provider lives in the Play services app, which this host lacks. Requests go to Android's
 * LocationManager instead: high accuracy listens to GPS and network, any other priority to network
 * (GPS when there is no network provider). Fixes closer together than the request's fastest
 * interval are dropped. A missing permission or provider gives a failed Task, as with the real
 * client, rather than an exception.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String TAG = "FusedLocationClient";

    /** Listeners per callback, shared by all clients as the real provider's registrations are. */
    private static final Map<LocationCallback, LocationListener> LISTENERS =
            Collections.synchronizedMap(new HashMap<LocationCallback, LocationListener>());

    private final LocationManager mLocationManager;

    FusedLocationProviderClient(Context context) {
        mLocationManager = context == null ? null
                : (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts updates for the callback on the given looper (the caller's looper when null). A
     * callback already registered is registered again with the new request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (mLocationManager == null) {
            return Tasks.forException(new IllegalStateException("No LocationManager"));
        }
        removeLocationUpdates(callback);

        final long fastest = request.getFastestInterval();
        LocationListener listener = new LocationListener() {
            private long mLastDelivered = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = android.os.SystemClock.elapsedRealtime();
                if (mLastDelivered >= 0 && now - mLastDelivered < fastest) {
                    return;
                }
                mLastDelivered = now;
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        Looper target = looper != null ? looper : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        int registered = 0;
        try {
            for (String provider : providersFor(request.getPriority())) {
                mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, target);
                registered++;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "requestLocationUpdates: " + e);
            mLocationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        if (registered == 0) {
            return Tasks.forException(new IllegalStateException("No location provider"));
        }
        LISTENERS.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null && mLocationManager != null) {
            mLocationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private List<String> providersFor(int priority) {
        List<String> all = mLocationManager.getAllProviders();
        List<String> chosen = new ArrayList<>();
        boolean hasGps = all.contains(LocationManager.GPS_PROVIDER);
        boolean hasNetwork = all.contains(LocationManager.NETWORK_PROVIDER);
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            if (hasGps) chosen.add(LocationManager.GPS_PROVIDER);
            if (hasNetwork) chosen.add(LocationManager.NETWORK_PROVIDER);
        } else if (hasNetwork) {
            chosen.add(LocationManager.NETWORK_PROVIDER);
        } else if (hasGps) {
            chosen.add(LocationManager.GPS_PROVIDER);
        }
        return chosen;
    }
}
