/*
 * Holds one contact's name plus every phone number and email address added to it, and remembers
 * one of each as the preferred value. The first number or address added becomes preferred unless a
 * non-empty preferred value was set earlier.
 */
package com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils;

import com.galvanix.openitemsdk.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class Contact {
    private static final String TAG = "Contact";
    private String mName;
    private String mPreferredContactNumber = "";
    private String mPreferredEmailAddress = "";

    private List<String> mContactEmails = new ArrayList<String>();
    private List<String> mContactNumbers = new ArrayList<String>();

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The number becomes preferred only while the preferred value is null or empty, so the first
     * addition wins; clearing it to "" lets the next addition take over. Duplicates are kept.
     */
    public void addContactNumber(String number) {
        if (StringHelper.isNullOrEmpty(mPreferredContactNumber))
            mPreferredContactNumber = number;
        mContactNumbers.add(number);
    }

    public void addEmailAddress(String emailAddress) {
        if (StringHelper.isNullOrEmpty(getPreferredEmailAddress()))
            setPreferredEmailAddress(emailAddress);
        mContactEmails.add(emailAddress);
    }

    /**
     * Returns the internal list itself, so changes a caller makes show up in this contact.
     */
    public List<String> getContactNumbers() {
        return mContactNumbers;
    }

    public List<String> getEmailAddresses() {
        return mContactEmails;
    }

    public void setPreferredContactNumber(String number) {
        mPreferredContactNumber = number;
    }

    public void setPreferredEmailAddress(String emailAddress) {
        this.mPreferredEmailAddress = emailAddress;
    }

    public String getPreferredContactNumber() {
        return mPreferredContactNumber;
    }

    public String getPreferredEmailAddress() {
        return mPreferredEmailAddress;
    }
}
