package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

/**
 * The server answered with a code the app does not know.
 */
public class UnknownServerException extends Exception {
    public UnknownServerException() {
        super("Unexpected answer from the server. Please try again.");
    }
}
