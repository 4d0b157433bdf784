package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The user could not be confirmed by passcode, fingerprint or device lock; the message is shown as it is.
 */
public class AuthenticationException extends Exception {
    public AuthenticationException() {
        super("User Authentication Failed. Please try again.");
    }
}
