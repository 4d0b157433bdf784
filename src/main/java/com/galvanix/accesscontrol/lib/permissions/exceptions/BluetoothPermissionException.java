package com.galvanix.accesscontrol.lib.permissions.exceptions;

/**
 * The Bluetooth scan or connect permission is not granted.
 */
public class BluetoothPermissionException extends Exception {
    public BluetoothPermissionException() {
        super("Bluetooth Permissions are Required to use Bluetooth Remotes.");
    }
}
