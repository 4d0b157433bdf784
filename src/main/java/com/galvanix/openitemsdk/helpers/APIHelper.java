package com.galvanix.openitemsdk.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;

import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Server URL building with the device identity, plus device checks the server calls depend on.
 * Also the API object an IAsyncActivity hands out.
 */
public class APIHelper {
    private static final String TAG = APIHelper.class.getSimpleName();

    private static final String PARAM_MEMBERSHIP_NUMBER = "MembershipNumber";
    private static final String PARAM_REGISTRATION_HASH = "RegistrationHash";
    private static final String PARAM_CLIENT_CONFIG_KEY = "ClientConfigKey";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The service base URL joined to the path with exactly one "/" between them, whether or not
     * the base ends with "/" or the path starts with one: "Cases/CreatePIN" and
     * "/Contacts/GetContactByDeviceToken" both work.
     */
    public static String getBaseUrlWithPathString(String path) {
        String base = OpenItemData.getInstance().getBaseUrl();
        if (base == null) {
            base = "";
        }
        if (StringHelper.isNullOrEmpty(path)) {
            return base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String trimmedPath = path;
        while (trimmedPath.startsWith("/")) {
            trimmedPath = trimmedPath.substring(1);
        }
        return base + "/" + trimmedPath;
    }

    /**
     * Appends the device identity as query parameters:
     * MembershipNumber, RegistrationHash and ClientConfigKey (URL-encoded). A parameter the URL
     * already has (by name, ignoring case) and an empty value are left out. "?" or "&" is put in
     * as needed.
     */
    public static String appendDefaultParameters(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        StringBuilder builder = new StringBuilder(url);
        for (Map.Entry<String, String> parameter : getDefaultParameters().entrySet()) {
            if (hasQueryParameterIgnoreCase(uri, parameter.getKey())) {
                continue;
            }
            char last = builder.length() > 0 ? builder.charAt(builder.length() - 1) : ' ';
            if (builder.indexOf("?") < 0) {
                builder.append('?');
            } else if (last != '?' && last != '&') {
                builder.append('&');
            }
            builder.append(parameter.getKey()).append('=').append(StringHelper.UTF8URLEncode(parameter.getValue()));
        }
        return builder.toString();
    }

    /**
     * As appendDefaultParameters(String), on a builder: the missing parameters are added to it and
     * the built URL is returned.
     */
    public static String appendDefaultParameters(Uri.Builder uriBuilder) {
        if (uriBuilder == null) {
            return null;
        }
        Uri uri = uriBuilder.build();
        for (Map.Entry<String, String> parameter : getDefaultParameters().entrySet()) {
            if (!hasQueryParameterIgnoreCase(uri, parameter.getKey())) {
                uriBuilder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return uriBuilder.build().toString();
    }

    private static Map<String, String> getDefaultParameters() {
        Map<String, String> parameters = new LinkedHashMap<>();
        OpenItemData data = OpenItemData.getInstance();
        putIfNotEmpty(parameters, PARAM_MEMBERSHIP_NUMBER, data.getMemberNumber());
        putIfNotEmpty(parameters, PARAM_REGISTRATION_HASH, data.getRegistrationHash());
        putIfNotEmpty(parameters, PARAM_CLIENT_CONFIG_KEY, data.getClientConfigKey());
        return parameters;
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!StringHelper.isNullOrEmpty(value)) {
            map.put(key, value);
        }
    }

    private static boolean hasQueryParameterIgnoreCase(Uri uri, String name) {
        try {
            if (!uri.isHierarchical()) {
                return false;
            }
            for (String existing : uri.getQueryParameterNames()) {
                if (name.equalsIgnoreCase(existing)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "Could not read the query of " + uri);
        }
        return false;
    }

    /**
     * The SDK's last stored location, else the newest last-known fix of the device's providers
     * (only when location permission is granted). Null when there is none.
     */
    public static Location getLocation(Context context) {
        Location location = OpenItemSDK.getLocationFromSelf();
        if (location != null || context == null) {
            return location;
        }
        if (!hasLocationPermission(context)) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location candidate = manager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            }
            return best;
        } catch (SecurityException e) {
            Logger.e(TAG, "getLocation", e);
            return null;
        }
    }

    private static boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes a small file into the app's files directory, reads it back and deletes it. Null when
     * that works; otherwise the exception that stopped it (an IOException when the content read
     * back differs).
     */
    public static Throwable doFileSystemValidation(Context context) {
        if (context == null) {
            return new IllegalStateException("No context to validate the file system with.");
        }
        File file = null;
        try {
            File directory = context.getFilesDir();
            if (directory == null) {
                return new IOException("The app has no files directory.");
            }
            if (!directory.exists() && !directory.mkdirs()) {
                return new IOException("Could not create " + directory);
            }
            byte[] written = ("filesystem-check-" + UUID.randomUUID()).getBytes(UTF8);
            file = new File(directory, ".filesystem-check");
            FileOutputStream output = new FileOutputStream(file);
            try {
                output.write(written);
                output.getFD().sync();
            } finally {
                output.close();
            }
            byte[] read = new byte[written.length];
            FileInputStream input = new FileInputStream(file);
            int total = 0;
            try {
                int count;
                while (total < read.length && (count = input.read(read, total, read.length - total)) > 0) {
                    total += count;
                }
                if (input.read() != -1) {
                    total = -1;
                }
            } finally {
                input.close();
            }
            if (total != written.length || !Arrays.equals(written, read)) {
                return new IOException("The file read back differs from the one written: " + file);
            }
            return null;
        } catch (Throwable t) {
            return t;
        } finally {
            if (file != null && file.exists() && !file.delete()) {
                Logger.w(TAG, "Could not delete " + file);
            }
        }
    }

    /**
     * True when both IPv4 addresses are in the same network under the mask, for example
     * 192.168.1.20 and 192.168.1.7 under 255.255.255.0. Anything that is not an IPv4 address gives
     * false.
     */
    public static boolean sameNetwork(String ip1, String ip2, String mask) {
        Integer a = ipv4ToInt(ip1);
        Integer b = ipv4ToInt(ip2);
        Integer m = ipv4ToInt(mask);
        if (a == null || b == null || m == null) {
            return false;
        }
        return (a & m) == (b & m);
    }

    private static Integer ipv4ToInt(String address) {
        if (address == null) {
            return null;
        }
        String[] parts = address.trim().split("\\.");
        if (parts.length != 4) {
            return null;
        }
        int value = 0;
        for (String part : parts) {
            if (!StringHelper.isNumeric(part) || part.length() > 3) {
                return null;
            }
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return null;
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
