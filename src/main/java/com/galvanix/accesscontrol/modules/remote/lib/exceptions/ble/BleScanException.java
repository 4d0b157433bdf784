package com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble;

/**
 * The Bluetooth scan for the access points failed.
 */
public class BleScanException extends Exception {
    public BleScanException() {
        super("Unable to scan for Bluetooth Access Points. Please try again.");
    }
}
