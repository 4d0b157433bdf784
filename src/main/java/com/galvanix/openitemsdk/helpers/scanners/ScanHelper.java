package com.galvanix.openitemsdk.helpers.scanners;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.galvanix.openitemsdk.helpers.communication.CheckPointContract;

/**
 * Device and scan helpers of the guard screens.
 */
public class ScanHelper {

    /**
     * True on a large or extra-large screen (7" and up), where the screens run in landscape.
     */
    public static boolean isTablet() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A checkpoint barcode names a gate to pulse as "<siteId>.<pulseNo>"; one without a pulse
     * number is a virtual gate (a scan point with nothing to open).
     */
    public static boolean isVirtualGate(String checkpointBarcode) {
        return checkpointBarcode != null && !checkpointBarcode.isEmpty() && !checkpointBarcode.contains(".");
    }

    /** A checkpoint of type "NFC" is opened by the device's own NFC reader. */
    public static boolean isLocalNFCGate(CheckPointContract checkpoint) {
        return checkpoint != null && "NFC".equalsIgnoreCase(checkpoint.realmGet$CheckpointType());
    }
}
