package com.galvanix.accesscontrol.lib.ui.dialog;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * A labelled button of an ActionDialog (or OTPDialog). The handler gets the dialog and the
 * clicked view, and decides itself whether to dismiss the dialog.
 */
public class ActionDialogButton {

    public interface OnClickHandler {
        void onClick(DialogFragment dialog, View view);
    }

    private final String mLabel;
    private final OnClickHandler mOnClickHandler;

    public ActionDialogButton(String label, OnClickHandler onClickHandler) {
        mLabel = label;
        mOnClickHandler = onClickHandler;
    }

    public String getLabel() {
        return mLabel;
    }

    public OnClickHandler getOnClickHandler() {
        return mOnClickHandler;
    }
}
