package com.galvanix.accesscontrol.lib.bluetooth.exceptions;

/**
 * Bluetooth is off or the device has none.
 */
public class BluetoothDisableException extends Exception {
    public BluetoothDisableException() {
        super("Bluetooth is Required to use Bluetooth Remotes. Please Enable Bluetooth.");
    }
}
