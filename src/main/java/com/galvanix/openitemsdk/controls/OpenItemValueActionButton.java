package com.galvanix.openitemsdk.controls;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog button that hands the dialog's value (e.g. the picked temperature) to what a tap does.
 */
public class OpenItemValueActionButton {

    public interface OnClickHandler {
        void onClick(DialogFragment dialog, View view, String value);
    }

    private final String label;
    private final OnClickHandler onClickHandler;

    public OpenItemValueActionButton(String label, OnClickHandler onClickHandler) {
        this.label = label;
        this.onClickHandler = onClickHandler;
    }

    public String getLabel() {
        return label;
    }

    public OnClickHandler getOnClickHandler() {
        return onClickHandler;
    }
}
