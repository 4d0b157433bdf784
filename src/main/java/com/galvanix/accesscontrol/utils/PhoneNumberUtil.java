package com.galvanix.accesscontrol.utils;

/**
 * Checks of phone numbers typed into the app's forms.
 */
public class PhoneNumberUtil {

    /**
     * True for a local or international phone number: spaces, dashes, dots and brackets are
     * ignored, a single leading "+" is allowed, and 9 to 15 digits must remain (15 is the longest
     * international number). "+27 82 123 4567" and "082-123-4567" pass; "12345" and "08212a4567"
     * do not.
     */
    public static boolean validatePhoneNumber(String number) {
        if (number == null) {
            return false;
        }

        String cleaned = number.trim().replaceAll("[\\s().-]", "");
        if (cleaned.startsWith("+")) {
            cleaned = cleaned.substring(1);
        }

        return cleaned.matches("[0-9]{9,15}");
    }
}
