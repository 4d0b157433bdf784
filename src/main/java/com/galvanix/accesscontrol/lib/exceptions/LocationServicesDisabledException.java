package com.galvanix.accesscontrol.lib.exceptions;

/**
 * Location services are switched off, so the location or a Bluetooth scan can't be had.
 */
public class LocationServicesDisabledException extends Exception {
    public LocationServicesDisabledException() {
        super("Location Services Disabled. Please enable location services");
    }
}
