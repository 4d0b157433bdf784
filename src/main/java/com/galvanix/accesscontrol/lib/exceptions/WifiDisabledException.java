package com.galvanix.accesscontrol.lib.exceptions;

/**
 * Wifi is switched off while an access point needs it.
 */
public class WifiDisabledException extends Exception {
    public WifiDisabledException() {
        super("Please enable Wifi for Remotes Functionality");
    }
}
