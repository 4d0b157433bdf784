package com.galvanix.openitemsdk.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the app's assets, loaded once each and kept (Typeface.createFromAsset is slow and
 * every call would load the font again).
 */
public class TypefaceHelper {
    private static final String TAG = TypefaceHelper.class.getSimpleName();

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * The font in the asset file, or null when it cannot be loaded.
     */
    public static Typeface get(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null && context != null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    Logger.e(TAG, "Could not load the font " + assetPath, e, true);
                }
            }
            return typeface;
        }
    }
}
