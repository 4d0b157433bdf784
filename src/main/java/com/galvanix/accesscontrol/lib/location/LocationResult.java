/*
 * Wraps the fixes of one Play services result for the app's LocationCallback; the getter returns
 * the same list reference it received.
 */
package com.galvanix.accesscontrol.lib.location;

import android.location.Location;

import java.util.List;

/**
 * One batch of location fixes, oldest first.
 */
public class LocationResult {

    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    public List<Location> getLocations() {
        return mLocations;
    }
}
