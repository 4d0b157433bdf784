/*
 * Supplies the public Downloads folder of shared external storage as a folder whose files can be
 * cleared.
 */
package com.galvanix.accesscontrol.modules.settings.options.storage.directories;

import android.os.Environment;

import java.io.File;

public class DownloadsDirectory implements IDirectory {

    @Override
    public File getDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}
