package com.galvanix.openitemsdk.helpers.location;

import android.location.Location;

/**
 * The answer of a location lookup, handed to a LocationResultDelegate.
 */
public final class LocationResult {

    private LocationResult() {
    }

    public interface LocationResultDelegate {
        void gotLocation(Location location);
    }
}
