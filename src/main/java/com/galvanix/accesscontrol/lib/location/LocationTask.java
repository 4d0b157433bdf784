package com.galvanix.accesscontrol.lib.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The outcome of FusedLocationProviderClient.getLastLocation, already known when it is handed out:
 * each listener runs at once when it is added, if the outcome is its kind. A success may carry a
 * null location (no fix yet).
 */
public class LocationTask {

    public interface OnFailureListener {
        void onFailure(Exception exception);
    }

    private final Location mLocation;
    private final Exception mException;

    LocationTask(Location location, Exception exception) {
        mLocation = location;
        mException = exception;
    }

    public LocationTask addOnSuccessListener(OnSuccessListener<Location> listener) {
        if (mException == null) {
            listener.onSuccess(mLocation);
        }
        return this;
    }

    public LocationTask addOnFailureListener(OnFailureListener listener) {
        if (mException != null) {
            listener.onFailure(mException);
        }
        return this;
    }
}
