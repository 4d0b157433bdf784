package com.galvanix.accesscontrol.lib.location;

/**
 * Receives the location updates asked for with FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
