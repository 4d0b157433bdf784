package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.galvanix.openitemsdk.helpers.communication.EnumInputTypes;

/**
 * A row answered with a whole number typed in, from minInput to maxInput.
 */
public class OpenItemNumericInput extends OpenItemInputControl {
    public int minInput;
    public int maxInput;

    public OpenItemNumericInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputType = EnumInputTypes.NUMBER;
    }

    @Override
    public boolean isValid() {
        return isNumberValid(minInput, maxInput);
    }
}
