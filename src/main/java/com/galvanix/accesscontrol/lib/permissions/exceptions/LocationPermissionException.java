package com.galvanix.accesscontrol.lib.permissions.exceptions;

/**
 * The location permission, which Bluetooth scans need, is not granted.
 */
public class LocationPermissionException extends Exception {
    public LocationPermissionException() {
        super("Location Permissions are Required to use Bluetooth Remotes.");
    }
}
