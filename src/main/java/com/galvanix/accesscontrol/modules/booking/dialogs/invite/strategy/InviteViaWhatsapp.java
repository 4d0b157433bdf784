package com.galvanix.accesscontrol.modules.booking.dialogs.invite.strategy;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;

/**
 * Opens a WhatsApp chat with the contact's preferred number and the message typed in. Offered only
 * when WhatsApp is installed.
 */
public class InviteViaWhatsapp implements InviteViaStrategy {

    private static final String TAG = "InviteViaWhatsapp";

    public static final String LABEL = "WhatsApp";

    @Override
    public String getLabel() {
        return LABEL;
    }

    @Override
    public boolean isSupported() {
        try {
            return AccessControlApplication.isAppInstalled(AppData.cWHATSSAP_APP_ID);
        } catch (Exception ex) {
            // No application context yet: treat WhatsApp as missing.
            Log.e(TAG, "Could not check for WhatsApp: " + ex.getMessage());
            return false;
        }
    }

    @Override
    public void invite(FragmentActivity activity, Contact contact, String message) {
        AppData.getInstance().sendWhatsApp(message, contact.getPreferredContactNumber(), activity);
    }
}
