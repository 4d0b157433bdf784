package com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;

/**
 * Opens the SMS app with the message and the contact's preferred number filled in. Its label is
 * the default invite preference.
 */
public class InviteViaSMS implements InviteViaStrategy {

    public static final String LABEL = "SMS";

    @Override
    public String getLabel() {
        return LABEL;
    }

    /**
     * Always offered: AppData.sendTextMessage tells the user when no SMS app is found.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void invite(FragmentActivity activity, Contact contact, String message) {
        AppData.getInstance().sendTextMessage(message, contact.getPreferredContactNumber(), activity);
    }
}
