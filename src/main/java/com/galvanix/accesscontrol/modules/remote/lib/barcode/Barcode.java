package com.galvanix.accesscontrol.modules.remote.lib.barcode;

import com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode.UnknownBarcodeException;
import com.galvanix.openitemsdk.helpers.StringHelper;

/**
 * The text of a scanned access point code: the access point's Barcode.
 */
public class Barcode {

    private final String mBarcode;

    private Barcode(String barcode) {
        mBarcode = barcode;
    }

    /**
     * Fails for a scan that read nothing.
     */
    public static Barcode Parse(String contents) throws UnknownBarcodeException {
        if (StringHelper.isNullOrEmpty(contents) || contents.trim().isEmpty()) {
            throw new UnknownBarcodeException(String.valueOf(contents));
        }
        return new Barcode(contents.trim());
    }

    public String getBarcode() {
        return mBarcode;
    }
}
