/*
 * Entry "Telephone" asks only for the call-phone permission, under request code 5589.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import androidx.fragment.app.Fragment;

public class TelephonePermission extends Permission {

    public TelephonePermission(Fragment fragment) {
        super(fragment, "Telephone", 5589, Manifest.permission.CALL_PHONE);
    }
}
