/*
 * A row that shows a label beside two text values and a tick view that marks whether they agree.
 * Callers fill the row through setProperties or the single setters. They then call setMatch() to
 * work out the tick from the current texts, or setMatch(boolean) to force it. Changing the texts
 * never updates the tick by itself. getMatch computes its own answer from the texts and leaves the
 * tick unchanged.
 */
package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.StringHelper;

public class ValueComparatorControl extends LinearLayout {
    private TextView value_label;
    private TextView value_left;
    private TextView value_right;
    private TextView tv_tick;
    private LinearLayout ll_main;
    private View _view;

    public ValueComparatorControl(Context context) {
        super(context);
        init(context);
    }

    public ValueComparatorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ValueComparatorControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _view = vi.inflate(R.layout.valuecomparator_control, this, true);
        value_label = _view.findViewById(R.id.value_label);
        value_left = _view.findViewById(R.id.value_left);
        tv_tick = _view.findViewById(R.id.tv_tick);
        value_right = _view.findViewById(R.id.value_right);
        ll_main = _view.findViewById(R.id.ll_main);
        // The row starts with empty texts and the warning tick.
        setProperties(false, "","","");
    }

    /**
     * The tick is set from showTick as given and is not recomputed from the new texts.
     */
    public void setProperties(boolean showTick, String labelString, String valueLeft, String valueRight) {
        setMatch(showTick);
        setLabel(labelString);
        setLeft(valueLeft);
        setRight(valueRight);
    }

    public void setRight(String valueRight){
        value_right.setText(valueRight);
    }
    public String getRightLabelText(){
        return value_right.getText().toString();
    }

    public void setLeft(String valueLeft){
        value_left.setText(valueLeft);
    }
    public String getLeftLabelText(){
        return value_left.getText().toString();
    }

    public void setLabel(String labelString){
        value_label.setText(labelString);
    }

    public void setMatch() {
        boolean isMatching;
        // Both texts must be non-empty and pass StringHelper.compareMultiLineCaseInsensitive. The
        // next line also counts two empty texts as a match, so "" with "" shows the OK tick, while
        // "" with "x" shows the warning.
        isMatching = !TextUtils.isEmpty(value_right.getText().toString()) && !TextUtils.isEmpty(value_left.getText().toString()) && StringHelper.compareMultiLineCaseInsensitive(value_left.getText().toString(), value_right.getText().toString());
        setMatch(isMatching || (TextUtils.isEmpty(value_left.getText()) && TextUtils.isEmpty(value_right.getText())));

    }

    public void setMatch(boolean isMatching) {
        tv_tick.setText(isMatching ? R.string.tick_ok : R.string.tick_warning);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists only from API 16, so older devices use setBackgroundResource
            // with the same drawable choice.
            tv_tick.setBackground(getResources().getDrawable(isMatching ? R.drawable.validity_indicator : R.drawable.validity_warning));
        } else {
            tv_tick.setBackgroundResource(isMatching ? R.drawable.validity_indicator : R.drawable.validity_warning);
        }
    }

    public boolean getMatch() {
        // Unlike setMatch(), two empty texts give false here, and the test is a single
        // equalsIgnoreCase: "abc" with "ABC" gives true, "" with "" gives false.
        return !StringHelper.isNullOrEmpty(getRightLabelText()) && (!StringHelper.isNullOrEmpty(getLeftLabelText())) && (getLeftLabelText().equalsIgnoreCase(getRightLabelText()));
    }

    public void setOddColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The odd_row color resource becomes the background of the whole row container, not
            // only the tick.
            ll_main.setBackground(getResources().getDrawable(R.color.odd_row));
        } else {
            ll_main.setBackgroundResource(R.color.odd_row);
        }
    }
}
