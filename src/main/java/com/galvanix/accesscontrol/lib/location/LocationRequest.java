package com.galvanix.accesscontrol.lib.location;

import android.content.Context;

/**
 * How often and how precisely location updates are wanted; handed on to the Play services request.
 */
public class LocationRequest {

    final com.google.android.gms.location.LocationRequest mRequest = com.google.android.gms.location.LocationRequest.create();

    public static LocationRequest create(Context context) {
        return new LocationRequest();
    }

    /**
     * Wanted time between updates, in milliseconds.
     */
    public LocationRequest setInterval(long millis) {
        mRequest.setInterval(millis);
        return this;
    }

    /**
     * Updates closer together than this many milliseconds are dropped.
     */
    public LocationRequest setFastestInterval(long millis) {
        mRequest.setFastestInterval(millis);
        return this;
    }

    /**
     * A Play services priority, e.g. 100 for high accuracy.
     */
    public LocationRequest setPriority(int priority) {
        mRequest.setPriority(priority);
        return this;
    }
}
