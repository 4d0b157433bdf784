/*
 * A tap on the inherited field, made unfocusable, opens a date picker set to today; the chosen
 * date becomes the field's text, which reports the change just as typing would.
 */
package com.galvanix.openitemsdk.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * A row answered with a date picked in a calendar, written as yyyy-MM-dd.
 */
public class OpenItemDateInput extends OpenItemInputControl {

    public OpenItemDateInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createValueView(Context context) {
        // This must run before makePicker, which needs the field that this call creates.
        View view = super.createValueView(context);
        makePicker(v -> {
            Calendar today = Calendar.getInstance();
            // The month arrives zero-based, so January comes in as 0 and is written as 01.
            new DatePickerDialog(getContext(), (picker, year, month, day) ->
                    setValue(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                    today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
        });
        return view;
    }
}
