package com.galvanix.accesscontrol.lib.ui.dialog;

import androidx.fragment.app.FragmentManager;

import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Shortcuts for the app's dialogs and sheets.
 */
public class ActionDialogHelper {

    private static final String TAG = "ActionDialogHelper";

    /**
     * Shows the sheet that asks how a message should be sent (WhatsApp, SMS, share, Telegram,
     * WhatsApp Business); the pick reaches the listener as a MESSAGE_TYPE code. Nothing is shown
     * without a manager, or once the manager has saved its state.
     */
    public static void showMessageTypeActionSheet(FragmentManager fragmentManager, NotifyViaSheetFragment.MessageTypeActionSheetListener listener) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            Crashlytics.getInstance().log("showMessageTypeActionSheet: no usable FragmentManager");
            return;
        }

        new NotifyViaSheetFragment(listener).show(fragmentManager, TAG);
    }
}
