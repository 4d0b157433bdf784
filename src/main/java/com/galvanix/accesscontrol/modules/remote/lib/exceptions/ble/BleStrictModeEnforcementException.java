package com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble;

/**
 * A strict access point opens online only after its Bluetooth signal was seen.
 */
public class BleStrictModeEnforcementException extends Exception {
    public BleStrictModeEnforcementException() {
        super("This Access Point can only be opened near the gate. Please move closer and try again.");
    }
}
