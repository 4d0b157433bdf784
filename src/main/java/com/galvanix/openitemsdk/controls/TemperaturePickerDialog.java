/*
 * A dialog fragment for picking a temperature in °C to one decimal place, using a whole-degree
 * picker and a tenths picker. Callers set the title, the degree range and the two optional action
 * buttons through the setters before the view is built, because onCreateView reads those fields
 * once. The primary button passes the chosen value as a string to its handler. The secondary
 * button only passes the click along. A button with no action set is hidden.
 */
package com.galvanix.openitemsdk.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galvanix.openitemsdk.R;

import java.lang.ref.WeakReference;

public class TemperaturePickerDialog extends DialogFragment {
    private static final String TAG = "TemperaturePickerDialog";
    private Dialog mDialog;
    /**
     * Stays false, so touches outside the dialog do not cancel it, while setCancelable(true) still
     * lets back cancel it.
     */
    private Boolean mCancelOnTouchOutside = false;

    Button btnActionDialogPrimaryAction;
    Button btnActionDialogSecondaryAction;

    NumberPicker npDecimal;
    NumberPicker npDegree;
    TextView tvDesc;
    TextView tvTitle;

    /**
     * Weak reference, so the dialog does not keep an activity alive; when set, getContext prefers
     * it over the fragment's own context.
     */
    private WeakReference<FragmentActivity> ctx;

    private String mTitle;
    private int mMax;
    private int mMin;

    private OpenItemValueActionButton mPrimaryActionButton;
    private OpenItemActionButton mSecondaryActionButton;

    public TemperaturePickerDialog() {
    }

    private TemperaturePickerDialog(FragmentActivity fragmentActivity) {
        this.ctx = new WeakReference<>(fragmentActivity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(mCancelOnTouchOutside);
        return mDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_ActionDialog);
        // If the restored state holds a true "onResume" flag, the dialog dismisses itself instead
        // of reappearing after recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean("onResume")) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without a context the view is not built; the dialog is dismissed and null is returned.
        if (getContext() == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.dialog_number_picker, container, false);

        // Setup the description view
        tvDesc = view.findViewById(R.id.tvDesc);
        tvDesc.setText("°C");

        // Setup the title view
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(mTitle);

        // Setup the degree picker
        npDegree = view.findViewById(R.id.degreePicker);
        npDecimal = view.findViewById(R.id.decimalPicker);

        // mMin and mMax default to 0, so without setDegreeMin and setDegreeMax the degree picker
        // offers only 0.
        npDegree.setMinValue(mMin);
        npDegree.setMaxValue(mMax);

        // The decimal picker holds a single tenths digit, 0 to 9.
        npDecimal.setMinValue(0);
        npDecimal.setMaxValue(9);

        // Setup the primary action button
        btnActionDialogPrimaryAction = view.findViewById(R.id.btnActionDialogPrimaryAction);
        if (mPrimaryActionButton != null) {
            btnActionDialogPrimaryAction.setOnClickListener(v -> {
                // The value is built by string concatenation, e.g. degree 36 and decimal 5 give
                // "36.5"; it is handed over as text, not parsed.
                String value = npDegree.getValue() + "." + npDecimal.getValue();
                mPrimaryActionButton.getOnClickHandler().onClick(this, v, value);
            });
            btnActionDialogPrimaryAction.setText(mPrimaryActionButton.getLabel());
        } else {
            // GONE removes the button from the layout entirely rather than leaving an empty slot.
            btnActionDialogPrimaryAction.setVisibility(View.GONE);
        }

        // Setup the secondary action button
        btnActionDialogSecondaryAction = view.findViewById(R.id.btnActionDialogSecondaryAction);
        if (mSecondaryActionButton != null) {
            btnActionDialogSecondaryAction.setOnClickListener(v -> {
                // The secondary handler receives no picker value, only the dialog and the clicked
                // view.
                mSecondaryActionButton.getOnClickHandler().onClick(this, v);
            });
            btnActionDialogSecondaryAction.setText(mSecondaryActionButton.getLabel());
        } else {
            btnActionDialogSecondaryAction.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns the stored activity if one was given, otherwise the fragment's own context.
     *
     * @return Context.
     */
    @Override
    public Context getContext() {
        // Once an activity is stored, its weak reference decides the result even after it is
        // cleared; then null is returned and onCreateView dismisses the dialog.
        if (this.ctx != null) {
            return ctx.get();
        } else if (super.getContext() != null) {
            return super.getContext();
        }
        return null;
    }

    /**
     * Set the dialog's title.
     *
     * @param title Title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Set the degree picker's maximum value.
     *
     * @param max Maximum.
     */
    public void setDegreeMax(int max) {
        // Read only in onCreateView, so changes after the view is built do not reach the picker.
        mMax = max;
    }

    /**
     * Set the degree picker's minimum value.
     *
     * @param min Minimum.
     */
    public void setDegreeMin(int min) {
        mMin = min;
    }

    /**
     * Set the primary action button.
     *
     * @param valueActionButton The value action button to be set.
     */
    public void setPrimaryActionButton(OpenItemValueActionButton valueActionButton) {
        mPrimaryActionButton = valueActionButton;
    }

    /**
     * Set the secondary action button.
     *
     * @param actionButton The action button to be set.
     */
    public void setSecondaryActionButton(OpenItemActionButton actionButton) {
        mSecondaryActionButton = actionButton;
    }
}
