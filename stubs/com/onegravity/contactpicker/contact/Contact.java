/*
 * Stand-in for android-contactpicker's Contact (com.1gravity:android-contactpicker). The served
 * 1.4.0 needs the pre-AndroidX support library and has no getMapPhone(), so this small replacement
 * goes with the ContactPickerActivity stand-in. A picked contact: its name and its phone numbers
 * with their ContactsContract Phone.TYPE_* kinds. Serializable, as the picker returns a List of them.
 */
package com.onegravity.contactpicker.contact;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mDisplayName;
    private final LinkedHashMap<String, Integer> mPhones;

    /** phones: number → Phone.TYPE_* kind, in the provider's order. */
    public Contact(String displayName, Map<String, Integer> phones) {
        mDisplayName = displayName;
        mPhones = new LinkedHashMap<>(phones == null ? Collections.<String, Integer>emptyMap() : phones);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** The first number of the given Phone.TYPE_* kind, or "" when the contact has none. */
    public String getPhone(int type) {
        for (Map.Entry<String, Integer> e : mPhones.entrySet()) {
            if (e.getValue() != null && e.getValue() == type) return e.getKey();
        }
        return "";
    }

    /** All numbers (keys) with their Phone.TYPE_* kinds (values). */
    public Map<String, Integer> getMapPhone() {
        return Collections.unmodifiableMap(mPhones);
    }

    @Override
    public String toString() {
        return mDisplayName;
    }
}
