package com.galvanix.accesscontrol.lib.location;

import android.content.Context;

/**
 * Entry point of the app's location wrappers (the counterpart of Play services'
 * LocationServices), so screens do not depend on one location provider library.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
