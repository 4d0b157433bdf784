package com.galvanix.accesscontrol.modules.registration.utils;

import android.app.Activity;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts support emails through EmailTask, which fills R.string.email_support_template (contact
 * number, estate/complex, unit/stand), appends the message and the app version, and offers the
 * email apps in a chooser.
 */
public class SupportHelper {

    /**
     * Name of the logcat dump attached when logs are included. It is written to the app's
     * "sharing" folder, which the FileProvider shares and MainActivity empties on start.
     */
    public static final String LOG_FILE_NAME = "support_log.txt";

    /**
     * The template with its three placeholders filled in order; a null value is filled as "".
     */
    public static String getFormattedBody(String template, String contactNumber, String estateComplex, String unitStand) {
        return String.format(template,
                contactNumber == null ? "" : contactNumber,
                estateComplex == null ? "" : estateComplex,
                unitStand == null ? "" : unitStand);
    }

    /**
     * A support email about this device's user: the template is filled with what the app knows
     * (member number, or the number being registered; estate; address), and the body follows it.
     * No log is attached.
     */
    public static void sendSupportEmailWithContext(Activity activity, String subject, String body) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AppData appData = AppData.getInstance();
        String contactNumber = appData.getMemberNumber();
        if (StringHelper.isNullOrEmpty(contactNumber)) {
            contactNumber = appData.getPhoneNumberForVerification();
        }

        sendSupportEmail(activity, subject, contactNumber, appData.getClientName(),
                appData.getCustomerAddress(), body, false, null);
    }

    /**
     * A support email from the support form. The recipients are R.string.support_email plus the
     * additional addresses; the caller's list is copied, so sending twice does not add the
     * support addresses to it twice.
     */
    public static void sendSupportEmail(Activity activity, String subject, String contactNumber,
                                        String estateComplex, String unitStand, String message,
                                        boolean includeLog, List<String> additionalEmails) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ArrayList<String> recipients = new ArrayList<>();
        if (additionalEmails != null) {
            for (String email : additionalEmails) {
                if (!StringHelper.isNullOrEmpty(email)) {
                    recipients.add(email);
                }
            }
        }

        String folder = OpenItemSDK.getAppFolder(activity, OpenItemSDK.FOLDER_SHARING).getPath();
        new EmailTask(activity, folder, LOG_FILE_NAME, subject, includeLog, recipients)
                .execute(contactNumber == null ? "" : contactNumber,
                        estateComplex == null ? "" : estateComplex,
                        unitStand == null ? "" : unitStand,
                        message == null ? "" : message);
    }
}
