package com.galvanix.accesscontrol.modules.booking;

/**
 * Constant names are the values; renaming changes name() and valueOf() results.
 */
public enum BookingMethod {
    AddressBook, // select booking from address book
    PhoneNumber // input phone number directly
}
