package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

/**
 * No access point of this member has the remote's barcode.
 */
public class RemoteNotFoundException extends Exception {
    public RemoteNotFoundException(String remoteId) {
        super("Access Point not found: " + remoteId);
    }
}
