package com.galvanix.accesscontrol.lib.bluetooth.exceptions;

/**
 * The access point was not found or did not answer in time.
 */
public class TimeoutException extends Exception {
    public TimeoutException() {
        super("Timeout Exception. Please Try Again.");
    }
}
