/*
 * One booking channel that serves two methods, chosen by the BookingMethod passed in. register
 * returns this channel only when the matching AppData flag is on, and null otherwise. Clicking
 * either asks for a typed number in a dialog or, once booking permissions are granted, opens the
 * system contact picker from the fragment. The picked row comes back through onActivityResult.
 * Both paths end in invite, which hands a one-element list to the result listener.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.BookingMethod;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;
import com.galvanix.accesscontrol.modules.booking.lib.BookingHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;

import java.util.Collections;

/**
 * Invites one visitor, picked from the address book or typed in (BookingMethod), each behind its
 * own AppData flag. The visitor goes to the result listener, which runs the invite dialog.
 */
public class InviteVisitor extends BookingChannel {

    /**
     * The request code checked in onActivityResult; results that carry any other code are ignored.
     */
    static final int PICK_CONTACT = 176;

    private final BookingMethod method;

    public InviteVisitor(Fragment fragment, BookingMethod method) {
        super(fragment);
        this.method = method;
    }

    @Override
    public String getLabel() {
        // Any method other than AddressBook gets the number label, and getDrawable follows the
        // same rule for its icon.
        return super.getLabel(method == BookingMethod.AddressBook ? R.string.btnBookingsInviteContact : R.string.btnBookingsInviteNumber);
    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable(method == BookingMethod.AddressBook ? R.drawable.icon_invite_contact : R.drawable.icon_invite_number);
    }

    @Override
    public BookingChannel register() {
        AppData data = AppData.getInstance();
        return (method == BookingMethod.AddressBook ? data.getMobileAppInviteContact() : data.getMobileAppInviteNumber()) ? this : null;
    }

    @Override
    public void onClick(View v) {
        if (method == BookingMethod.PhoneNumber) {
            DialogHelper.showEnterMobileNumberDialog(getContext(), getLabel(), new DialogHelper.NumberEnteredListener() {
                @Override
                public void numberEntered(String phoneNumber) {
                    Contact contact = new Contact();
                    // The typed number also serves as the display name, so the contact has a name
                    // and one number.
                    contact.setName(phoneNumber);
                    contact.addContactNumber(phoneNumber);
                    invite(contact);
                }

                @Override
                public void cancel() {
                }
            });
        } else if (requestBookingPermissions(getFragment(), v)) {
            // Phone.CONTENT_URI limits the picker to phone entries, and the returned URI points at
            // the one phone row chosen.
            getFragment().startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), PICK_CONTACT);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code or a missing result intent does nothing.
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
            Contact contact = BookingHelper.readPickedContact(context, data.getData());
            // A null contact from readPickedContact is dropped without any message to the user.
            if (contact != null) {
                invite(contact);
            }
        }
    }

    private void invite(Contact contact) {
        // With no listener set, the visitor is silently discarded.
        if (getOnResultListener() != null) {
            getOnResultListener().onResult(this, Collections.singletonList(contact));
        }
    }
}
