package com.galvanix.accesscontrol.modules.remote.remotes.barcode.repository;

import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.Barcode;

/**
 * How a scanned access point code is opened: online, the server finding the access point by its
 * barcode.
 */
public class RemoteBarcode {

    public static RemoteStrategy.RemoteType getRemoteType(Barcode barcode) {
        return RemoteStrategy.RemoteType.Barcode;
    }
}
