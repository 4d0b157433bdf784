package com.galvanix.accesscontrol.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.galvanix.openitemsdk.utils.Crashlytics;

import java.io.ByteArrayOutputStream;

public class ImageHelper {

    /**
     * The image file as Base64 JPEG text, scaled down so its longer side is at most maxDimension
     * pixels (never scaled up). An empty string when there is no path or the file is no image.
     */
    public static String convertToBase64(String imagePath, float maxDimension) {
        if (imagePath == null || imagePath.isEmpty()) return "";
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) return "";
            float scale = Math.min(1f, maxDimension / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception | OutOfMemoryError e) {
            Crashlytics.getInstance().recordException(e);
            return "";
        }
    }
}
