package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The server refused the request (ReturnCode 500); the message is the server's.
 */
public class InternalServerException extends Exception {
    public InternalServerException(String message) {
        super(message);
    }
}
