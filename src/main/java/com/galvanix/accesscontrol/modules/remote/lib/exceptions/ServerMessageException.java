package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

/**
 * A refusal whose message the server wrote for the user; it is shown as it is.
 */
public class ServerMessageException extends Exception {
    public ServerMessageException(String message) {
        super(message);
    }
}
