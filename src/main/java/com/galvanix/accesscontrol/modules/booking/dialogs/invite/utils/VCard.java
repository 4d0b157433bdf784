/*
 * Parses vCard text in stages. asUnicode first recovers UTF-8 that arrived as one char per byte.
 * unfold then joins continuation lines and quoted-printable soft breaks, and each logical line is
 * split at its value colon into property name, parameters and value. A Contact is open only
 * between BEGIN:VCARD and END:VCARD. The FN and N values seen inside it are held until finish
 * decides whether the card is kept and which name it gets. Every value passes through decode for
 * quoted-printable first, then through unescape, and TEL values also through phoneNumber.
 */
package com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the contacts out of a shared vCard file (versions 2.1, 3.0 and 4.0): one Contact per
 * BEGIN:VCARD ... END:VCARD block, with its name, phone numbers (TEL) and e-mail addresses
 * (EMAIL). Other properties are skipped.
 */
public class VCard {

    private static final String TAG = "VCard";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * ISO-8859-1 maps chars 0 to 255 one to one onto bytes, so asUnicode can use getBytes with it
     * to get back the file's original bytes.
     */
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    /**
     * A card becomes a Contact only if it has a phone number or an e-mail address to invite.
     * The name is FN, else the parts of N, else the first number or address. Returns an empty
     * list for null or card-less text, never null.
     */
    public static List<Contact> Parse(String data) {
        List<Contact> contacts = new ArrayList<>();
        if (data == null) {
            return contacts;
        }

        // The card being read. It is null between cards, so properties outside a BEGIN/END pair
        // are ignored.
        Contact current = null;
        // Reset at each BEGIN so one card's names never carry into the next; a later FN or N in
        // the same card overwrites the earlier one.
        String formattedName = null;
        String structuredName = null;

        for (String line : unfold(asUnicode(data))) {
            int colon = valueSeparator(line);
            // Lines with no value colon, or with the colon at index 0 and so no property name, are
            // skipped; this includes the empty lines left by splitting.
            if (colon <= 0) {
                continue;
            }

            // Parameters are split at every semicolon, inside quotes or not; head[0] is the
            // property name, and the rest are read by decode.
            String[] head = line.substring(0, colon).split(";");
            String property = head[0].trim().toUpperCase(Locale.US);
            // Apple and Google write grouped properties such as "item1.TEL".
            int dot = property.lastIndexOf('.');
            if (dot >= 0) {
                // Only the part after the last dot is kept: "ITEM1.TEL" becomes "TEL".
                property = property.substring(dot + 1);
            }
            String value = decode(line.substring(colon + 1), head);

            if ("BEGIN".equals(property)) {
                // A BEGIN of anything other than VCARD leaves the current card as it is. A second
                // BEGIN:VCARD before END discards the unfinished card.
                if ("VCARD".equalsIgnoreCase(value.trim())) {
                    current = new Contact();
                    formattedName = null;
                    structuredName = null;
                }
                continue;
            }
            if (current == null) {
                continue;
            }

            switch (property) {
                case "END":
                    if ("VCARD".equalsIgnoreCase(value.trim())) {
                        // A card still open when the text ends never reaches finish and is lost.
                        finish(current, formattedName, structuredName, contacts);
                        current = null;
                    }
                    break;
                case "FN":
                    formattedName = unescape(value).trim();
                    break;
                case "N":
                    structuredName = structuredName(value);
                    break;
                case "TEL":
                    String number = phoneNumber(value);
                    // A TEL value with no digits and no leading plus becomes "" and adds nothing.
                    if (!number.isEmpty()) {
                        current.addContactNumber(number);
                    }
                    break;
                case "EMAIL":
                    String email = unescape(value).trim();
                    // The scheme check ignores case, so a "MAILTO:" value loses its prefix too.
                    if (email.toLowerCase(Locale.US).startsWith("mailto:")) {
                        email = email.substring("mailto:".length());
                    }
                    if (!email.isEmpty()) {
                        current.addEmailAddress(email);
                    }
                    break;
                default:
                    break;
            }
        }

        Log.d(TAG, "Parsed contacts: " + contacts.size());
        return contacts;
    }

    private static void finish(Contact contact, String formattedName, String structuredName, List<Contact> contacts) {
        // A card with neither numbers nor addresses is dropped, even if it has a name.
        boolean hasNumber = !contact.getContactNumbers().isEmpty();
        boolean hasEmail = !contact.getEmailAddresses().isEmpty();
        if (!hasNumber && !hasEmail) {
            return;
        }

        String name = formattedName;
        if (name == null || name.isEmpty()) {
            name = structuredName;
        }
        if (name == null || name.isEmpty()) {
            name = hasNumber ? contact.getPreferredContactNumber() : contact.getPreferredEmailAddress();
        }
        contact.setName(name);
        contacts.add(contact);
    }

    /**
     * The caller reads the file byte by byte into chars, so UTF-8 text arrives as one char per
     * byte. Such text is decoded as UTF-8; text that is not valid UTF-8 is kept as it is.
     */
    private static String asUnicode(String data) {
        for (int i = 0; i < data.length(); i++) {
            // Any char above 0xFF means the text is already real Unicode, so it is returned
            // unchanged.
            if (data.charAt(i) > 0xFF) {
                return data;
            }
        }
        // Example: "é" read byte by byte arrives as the two chars 0xC3 0xA9. As bytes these form
        // valid UTF-8 and decode to one "é", while plain ASCII decodes to itself.
        String decoded = strictDecode(data.getBytes(ISO_8859_1), UTF_8);
        // strictDecode returns null at the first malformed sequence, so Latin-1 text such as a
        // lone 0xE9 stays as read instead of turning into replacement characters.
        return decoded != null ? decoded : data;
    }

    private static String strictDecode(byte[] bytes, Charset charset) {
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            CharBuffer chars = decoder.decode(ByteBuffer.wrap(bytes));
            return chars.toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    /**
     * Joins folded lines: a line starting with a space or tab continues the one before it, and a
     * quoted-printable line ending in "=" continues on the next line.
     */
    private static List<String> unfold(String text) {
        // CRLF, CR and LF all end a line, and the -1 limit keeps trailing empty strings.
        String[] raw = text.split("\r\n|\r|\n", -1);
        List<String> lines = new ArrayList<>();
        StringBuilder current = null;

        for (String line : raw) {
            // Only the single leading space or tab is removed, and an empty line never continues
            // the previous one.
            if (current != null && !line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                current.append(line.substring(1));
                continue;
            }
            // This rule runs after the whitespace rule. A following line that starts with a space
            // or tab is joined by that rule instead, and the "=" stays.
            if (current != null && isQuotedPrintable(current) && endsWithSoftBreak(current)) {
                current.setLength(current.length() - 1);
                current.append(line);
                continue;
            }
            if (current != null) {
                lines.add(current.toString());
            }
            current = new StringBuilder(line);
        }
        if (current != null) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static boolean isQuotedPrintable(CharSequence line) {
        String text = line.toString();
        int colon = valueSeparator(text);
        // QUOTED-PRINTABLE is looked for anywhere in the name and parameters, so both
        // "ENCODING=QUOTED-PRINTABLE" and the bare form count.
        return colon > 0 && text.substring(0, colon).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
    }

    private static boolean endsWithSoftBreak(CharSequence line) {
        return line.length() > 0 && line.charAt(line.length() - 1) == '=';
    }

    /**
     * Index of the colon between the property's name and parameters and its value. Colons inside
     * quoted parameter values do not count.
     */
    private static int valueSeparator(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Each double quote toggles the quoted state. An unclosed quote hides every later
            // colon, and the method then returns -1.
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Undoes vCard 2.1 quoted-printable encoding, in the CHARSET given (UTF-8 when none is).
     */
    private static String decode(String value, String[] params) {
        boolean quotedPrintable = false;
        // The default when no CHARSET parameter is given. An unknown or illegal name falls back to
        // UTF-8 at the end.
        String charset = "UTF-8";
        for (int i = 1; i < params.length; i++) {
            String param = params[i].trim();
            String upper = param.toUpperCase(Locale.US);
            if (upper.equals("QUOTED-PRINTABLE") || upper.equals("ENCODING=QUOTED-PRINTABLE")) {
                quotedPrintable = true;
            } else if (upper.startsWith("CHARSET=")) {
                // The name keeps its case and loses its quotes: CHARSET="utf-8" gives utf-8.
                charset = param.substring("CHARSET=".length()).replace("\"", "");
            }
        }
        if (!quotedPrintable) {
            return value;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // An "=" followed by two hex digits is one byte, so "=C3=A9" gives the bytes C3 A9,
            // which read as UTF-8 are "é". Any other "=" is copied as a plain character.
            if (c == '=' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
                bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                // Literal characters are written as their UTF-8 bytes and are decoded together
                // with the escaped bytes in the target charset.
                byte[] plain = String.valueOf(c).getBytes(UTF_8);
                bytes.write(plain, 0, plain.length);
            }
        }
        Charset target;
        try {
            // Charset.forName throws for an illegal or unsupported name; in either case UTF-8 is
            // used.
            target = Charset.forName(charset);
        } catch (Exception e) {
            target = UTF_8;
        }
        return new String(bytes.toByteArray(), target);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * "Family;Given;Middle;Prefix;Suffix" becomes "Prefix Given Middle Family Suffix", leaving
     * out empty parts.
     */
    private static String structuredName(String value) {
        List<String> parts = splitUnescaped(value, ';');
        // N positions are 0 family, 1 given, 2 middle, 3 prefix and 4 suffix. Example:
        // "Family;Given;;Dr;" gives "Dr Given Family", and the empty middle and suffix are
        // skipped.
        int[] order = {3, 1, 2, 0, 4};
        StringBuilder name = new StringBuilder();
        for (int index : order) {
            if (index < parts.size()) {
                // Commas separate several values within one part, escaped or not, and become
                // spaces: "A,B" gives "A B".
                String part = unescape(parts.get(index)).replace(',', ' ').trim();
                if (!part.isEmpty()) {
                    if (name.length() > 0) {
                        name.append(' ');
                    }
                    name.append(part);
                }
            }
        }
        return name.toString();
    }

    private static List<String> splitUnescaped(String value, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash stays together with the char after it, so "\;" does not split; unescape
            // removes the backslash later.
            if (c == '\\' && i + 1 < value.length()) {
                part.append(c).append(value.charAt(i + 1));
                i++;
            } else if (c == separator) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part is always added, so "a;" gives two parts with the second empty, and ""
        // gives one empty part.
        parts.add(part.toString());
        return parts;
    }

    /**
     * Removes vCard 3.0 escapes: "\," "\;" "\\" and "\n".
     */
    private static String unescape(String value) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                // Any other escaped char is kept without its backslash, and "\n" or "\N" becomes a
                // space. A lone backslash at the end is kept as it is.
                text.append(next == 'n' || next == 'N' ? ' ' : next);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    /**
     * Keeps the digits and a leading "+": "+27 (82) 555-1234" gives "+27825551234". A vCard 4.0
     * "tel:" URI loses its scheme and any ";ext=" part.
     */
    private static String phoneNumber(String value) {
        String number = unescape(value).trim();
        // Example: "tel:+1-555-0100;ext=12" drops its scheme and extension to give "+1-555-0100",
        // and the digit filter then gives "+15550100".
        if (number.toLowerCase(Locale.US).startsWith("tel:")) {
            number = number.substring("tel:".length());
            int params = number.indexOf(';');
            if (params >= 0) {
                number = number.substring(0, params);
            }
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c == '+' && digits.length() == 0) {
                digits.append(c);
            }
        }
        return digits.toString();
    }
}
