package com.galvanix.accesscontrol.modules.visitors.utils;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * A form's checks: each field is paired with a rule that returns an error message, or null when
 * the field is valid. validate() runs every rule, marks each failing text field with its message,
 * and shows the first message.
 */
public class UIForm {

    private static final String TAG = "UIForm";

    public interface Validator {
        /**
         * Gets the view given to append, which may be null if it was not bound yet.
         */
        String validate(View view);
    }

    private static class Field {
        final View view;
        final Validator validator;

        Field(View view, Validator validator) {
            this.view = view;
            this.validator = validator;
        }
    }

    private final List<Field> mFields = new ArrayList<>();

    /**
     * Rules run in the order they were added.
     */
    public UIForm append(View view, Validator validator) {
        mFields.add(new Field(view, validator));
        return this;
    }

    /**
     * True when every rule passes. Otherwise the first failing field gets the focus and its
     * message is shown as a toast; fields that pass have their earlier error cleared.
     */
    public boolean validate() {
        Field firstFailure = null;
        String firstMessage = null;

        for (Field field : mFields) {
            String message = field.validator.validate(field.view);

            if (field.view instanceof TextView) {
                ((TextView) field.view).setError(message);
            }

            if (message != null && firstFailure == null) {
                firstFailure = field;
                firstMessage = message;
            }
        }

        if (firstFailure == null) {
            return true;
        }

        Log.d(TAG, "Invalid: " + firstMessage);
        if (firstFailure.view != null) {
            firstFailure.view.requestFocus();
            Toast.makeText(firstFailure.view.getContext(), firstMessage, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
