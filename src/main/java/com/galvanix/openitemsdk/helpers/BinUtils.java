/*
 * Converts between hex strings, byte arrays and numbers, reads a whole file into memory, and turns
 * raw 8-bit grayscale data into RGBA bytes, Bitmaps and Drawables. The grayscale conversion
 * expands each byte into four, which convertRAWToBitmap copies straight into an ARGB_8888 bitmap.
 */
package com.galvanix.openitemsdk.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class BinUtils {

    /**
     * Upper-case digits indexed by a 4-bit value, so the output of byteArrayToHexString is upper
     * case.
     */
    protected final static char[] hexArray = new char[]{'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Expects an even-length string; with an odd length, the last charAt(i + 1) goes past the end.
     * For example, "1F" gives (1 << 4) + 15 = 31.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The 0xFF mask stops sign extension, so a byte of -1 becomes 255 and maps to "FF"
            // rather than a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static long hexToDecimal(String hexNumber) {
        try {
            // Returns -1 on any parse failure, including values above Long.MAX_VALUE such as
            // sixteen F digits.
            return Long.parseLong(hexNumber, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String hexToUTF8(String inputString) {
        try {
            char[] input = inputString.toCharArray();
            // Any non-hex character or odd length makes decodeHex throw, and the method then
            // returns an empty string.
            byte[] bytes = Hex.decodeHex(input);
            return new String(bytes, "UTF-8");
        } catch (DecoderException e) {
            //Return empty string as utf.
            return "";
        } catch (UnsupportedEncodingException e) {
            //Return empty string as utf - not likely to happen.
            return "";
        }
    }

    public static byte[] readFile(String path){
        File file = new File(path);
        byte[] bytes = null;
        FileInputStream input = null;

        try{
            // Returns null when the file cannot be opened or read whole. The buffer size comes from
            // file.length().
            input = new FileInputStream(file);
            // The cast to int assumes the file is smaller than 2 GB. readFully throws if the file
            // is shorter than its reported length, which makes the result null.
            bytes = new byte[(int)file.length()];
            //read file into bytes[]
            new DataInputStream(input).readFully(bytes);
        } catch(FileNotFoundException e) {

        } catch(IOException e) {
            // A FileNotFoundException needs no reset here, because bytes is still null when the
            // stream cannot be opened.
            bytes = null;
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch(IOException e) {

                }
            }
        }
        return bytes;
    }

    public static byte[] convertGrayscaleToRGBA(byte[] grayScale) {
        byte[] imageDataFromArray = new byte[grayScale.length * 4];

        // Each gray byte fills R, G and B, with alpha 0xFF. For example, 0x80 becomes 80 80 80 FF,
        // which is the byte order copyPixelsFromBuffer reads for ARGB_8888.
        for (int i=0;i<grayScale.length; i++) {
            imageDataFromArray[4 * i + 2] = grayScale[i];
            imageDataFromArray[4 * i + 1] = grayScale[i];
            imageDataFromArray[4 * i] = grayScale[i];
            imageDataFromArray[4 * i + 3] = (byte)0xFF;
        }

        return imageDataFromArray;
    }

    public static byte[] convertGrayscaleToRGBA(byte[] grayScale, int width, int height) {
        byte[] imageDataFromArray = new byte[grayScale.length * 4];

        // Rows are written bottom-up, flipping the image vertically
        for (int r = height-1, x=0;r>=0; r--) {
            for (int c=0; c < width; c++, x++) {
                // x counts output pixels in order while r walks source rows from the last one up.
                // With width 2 and height 2, source pixels 2 and 3 become output pixels 0 and 1.
                imageDataFromArray[4 * x + 2] = grayScale[width * r + c];
                imageDataFromArray[4 * x + 1] = grayScale[width * r + c];
                imageDataFromArray[4 * x] = grayScale[width * r + c];
                imageDataFromArray[4 * x + 3] = (byte)0xFF;
            }
        }

        return imageDataFromArray;
    }

    public static Bitmap convertRAWToBitmap(byte[] raw, int width, int height, boolean rowsFirst) {
        // raw must hold at least width*height bytes, or the buffer is too small to fill the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // When rowsFirst is true the image is flipped vertically; otherwise the pixels are copied
        // in their original order.
        if (rowsFirst) {
            byte[] image = convertGrayscaleToRGBA(raw,width,height);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(image));
        } else {
            byte[] image = convertGrayscaleToRGBA(raw);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(image));
        }
        return bitmap;
    }

    public static Drawable convertRAWToDrawable(Resources res, byte[] raw, int width, int height, boolean rowsFirst) {
        return new BitmapDrawable(res, convertRAWToBitmap(raw,width,height,rowsFirst));
    }

    public static Drawable convertRAWToDrawable(Resources res, byte[] raw, int width, int height) {
        // Uses the unflipped conversion.
        return new BitmapDrawable(res, convertRAWToBitmap(raw,width,height,false));
    }
}
