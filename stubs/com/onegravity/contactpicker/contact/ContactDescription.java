/*
 * Stand-in for android-contactpicker's ContactDescription (see Contact for why it is replaced).
 * What the picker shows under a contact's name: ADDRESS shows a phone number (of the kind given by
 * ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION_TYPE when the contact has one).
 */
package com.onegravity.contactpicker.contact;

public enum ContactDescription {
    ADDRESS
}
