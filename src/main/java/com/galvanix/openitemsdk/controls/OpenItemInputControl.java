package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.EnumInputTypes;

/**
 * One answer row of a work item form: its label, the value field and an optional badge. The public
 * fields are set after construction and take effect when the row is attached. Every change of the
 * value is reported with whether all required rows of the same form (the row's parent) are complete.
 */
public class OpenItemInputControl extends LinearLayout {

    public interface OpenItemInputControlListener {
        void onOpenItemInputControlValueChanged(OpenItemInputControl control, Object value, boolean allRequiredCompleted);
    }

    public String valueLabel;
    public String name;
    public boolean required;
    public String regex;
    /** Shown when the value does not pass isValid; a default names the label. */
    public String validation;
    public EnumInputTypes inputType = EnumInputTypes.TEXT;
    public TextView tvValueLabel;
    protected EditText etValue;
    protected TextView tvBadge;
    private OpenItemInputControlListener listener;

    public OpenItemInputControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tvValueLabel = new TextView(context);
        addView(tvValueLabel);
        LinearLayout row = new LinearLayout(context);
        row.addView(createValueView(context), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tvBadge = new TextView(context);
        tvBadge.setVisibility(GONE);
        tvBadge.setPadding(12, 4, 12, 4);
        row.addView(tvBadge);
        addView(row);
    }

    /**
     * The view that holds the value; a text field here. Called from the constructor, so subclasses
     * must not give the fields it sets an initial value.
     */
    protected View createValueView(Context context) {
        return createTextField(context);
    }

    protected EditText createTextField(Context context) {
        etValue = new EditText(context);
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                valueChanged();
            }
        });
        return etValue;
    }

    /** A text field that only opens a picker when tapped. */
    protected void makePicker(OnClickListener onClick) {
        etValue.setFocusable(false);
        etValue.setOnClickListener(onClick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tvValueLabel.setText(required ? valueLabel + " *" : valueLabel);
        if (etValue != null && etValue.isFocusable()) {
            etValue.setInputType(keyboard(inputType));
        }
    }

    private static int keyboard(EnumInputTypes type) {
        switch (type == null ? EnumInputTypes.TEXT : type) {
            case NUMBER: return InputType.TYPE_CLASS_NUMBER;
            case DECIMAL: return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case PHONE: return InputType.TYPE_CLASS_PHONE;
            case EMAIL: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case PASSWORD: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case DATE: return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
            case MULTILINE: return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    public void setOpenItemInputControlListener(OpenItemInputControlListener listener) {
        this.listener = listener;
    }

    public void setTextHeight(int height) {
        if (etValue != null) etValue.setMinHeight(height);
    }

    public void setMaxLength(int maxLength) {
        if (etValue != null) etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** A small coloured label beside the value (e.g. "!" in red); none without a value. */
    public void setBadge(String value, String color) {
        tvBadge.setVisibility(StringHelper.isNullOrEmpty(value) ? GONE : VISIBLE);
        tvBadge.setText(value);
        try {
            tvBadge.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            tvBadge.setBackgroundColor(Color.LTGRAY);
        }
    }

    public Object getValue() {
        return etValue == null ? "" : etValue.getText().toString();
    }

    public void setValue(String value) {
        if (etValue != null) etValue.setText(value);
    }

    public void setFocus() {
        View target = etValue != null && etValue.isFocusable() ? etValue : this;
        target.setFocusableInTouchMode(true);
        target.requestFocus();
    }

    public boolean isValid() {
        return isTextValid(String.valueOf(getValue()));
    }

    /** Empty passes only when not required; otherwise the RegEx, when set, must match the whole text. */
    protected boolean isTextValid(String text) {
        if (text.trim().isEmpty()) return !required;
        return StringHelper.isNullOrEmpty(regex) || text.matches(regex);
    }

    /** As isTextValid; a number given must also be whole and from min to max. */
    protected boolean isNumberValid(long min, long max) {
        String text = String.valueOf(getValue()).trim();
        if (text.isEmpty() || !isTextValid(text)) return isTextValid(text);
        try {
            long number = Long.parseLong(text);
            return number >= min && number <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getValidationMessage() {
        return StringHelper.isNullOrEmpty(validation) ? "Please complete " + valueLabel : validation;
    }

    protected void valueChanged() {
        if (listener != null) listener.onOpenItemInputControlValueChanged(this, getValue(), allRequiredCompleted());
    }

    private boolean allRequiredCompleted() {
        if (!(getParent() instanceof ViewGroup)) return isValid();
        ViewGroup form = (ViewGroup) getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            if (row instanceof OpenItemInputControl && ((OpenItemInputControl) row).required && !((OpenItemInputControl) row).isValid())
                return false;
        }
        return true;
    }
}
