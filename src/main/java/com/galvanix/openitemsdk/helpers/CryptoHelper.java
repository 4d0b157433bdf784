package com.galvanix.openitemsdk.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Prepares the app's own AES-256 key at start-up: made once per installation with a secure
 * random source, kept in the app's private preferences and held in memory from then on.
 */
public class CryptoHelper {
    private static final String TAG = CryptoHelper.class.getSimpleName();

    private static final String PREFERENCES_FILE = "CryptoHelper";
    private static final String KEY_APP_KEY = "AppKey";
    private static final String ALGORITHM = "AES";
    private static final int KEY_BITS = 256;

    private static SecretKey appKey;

    /**
     * Loads the key, making and storing it on the first run. Safe to call more than once.
     */
    public static synchronized void init(Context context) {
        if (appKey != null || context == null) {
            return;
        }
        try {
            SharedPreferences preferences = context.getApplicationContext()
                    .getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            String stored = preferences.getString(KEY_APP_KEY, null);
            if (stored != null) {
                byte[] encoded = Base64.decode(stored, Base64.NO_WRAP);
                if (encoded.length == KEY_BITS / 8) {
                    appKey = new SecretKeySpec(encoded, ALGORITHM);
                    return;
                }
            }
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            generator.init(KEY_BITS, new SecureRandom());
            appKey = generator.generateKey();
            preferences.edit()
                    .putString(KEY_APP_KEY, Base64.encodeToString(appKey.getEncoded(), Base64.NO_WRAP))
                    .apply();
        } catch (Exception e) {
            Logger.e(TAG, "Could not prepare the app key", e, true);
        }
    }
}
