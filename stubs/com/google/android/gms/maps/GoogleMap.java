/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps): the Maps SDK comes with Play services
 * and Google's tile servers, which this host lacks. It draws nothing but keeps its camera and
 * markers. The my-location layer listens to Android's LocationManager (GPS and network) while the
 * SupportMapFragment holding it is resumed, and hands each fix to the OnMyLocationChangeListener.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final String TAG = "GoogleMap";
    private static final long MY_LOCATION_INTERVAL_MS = 1000L;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context mContext;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);

    private boolean mMyLocationEnabled;
    private OnMyLocationChangeListener mMyLocationListener;
    private boolean mResumed;
    private LocationListener mLocationListener;

    GoogleMap(Context context) {
        mContext = context.getApplicationContext();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
    }

    /** Nothing is drawn, so the animation ends at once at the new position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        holder[0] = new Marker(options, () -> mMarkers.remove(holder[0]));
        mMarkers.add(holder[0]);
        return holder[0];
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Turning the layer on needs a location permission, as with the real map; without one a
     * SecurityException is thrown.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
        updateMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationListener = listener;
        updateMyLocation();
    }

    void onResume() {
        mResumed = true;
        updateMyLocation();
    }

    void onPause() {
        mResumed = false;
        updateMyLocation();
    }

    /** Listens for fixes only while resumed, with the layer on and a listener set. */
    private void updateMyLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        boolean want = mResumed && mMyLocationEnabled && mMyLocationListener != null;
        if (!want) {
            if (mLocationListener != null) {
                lm.removeUpdates(mLocationListener);
                mLocationListener = null;
            }
            return;
        }
        if (mLocationListener != null) return;
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                OnMyLocationChangeListener listener = mMyLocationListener;
                if (listener != null) listener.onMyLocationChange(location);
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
        try {
            for (String provider : lm.getAllProviders()) {
                if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    lm.requestLocationUpdates(provider, MY_LOCATION_INTERVAL_MS, 0f, mLocationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "my location updates unavailable: " + e);
            lm.removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }
}
