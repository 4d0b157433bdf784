package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

/**
 * The remote names no access point (empty barcode).
 */
public class UnspecifiedRemoteIDException extends Exception {
    public UnspecifiedRemoteIDException() {
        super("No Access Point specified.");
    }
}
