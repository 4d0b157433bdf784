package com.galvanix.accesscontrol.modules.remote.lib.exceptions.location;

/**
 * The location fix is less accurate than the 200 m a trigger needs.
 */
public class LocationAccuracyException extends Exception {
    public LocationAccuracyException(float accuracy) {
        super("Your location is only accurate to " + Math.round(accuracy) + " m. Please try again in the open.");
    }
}
