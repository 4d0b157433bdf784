package com.galvanix.accesscontrol.modules.remote.lib.exceptions.location;

/**
 * No usable location fix (none, or 0,0).
 */
public class InvalidLocationException extends Exception {
    public InvalidLocationException() {
        super("Unable to determine your location. Please try again.");
    }
}
