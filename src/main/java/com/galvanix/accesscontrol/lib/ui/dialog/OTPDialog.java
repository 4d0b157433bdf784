/*
 * Shows a dialog with a title, a message, up to two labelled action buttons, an optional dismiss
 * button and a PIN entry field for a one-time code. Setters, or a Builder filling one OTPDialog
 * instance, store the settings in plain fields. onCreateView copies those fields into the views,
 * so a setting changed after the views exist is not shown. Button clicks go to the
 * ActionDialogButton handlers, and the dismiss button falls back to dismiss().
 * show(FragmentActivity) and onStop keep a showing flag so the same instance is not added twice.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvanix.accesscontrol.R;

import me.philio.pinentry.PinEntryView;

public class OTPDialog extends DialogFragment {
    private static final String TAG= "ActionDialog";
    private String title="";
    private String message="";

    /**
     * Each holds a label and a click handler, read by onCreateView and by the click methods.
     */
    private ActionDialogButton action;
    private ActionDialogButton secondaryAction;
    private ActionDialogButton dismiss;

    private TextWatcher mListener;

    /**
     * Set by show and cleared in onStop, so show calls between those two points are ignored.
     */
    private boolean mShowing = false;
    /**
     * Read in onCreateView. hideDismiss writes it only while the views are not yet bound.
     */
    private boolean mShowDismiss = true;

    @BindView(R.id.btnActionDialogPrimaryAction)
    TextView btnActionDialogPrimaryAction;

    @BindView(R.id.btnActionDialogSecondaryAction)
    TextView btnActionDialogSecondaryAction;

    @BindView(R.id.btnActionDialogCancel)
    ImageButton btnActionDialogDismiss;

    @BindView(R.id.tvActionDialogTitle)
    TextView tvActionDialogTitle;

    @BindView(R.id.tvActionDialogMessage)
    TextView tvActionDialogMessage;

    @BindView(R.id.tv_pinentryview)
    PinEntryView vOTP;

    @OnClick(R.id.btnActionDialogCancel)
    void onCancel(View view){
        // A dismiss handler replaces the default behaviour entirely, so the dialog closes only if
        // that handler closes it.
        if(dismiss != null && dismiss.getOnClickHandler() != null){
            dismiss.getOnClickHandler().onClick(this, view);
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.btnActionDialogPrimaryAction)
    void onAction(View view){
        // Reached only through the primary button, which onCreateView makes visible only when a
        // primary action is set. An action without a handler does nothing.
        if(action.getOnClickHandler() != null){
            action.getOnClickHandler().onClick(this, view);
        }
    }

    @OnClick(R.id.btnActionDialogSecondaryAction)
    void onSecondaryAction(View view){
        if(secondaryAction.getOnClickHandler() != null){
            secondaryAction.getOnClickHandler().onClick(this, view);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The back button can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before onCreateDialog builds the dialog, for the
        // theme to apply to it.
        setStyle(STYLE_NORMAL, R.style.AppTheme_ActionDialog);
    }

    private  View _view = null;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _view = inflater.inflate(R.layout.dialog_action_with_otp, container, false);
        if(_view != null) {
            ButterKnife.bind(this, _view);

            tvActionDialogTitle.setText(title);
            tvActionDialogMessage.setText(message);
            // Each optional button is visible only when its action exists, and takes its label
            // from that action.
            if (getPrimaryAction() != null) {
                btnActionDialogPrimaryAction.setVisibility(View.VISIBLE);
                btnActionDialogPrimaryAction.setText(getPrimaryAction().getLabel());
            } else {
                btnActionDialogPrimaryAction.setVisibility(View.GONE);
            }

            if(mShowDismiss) {
                btnActionDialogDismiss.setVisibility(View.VISIBLE);
            } else {
                btnActionDialogDismiss.setVisibility(View.GONE);
            }

            if (getSecondaryAction() != null) {
                btnActionDialogSecondaryAction.setVisibility(View.VISIBLE);
                btnActionDialogSecondaryAction.setText(getSecondaryAction().getLabel());
            } else {
                btnActionDialogSecondaryAction.setVisibility(View.GONE);
            }

            // The watcher is attached to the PIN field only if it was set before this view was
            // created.
            if(mListener != null){
                vOTP.addTextChangedListener(mListener);
            }
        }

        return _view;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDismissAction(ActionDialogButton dismiss){
        this.dismiss = dismiss;
    }

    public void setPrimaryAction(ActionDialogButton action) {
        this.action = action;
    }

    public ActionDialogButton getPrimaryAction() {
        return action;
    }

    public ActionDialogButton getSecondaryAction() { return secondaryAction; }

    public void setSecondaryAction(ActionDialogButton secondaryAction) {
        this.secondaryAction = secondaryAction;
    }

    public void show(FragmentActivity activity){
        Log.d(TAG, "Context: " + activity + " isFinishing: " + (activity != null && activity.isFinishing()));
        // Does nothing if the dialog is already showing, if the activity is null or finishing, or
        // if the fragment manager has saved its state. Committing the show transaction after state
        // is saved would throw.
        if(!mShowing && activity != null && !activity.isFinishing()){
            FragmentManager fm = activity.getSupportFragmentManager();
            if(!activity.isFinishing() && !fm.isStateSaved()) {
                Log.d(TAG, " State Saved: " + fm.isStateSaved());

                show(fm, TAG);

                mShowing = true;
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing the flag lets this same instance be shown again after it stops.
        mShowing = false;
    }

    public void hideDismiss(){
        // Once the views exist, the button is hidden directly. Before that, the flag makes
        // onCreateView hide it.
        if(btnActionDialogDismiss != null) {
            btnActionDialogDismiss.setVisibility(View.GONE);
        } else {
            mShowDismiss = false;
        }

    }

    private void setShowDismiss(boolean showDismiss) {
        mShowDismiss = showDismiss;
    }

    public void setListener(TextWatcher l ) {
            mListener = l;
    }

    /**
     * Returns null until onCreateView has bound the views.
     */
    public PinEntryView getInput() {
        return vOTP;
    }

    public static class Builder {
        /**
         * Every Builder method configures this one instance, and create returns it as is, so two
         * create calls give the same dialog.
         */
        private OTPDialog mInstance = new OTPDialog();

        public Builder() {

        }

        public Builder setTitle(String title) {
            mInstance.setTitle(title);

            return this;
        }

        public Builder setPrimaryAction(ActionDialogButton primaryAction) {
            mInstance.setPrimaryAction(primaryAction);

            return this;
        }

        public Builder setSecondaryAction(ActionDialogButton secondaryAction) {
            mInstance.setSecondaryAction(secondaryAction);

            return this;
        }

        public Builder setDismissAction(ActionDialogButton dismiss) {
            mInstance.setDismissAction(dismiss);

            return this;
        }

        public Builder setMessage(String message) {
            mInstance.setMessage(message);

            return this;
        }

        /**
         * Goes through the private setter, so the dismiss button starts out hidden.
         */
        public Builder hideDimiss() {
            mInstance.setShowDismiss(false);

            return this;
        }

        public Builder setListener(TextWatcher l) {
            mInstance.setListener(l);

            return this;
        }

        public OTPDialog create(){
            return mInstance;
        }
    }
}
