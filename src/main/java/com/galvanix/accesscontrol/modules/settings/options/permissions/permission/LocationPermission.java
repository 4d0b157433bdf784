/*
 * Entry "Location" asks only for fine location, under request code 5558.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import androidx.fragment.app.Fragment;

public class LocationPermission extends Permission {

    public LocationPermission(Fragment fragment) {
        super(fragment, "Location", 5558, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
