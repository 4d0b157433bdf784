package com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;
import com.galvanix.openitemsdk.helpers.StringHelper;

/**
 * Opens an e-mail to the contact's preferred address with the message as its body. A contact
 * without an address gets an e-mail with no recipient, for the user to fill in.
 */
public class InviteViaEmail implements InviteViaStrategy {

    public static final String LABEL = "Email";

    @Override
    public String getLabel() {
        return LABEL;
    }

    /**
     * Always offered: the chooser says so itself when no e-mail app is installed.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void invite(FragmentActivity activity, Contact contact, String message) {
        String emailAddress = contact.getPreferredEmailAddress();
        if (StringHelper.isNullOrEmpty(emailAddress)) {
            emailAddress = "";
        }

        // The server text arrives wrapped in double quotes, as for SMS and WhatsApp.
        String body = message == null ? "" : message.replace("\"", "");

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + emailAddress));
        if (!emailAddress.isEmpty()) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, body);

        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.invite_email_chooser)));
    }
}
