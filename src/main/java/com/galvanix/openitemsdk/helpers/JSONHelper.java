package com.galvanix.openitemsdk.helpers;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lenient readers for server JSON: a missing key or a JSON null gives the caller's default instead
 * of an exception.
 */
public class JSONHelper {

    /**
     * The .NET form of a date, "/Date(1626422400000)/" or "/Date(1626422400000+0200)/".
     */
    private static final Pattern DOTNET_DATE = Pattern.compile("^/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?$");

    /**
     * The ISO forms the server sends, longest first. Without a zone the time is local.
     */
    private static final String[] ISO_DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * The value as text; null when the object is null, the key is missing or the value is a JSON
     * null. Numbers and booleans come back in their text form.
     */
    public static String getString(JSONObject object, String key) throws JSONException {
        if (object == null || key == null || object.isNull(key)) {
            return null;
        }
        return object.getString(key);
    }

    /**
     * As getString, but "" instead of null (and instead of the text "null").
     */
    public static String getStringHackNotNull(JSONObject object, String key) {
        try {
            String value = getString(object, key);
            return (value == null || value.equals("null")) ? "" : value;
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * True when the key holds a value that is neither a JSON null nor the text "null".
     */
    public static boolean hasStringNotNull(JSONObject object, String key) {
        try {
            String value = getString(object, key);
            return value != null && !value.equals("null");
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean getBoolean(JSONObject object, String key) {
        return getBoolean(object, key, false);
    }

    /**
     * Reads a JSON boolean, the text "true"/"false" (any case) or a number (non-zero is true).
     * Anything else, a missing key or a JSON null gives the default.
     */
    public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        Boolean value = getNullableBoolean(object, key);
        return value != null ? value : defaultValue;
    }

    /**
     * As getBoolean, but null when there is no usable value.
     */
    public static Boolean getNullableBoolean(JSONObject object, String key) {
        if (object == null || key == null || object.isNull(key)) {
            return null;
        }
        Object value = object.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true")) {
                return true;
            }
            if (text.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return null;
    }

    /**
     * Reads a whole number or numeric text; anything else gives the default.
     */
    public static int getInteger(JSONObject object, String key, int defaultValue) {
        if (object == null || key == null || object.isNull(key)) {
            return defaultValue;
        }
        Object value = object.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Reads a date sent as "/Date(ms)/" or in ISO form ("2021-07-16T10:30:00", with or without
     * milliseconds and zone). Null when missing or not a date.
     */
    public static Date getDate(JSONObject object, String key) {
        if (object == null || key == null || object.isNull(key)) {
            return null;
        }
        Object value = object.opt(key);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return parseDate(String.valueOf(value));
    }

    private static Date parseDate(String text) {
        if (StringHelper.isNullOrEmpty(text)) {
            return null;
        }
        String trimmed = text.trim();
        Matcher matcher = DOTNET_DATE.matcher(trimmed);
        if (matcher.matches()) {
            return new Date(Long.parseLong(matcher.group(1)));
        }
        // The zone is brought to the RFC 822 form "+0200" that the pattern letter Z reads: a
        // trailing "Z" means UTC and "+02:00" loses its colon.
        String iso = trimmed.endsWith("Z") ? trimmed.substring(0, trimmed.length() - 1) + "+0000"
                : trimmed.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
        // .NET sends up to seven fraction digits; SSS takes milliseconds.
        iso = iso.replaceFirst("\\.(\\d{3})\\d+", ".$1");
        for (String format : ISO_DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setLenient(false);
            try {
                return parser.parse(iso);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * Rounds a latitude or longitude to 6 decimals (about 0.1 m).
     */
    public static double roundLatLong(double value) {
        return roundDouble(value, 6);
    }

    /**
     * Rounds half up to the given number of decimals, for example (2.345, 2) gives 2.35.
     */
    public static double roundDouble(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
