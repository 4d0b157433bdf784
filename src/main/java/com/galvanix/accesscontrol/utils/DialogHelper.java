/*
 * Shows an error dialog for an expired user whose message is the user name itself, with two
 * buttons. The email-support button builds a subject and body from string resources and hands them
 * to SupportHelper. The cancel button dismisses the dialog and signs the user out through the
 * application object. Nothing is shown once the activity is finishing, and any exception raised
 * while building or showing the dialog is recorded to Crashlytics instead of reaching the caller.
 */
package com.galvanix.accesscontrol.utils;

import android.app.Activity;

import com.annimon.stream.Optional;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.registration.utils.SupportHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

public class DialogHelper {
    public static void showExpiredUserSupportDialog(Activity activity, String userName, String applicationName) {
        // Check if activity is closed, do not show in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        try {
            com.galvanix.openitemsdk.helpers.DialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    userName,
                    new com.galvanix.openitemsdk.helpers.DialogHelper.DialogButton(
                            activity.getString(R.string.email_support_heading),
                            (dialog, which) -> {
                                // The subject joins the application name, the registration-request
                                // text and the user name; for application "App" and user "bob" it
                                // reads "App - <registration_request> - bob".
                                String emailSubject = String.format("%s - " + activity.getString(R.string.registration_request) + " - %s", applicationName, userName);
                                // The expired-user template gets the user name as its only format
                                // argument.
                                String emailMessage = String.format(activity.getString(R.string.expired_user_template), userName);

                                if (activity != null) {
                                    SupportHelper.sendSupportEmailWithContext(activity, emailSubject, emailMessage);
                                }
                            })
                    ,
                    new com.galvanix.openitemsdk.helpers.DialogHelper.DialogButton(
                            activity.getString(R.string.cancel),
                            (dialog, which) -> {
                                try {
                                    // A failed dismissal is swallowed so the sign-out below still
                                    // runs.
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    // Ignore dismissal failures
                                }

                                // The application is cast to AccessControlApplication, so this
                                // assumes the app's Application class is that type.
                                Optional.ofNullable(activity)
                                        .map(Activity::getApplication)
                                        .executeIfPresent(app -> ((AccessControlApplication)app).signOut());
                            }
                    )

            );

        } catch (Exception e) {
            Crashlytics.getInstance().recordException(e);
        }

    }
}
