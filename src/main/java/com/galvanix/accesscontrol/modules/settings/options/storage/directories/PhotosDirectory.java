/*
 * Builds the path as a Camera subfolder of the public DCIM folder. The File is only a path: it is
 * neither checked nor created here.
 */
package com.galvanix.accesscontrol.modules.settings.options.storage.directories;

import android.os.Environment;

import java.io.File;

/**
 * The camera's photos, DCIM/Camera.
 */
public class PhotosDirectory implements IDirectory {

    @Override
    public File getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }
}
