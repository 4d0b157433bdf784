/*
 * Parses a gate controller's notification and pairs it with the request it answers. The Builder
 * splits the bytes into a transaction id and a result code, takes optional timings and signal
 * strength, and build(request) compares the ids. A mismatch turns the code into RESULT_INVALID.
 * Callers test getError against null to learn whether the gate opened.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import com.galvanix.openitemsdk.modules.ble.BLEException;

import java.nio.charset.StandardCharsets;

/**
 * A gate controller's answer: one UTF-8 line "transaction id;result code", code 0 when the relay
 * was pulsed. Any other code, or the answer to another transaction, is the error.
 */
public class BleResponse {

    public static final int RESULT_OPENED = 0;

    /**
     * Stands for an answer that can't be read or belongs to another request.
     */
    public static final int RESULT_INVALID = -1;

    /**
     * Holds only the request's remote name, not the request.
     */
    private final String mRequest;
    private final int mResultCode;
    /**
     * Both durations are milliseconds, as toString labels them, and zero when the builder setter
     * was never called.
     */
    private final long mTriggerDuration;
    private final long mScanDuration;
    private final int mSignalStrength;

    private BleResponse(Builder builder, BleRequest request) {
        mRequest = request.getRemoteName();
        // Example: for a request with tx "abc", the notification "abc;0" keeps 0, while "xyz;0"
        // gives RESULT_INVALID even though the controller reported success.
        mResultCode = request.getTransactionID().equals(builder.mTransactionID) ? builder.mResultCode : RESULT_INVALID;
        mTriggerDuration = builder.mTriggerDuration;
        mScanDuration = builder.mScanDuration;
        mSignalStrength = builder.mSignalStrength;
    }

    /**
     * The name of the gate controller that answered.
     */
    public String getRequest() {
        return mRequest;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public Throwable getError() {
        // Builds a new exception on each call; null only for code 0.
        return mResultCode == RESULT_OPENED ? null : new BLEException(mResultCode);
    }

    @Override
    public String toString() {
        return "BleResponse: " + mRequest + " result " + mResultCode + " rssi " + mSignalStrength
                + " scan " + mScanDuration + "ms trigger " + mTriggerDuration + "ms";
    }

    public static class Builder {
        private final String mTransactionID;
        private final int mResultCode;
        private long mTriggerDuration;
        private long mScanDuration;
        private int mSignalStrength;

        public Builder(byte[] notification) {
            // trim drops a trailing newline, so "abc;0\n" parses as code 0. An empty notification
            // splits to one empty field, giving an empty id and RESULT_INVALID.
            String[] fields = new String(notification, StandardCharsets.UTF_8).trim().split(";");
            mTransactionID = fields[0];
            int code = RESULT_INVALID;
            try {
                // "abc" (one field) and "abc;x" (not a number) both leave RESULT_INVALID.
                code = fields.length > 1 ? Integer.parseInt(fields[1]) : RESULT_INVALID;
            } catch (NumberFormatException ignored) {
                // not a controller's answer
            }
            mResultCode = code;
        }

        /**
         * Optional setters that return this for chaining.
         */
        public Builder setTriggerDuration(long triggerDuration) {
            mTriggerDuration = triggerDuration;
            return this;
        }

        public Builder setScanDuration(long scanDuration) {
            mScanDuration = scanDuration;
            return this;
        }

        public Builder setSignalStrength(int signalStrength) {
            mSignalStrength = signalStrength;
            return this;
        }

        public BleResponse build(BleRequest request) {
            return new BleResponse(this, request);
        }
    }
}
