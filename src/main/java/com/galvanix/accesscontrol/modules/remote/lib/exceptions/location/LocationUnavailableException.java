package com.galvanix.accesscontrol.modules.remote.lib.exceptions.location;

/**
 * The last location could not be read.
 */
public class LocationUnavailableException extends Exception {
    public LocationUnavailableException() {
        super("Location Unavailable. Please try again.");
    }
}
