package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.galvanix.openitemsdk.helpers.UIHelper;

/**
 * A row answered with a whole number from quantityMin to quantityMax, picked in a number picker.
 */
public class OpenItemNumericLookup extends OpenItemInputControl {
    public long quantityMin;
    public long quantityMax;

    public OpenItemNumericLookup(Context context, AttributeSet attrs) {
        super(context, attrs);
        etValue.setFocusable(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UIHelper.createNumericLookup(getContext(), etValue, (int) quantityMin, (int) quantityMax, valueLabel, null);
    }

    @Override
    public boolean isValid() {
        return isNumberValid(quantityMin, quantityMax);
    }
}
