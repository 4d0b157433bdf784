package com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode;

/**
 * The scanned code is not an access point's barcode.
 */
public class UnknownBarcodeException extends Exception {
    public UnknownBarcodeException(String barcode) {
        super("Unknown barcode: " + barcode);
    }
}
