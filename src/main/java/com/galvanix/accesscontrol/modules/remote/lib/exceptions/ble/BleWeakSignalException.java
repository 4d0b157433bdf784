package com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble;

/**
 * The access point was heard, but below its signal threshold (both in dBm).
 */
public class BleWeakSignalException extends Exception {
    public BleWeakSignalException(int threshold, int rssi) {
        super("Bluetooth signal too weak (" + rssi + " dBm, needs " + threshold + " dBm). Please move closer to the gate.");
    }
}
