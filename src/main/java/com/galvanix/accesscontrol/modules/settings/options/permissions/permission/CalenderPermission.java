/*
 * Entry "Calender" groups calendar read and write under request code 5559 and counts as granted
 * only when both are.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import androidx.fragment.app.Fragment;

public class CalenderPermission extends Permission {

    public CalenderPermission(Fragment fragment) {
        super(fragment, "Calender", 5559, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }
}
