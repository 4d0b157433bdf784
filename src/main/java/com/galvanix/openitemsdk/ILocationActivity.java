package com.galvanix.openitemsdk;

/**
 * A screen that can start and stop location updates for the SDK.
 */
public interface ILocationActivity {

    void startLocationService();

    void stopLocationService();
}
