package com.galvanix.openitemsdk.helpers;

import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;

import java.util.HashMap;

/**
 * Sends a diagnostic entry of one transaction to the server log
 * ("&lt;base url&gt;/Contacts/Log/&lt;transaction id&gt;") and writes it to logcat.
 */
public class LogHelper {
    private static final String TAG = LogHelper.class.getSimpleName();

    /**
     * @param transactionId the transaction the entry belongs to (the last part of the URL)
     * @param statusId      the outcome code, for example 500 for a failure
     * @param summary       the first line of the message, for example "TriggerMode: BLE"
     * @param type          the kind of entry, for example "RemoteTrigger"
     * @param details       the rest of the message (stack trace, duration, exception)
     */
    public static void log(String transactionId, final int statusId, String summary, final String type, String details) {
        final String message = StringHelper.isNullOrEmpty(details) ? summary : summary + "\n" + details;
        Logger.d(TAG, "[" + transactionId + "] " + type + " " + statusId + ": " + message);
        try {
            String url = APIHelper.getBaseUrlWithPathString("Contacts/Log/" + StringHelper.UTF8URLEncode(transactionId));
            HashMap<String, Object> data = new HashMap<>();
            data.put("type", type);
            data.put("message", message);
            data.put("StatusID", statusId);
            HttpClientHelper.volleyPOST(url, data, result -> {
                if (result.Error != null) {
                    Logger.w(TAG, "The log entry was not sent: " + result.Error);
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "log", e);
        }
    }
}
