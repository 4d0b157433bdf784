package com.galvanix.openitemsdk.helpers;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;

/**
 * Reads tag markup such as {@code <OpenItemNumericLookup MinValue="1" MaxValue="10"/>}.
 */
public class XmlHelper {
    private static final String TAG = XmlHelper.class.getSimpleName();

    /**
     * The attributes of every element in the markup by name (a later element's attribute replaces
     * an earlier one of the same name). Attributes read before a syntax error are kept. Null when
     * the text is empty, no XML, or has no attributes.
     */
    public static HashMap<String, String> convertStringToHashMap(String markup) {
        if (StringHelper.isNullOrEmpty(markup) || !markup.trim().startsWith("<")) {
            return null;
        }
        HashMap<String, String> attributes = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(markup.trim()));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Logger.d(TAG, "Tag markup read up to an error: " + e.getMessage());
        }
        return attributes.isEmpty() ? null : attributes;
    }
}
