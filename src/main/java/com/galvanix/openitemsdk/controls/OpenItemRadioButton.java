package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row answered by picking one of its options (Yes/No or a lookup group's names). The value is the
 * picked option's text, "" while none is picked.
 */
public class OpenItemRadioButton extends OpenItemInputControl {
    private RadioGroup group;

    public OpenItemRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createValueView(Context context) {
        group = new RadioGroup(context);
        group.setOrientation(HORIZONTAL);
        group.setOnCheckedChangeListener((g, checkedId) -> valueChanged());
        return group;
    }

    public void setOptions(Context context, String[] options) {
        group.removeAllViews();
        for (String option : options) {
            RadioButton button = new RadioButton(context);
            button.setText(option);
            group.addView(button);
        }
    }

    /** Picks the option with this text, ignoring case; other text leaves the pick as it is. */
    public void selectedRadioWithText(String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equalsIgnoreCase(text)) button.setChecked(true);
        }
    }

    @Override
    public Object getValue() {
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? "" : ((RadioButton) checked).getText().toString();
    }

    @Override
    public void setValue(String value) {
        selectedRadioWithText(value);
    }
}
