/*
 * Stand-in for Google Play services' LocationCallback (play-services-location): the Play services
 * libraries are not available here. Subclasses override onLocationResult; the default does nothing.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
