package com.galvanix.accesscontrol.modules.booking.lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;

import java.util.List;

/**
 * What booking channels hand back to the bookings tab, and how a picked address-book entry is read.
 */
public class BookingHelper {

    /**
     * A channel found the visitors to book; the host invites them.
     */
    public interface OnResultListener {
        void onResult(BookingChannel channel, List<Contact> contacts);
    }

    /**
     * The phone entry a system contact pick returned (a Phone row URI), or null when it can't be
     * read.
     */
    public static Contact readPickedContact(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getString(1) == null) {
                return null;
            }
            Contact contact = new Contact();
            contact.setName(cursor.getString(0) != null ? cursor.getString(0) : cursor.getString(1));
            contact.addContactNumber(cursor.getString(1));
            return contact;
        }
    }
}
