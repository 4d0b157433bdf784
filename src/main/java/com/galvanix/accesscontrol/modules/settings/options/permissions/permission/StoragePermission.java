/*
 * Entry "Storage" picks its one permission when it is built: from TIRAMISU on it asks to read
 * media images, and before that to write external storage. Its request code is 5590.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;
import android.os.Build;

import androidx.fragment.app.Fragment;

public class StoragePermission extends Permission {

    public StoragePermission(Fragment fragment) {
        super(fragment, "Storage", 5590, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
