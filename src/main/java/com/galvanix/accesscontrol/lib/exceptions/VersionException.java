package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The server needs a newer app (ReturnCode 703); the message is the server's.
 */
public class VersionException extends Exception {
    public VersionException(String message) {
        super(message);
    }
}
