/*
 * Stand-in for android-contactpicker's ContactSortOrder (see Contact for why it is replaced).
 * AUTOMATIC sorts the picker's list by display name, ignoring case.
 */
package com.onegravity.contactpicker.contact;

public enum ContactSortOrder {
    AUTOMATIC
}
