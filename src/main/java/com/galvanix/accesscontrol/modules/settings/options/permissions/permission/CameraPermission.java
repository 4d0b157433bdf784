/*
 * Entry "Camera" asks only for the camera permission, under request code 5555.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import androidx.fragment.app.Fragment;

public class CameraPermission extends Permission {

    public CameraPermission(Fragment fragment) {
        super(fragment, "Camera", 5555, Manifest.permission.CAMERA);
    }
}
