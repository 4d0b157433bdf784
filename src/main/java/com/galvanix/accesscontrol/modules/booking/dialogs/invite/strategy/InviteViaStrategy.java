package com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;

/**
 * One way of sending a visitor the PIN message the server made for a booking. The label is shown
 * in the invite dialog's menu and saved as the user's preference, so it must not change.
 */
public interface InviteViaStrategy {

    /**
     * Fixed, untranslated name, matched to the saved preference ignoring case.
     */
    String getLabel();

    /**
     * False when this device cannot send this way; the dialog then leaves the method out.
     */
    boolean isSupported();

    /**
     * Hands the message for the contact's preferred number or address to the app that sends it.
     */
    void invite(FragmentActivity activity, Contact contact, String message);
}
