package com.galvanix.openitemsdk.modules.ble;

/**
 * A Bluetooth gate exchange that failed; the code says where (the gate controller's result code,
 * or the app's own, e.g. 18 when the request could not be made).
 */
public class BLEException extends Exception {

    public BLEException(int code) {
        super("Bluetooth Access Point Error: " + code);
    }
}
