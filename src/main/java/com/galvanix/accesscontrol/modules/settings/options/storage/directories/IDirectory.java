package com.galvanix.accesscontrol.modules.settings.options.storage.directories;

import java.io.File;

/**
 * A shared folder whose files the storage setting can clear.
 */
public interface IDirectory {
    File getDirectory();
}
