package com.galvanix.openitemsdk.helpers.scanners;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.communication.CheckPointContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;

import io.realm.Realm;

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

    public interface PersonCallback {
        void onPerson(CredentialBase person);
    }

    /**
     * The person a scanned code names, handed to the callback on the activity's main thread (null
     * when the code names nobody): a South African smart ID card (PDF417 "surname|names|gender|
     * nationality|ID number|..."), a 13-digit ID number (ID book) or a user of the register by
     * person identifier or card serial number.
     */
    public static void getPersonFromBarcode(Activity activity, byte[] rawData, String barcode, PersonCallback callback) {
        CredentialBase person = null;
        String code = barcode == null ? "" : barcode.trim();
        String[] fields = code.split("\\|");
        if (fields.length > 4 && fields[4].matches("\\d{13}")) {
            person = new CredentialBase();
            person.DisplayName = fields[1] + " " + fields[0];
            person.PersonIdentificationNumber = fields[4];
            person.DocumentType = "ZA_ID_CARD";
        } else if (code.matches("\\d{13}")) {
            person = new CredentialBase();
            person.PersonIdentificationNumber = code;
            person.DocumentType = "ZA_ID_BOOK";
        } else if (!code.isEmpty()) {
            try (Realm realm = Realm.getDefaultInstance()) {
                UserContract user = realm.where(UserContract.class).equalTo("PersonIdentifier", code).or().equalTo("SerialNumber", code).findFirst();
                if (user != null) person = user.toCredentialBase();
            }
        }
        final CredentialBase found = person;
        activity.runOnUiThread(() -> callback.onPerson(found));
    }
}
