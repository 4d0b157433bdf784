package com.galvanix.accesscontrol.modules.remote.lib;

import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;

/**
 * The request a Bluetooth gate controller is sent: one UTF-8 line of ';'-separated fields,
 * "OPEN;transaction id;short name;relay;contact GUID;serial number;barcode hash". The controller
 * opens the relay when the name, serial number and hash are its own.
 */
public class BleRequest {

    private static final int SCAN_TIMEOUT_MS = 5000;

    /**
     * An access point without its own threshold hears any signal.
     */
    private static final int DEFAULT_SIGNAL_THRESHOLD = -100;

    private final String mTransactionID;
    private final BluetoothManager mBluetoothManager;
    private final String mShortName;
    private final int mRelay;
    private final String mContactGUID;
    private final String mSerialNo;
    private final String mBarcodeHash;
    private final int mSignalThreshold;

    private BleRequest(Builder builder, String barcodeHash, int signalThreshold) {
        mTransactionID = builder.mTransactionID;
        mBluetoothManager = builder.mBluetoothManager;
        mShortName = builder.mShortName;
        mRelay = builder.mRelay;
        mContactGUID = builder.mContactGUID;
        mSerialNo = builder.mSerialNo;
        mBarcodeHash = barcodeHash;
        mSignalThreshold = signalThreshold;
    }

    public String getTransactionID() {
        return mTransactionID;
    }

    /**
     * The name the gate controller advertises (the access point's ShortName).
     */
    public String getRemoteName() {
        return mShortName;
    }

    public BluetoothManager getBluetoothManager() {
        return mBluetoothManager;
    }

    public int getScanTimeout() {
        return SCAN_TIMEOUT_MS;
    }

    /**
     * The weakest signal (dBm) at which the gate may be opened: its access point's SignalThreshold.
     */
    public int getSignalThreshold() {
        return mSignalThreshold;
    }

    public byte[] getRequestPayload() {
        return ("OPEN;" + mTransactionID + ";" + mShortName + ";" + mRelay + ";" + mContactGUID + ";" + mSerialNo + ";" + mBarcodeHash)
                .getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "BleRequest: " + mShortName + " relay " + mRelay + " threshold " + mSignalThreshold + " tx " + mTransactionID;
    }

    public static class Builder {
        private final String mTransactionID;
        private final BluetoothManager mBluetoothManager;
        private final String mShortName;
        private final int mRelay;
        private final String mContactGUID;
        private final String mSerialNo;

        public Builder(String transactionID, BluetoothManager manager, String shortName, int relay, String contactGUID, String serialNo) {
            mTransactionID = transactionID;
            mBluetoothManager = manager;
            mShortName = shortName;
            mRelay = relay;
            mContactGUID = contactGUID;
            mSerialNo = serialNo;
        }

        public BleRequest build(String barcodeHash) {
            int threshold = DEFAULT_SIGNAL_THRESHOLD;
            Realm realm = Realm.getDefaultInstance();
            try {
                AccessContracts accessPoint = realm.where(AccessContracts.class).equalTo("ShortName", mShortName).findFirst();
                if (accessPoint != null) {
                    threshold = accessPoint.getSignalThreshold();
                }
            } finally {
                realm.close();
            }
            return new BleRequest(this, barcodeHash, threshold);
        }
    }
}
