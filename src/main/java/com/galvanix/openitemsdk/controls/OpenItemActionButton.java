/*
 * Holds a dialog button's label and the handler a tap runs, which gets the dialog and the tapped
 * view; both are fixed when the button is built.
 */
package com.galvanix.openitemsdk.controls;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog button: its label and what a tap does.
 */
public class OpenItemActionButton {

    public interface OnClickHandler {
        void onClick(DialogFragment dialog, View view);
    }

    private final String label;
    private final OnClickHandler onClickHandler;

    /**
     * Neither argument is checked, so a null label or handler is stored as given.
     */
    public OpenItemActionButton(String label, OnClickHandler onClickHandler) {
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
