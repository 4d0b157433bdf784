package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

/**
 * The access point can't be triggered this way (unknown type or no Bluetooth name).
 */
public class InvalidRemoteException extends Exception {
    public InvalidRemoteException() {
        super("Invalid Access Point.");
    }
}
