/*
 * Entry "Contacts" asks only to read contacts, under request code 5557.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import androidx.fragment.app.Fragment;

public class ContactsPermission extends Permission {

    public ContactsPermission(Fragment fragment) {
        super(fragment, "Contacts", 5557, Manifest.permission.READ_CONTACTS);
    }
}
