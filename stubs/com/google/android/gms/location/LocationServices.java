/*
 * Stand-in for Google Play services' LocationServices (play-services-location): the fused location
 * provider lives in the Play services app, which this host lacks. The client it hands out asks
 * Android's own LocationManager instead.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
