package com.galvanix.accesscontrol.controls.access;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Reads NFC access-point tags in reader mode (NFC-A, no NDEF check) and reports each attempt.
 * The tag's identifier, as upper-case hex (e.g. "04A224B2C35E80"), is the barcode of the access
 * point. Access is granted when the app holds an NFC access key (MobileAppNfcKey, which switches
 * the feature on) and the barcode is one of the AccessTags the server sent (a list separated by
 * commas, semicolons or white space, compared ignoring case).
 */
public class NFCAccessPointReader implements NfcAdapter.ReaderCallback {

    private static final String TAG = "NFCAccessPointReader";

    /**
     * Told about every tag read, on the main thread.
     */
    public interface AccessControlCallback {
        void onAccessAttempt(boolean accessGranted, String barcode, int messageResId);
    }

    private final WeakReference<AccessControlCallback> mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public NFCAccessPointReader(AccessControlCallback callback) {
        mCallback = new WeakReference<>(callback);
    }

    /**
     * Called on a binder thread in reader mode, or on the main thread from onNewIntent.
     */
    @Override
    public void onTagDiscovered(Tag tag) {
        if (tag == null)
            return;

        String barcode = getBarcode(tag);
        if (StringHelper.isNullOrEmpty(barcode)) {
            report(false, barcode, R.string.nfc_tag_unreadable);
            return;
        }

        String key = AppData.getInstance().getNFCAccessPointEncryptionKey();
        if (StringHelper.isNullOrEmpty(key)) {
            // The key is held in memory only and comes with the next contact refresh.
            report(false, barcode, R.string.nfc_access_not_configured);
            return;
        }

        boolean granted = isAccessTag(barcode, AppData.getInstance().getAccessTags());
        Log.d(TAG, "Tag " + barcode + " granted: " + granted);
        report(granted, barcode, granted ? R.string.nfc_access_granted : R.string.nfc_access_denied);
    }

    /**
     * Upper-case hex of the tag identifier, or null when the tag has none.
     */
    static String getBarcode(Tag tag) {
        byte[] id = tag.getId();
        if (id == null || id.length == 0)
            return null;

        StringBuilder hex = new StringBuilder(id.length * 2);
        for (byte b : id)
            hex.append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
        return hex.toString();
    }

    static boolean isAccessTag(String barcode, String accessTags) {
        if (StringHelper.isNullOrEmpty(accessTags))
            return false;

        for (String accessTag : accessTags.split("[,;\\s]+")) {
            if (accessTag.trim().equalsIgnoreCase(barcode))
                return true;
        }
        return false;
    }

    private void report(final boolean granted, final String barcode, final int messageResId) {
        mMainHandler.post(() -> {
            AccessControlCallback callback = mCallback.get();
            if (callback != null)
                callback.onAccessAttempt(granted, barcode, messageResId);
        });
    }
}
