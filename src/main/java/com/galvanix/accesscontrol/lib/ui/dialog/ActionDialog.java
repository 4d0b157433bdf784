package com.galvanix.accesscontrol.lib.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galvanix.accesscontrol.R;

import java.lang.ref.WeakReference;

/**
 * Dialog with an optional picture, a title, a message or a list of choices, up to two action
 * buttons and a close button. Built with ActionDialog.Builder and shown with show(); the button
 * handlers decide themselves whether the dialog closes.
 */
public class ActionDialog extends DialogFragment {

    private static final String TAG = "ActionDialog";

    /**
     * Told which entry of the list was picked; the dialog closes afterwards.
     */
    public interface OnItemClickListener {
        void onItemClick(DialogFragment dialog, AdapterView<?> parent, int position, long id);
    }

    private String title = "";
    private String message = "";
    private int drawableRes = 0;
    private boolean mDrawableAbove = false;

    private ActionDialogButton action;
    private ActionDialogButton secondaryAction;

    private ListAdapter adapter;
    private OnItemClickListener itemClickListener;

    private boolean mShowDismiss = true;
    private boolean mDismissOnOutsideClick = false;
    /**
     * False for an instance the framework recreated from saved state; it has lost its
     * handlers, so it closes itself instead of showing dead buttons.
     */
    private boolean mConfigured = false;
    private boolean mShowing = false;

    private WeakReference<FragmentActivity> mActivity = new WeakReference<>(null);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_ActionDialog);
        if (!mConfigured)
            dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(mDismissOnOutsideClick);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_action, container, false);

        ImageView ivDrawable = view.findViewById(R.id.ivActionDialogDrawable);
        TextView tvTitle = view.findViewById(R.id.tvActionDialogTitle);
        TextView tvMessage = view.findViewById(R.id.tvActionDialogMessage);
        ListView lvItems = view.findViewById(R.id.lvActionDialogItems);
        TextView btnPrimary = view.findViewById(R.id.btnActionDialogPrimaryAction);
        TextView btnSecondary = view.findViewById(R.id.btnActionDialogSecondaryAction);
        ImageButton btnDismiss = view.findViewById(R.id.btnActionDialogCancel);

        if (drawableRes != 0) {
            ivDrawable.setImageResource(drawableRes);
            ivDrawable.setVisibility(View.VISIBLE);
            if (mDrawableAbove) {
                // The picture moves above the title, at the dialog's full width.
                ((ViewGroup) ivDrawable.getParent()).removeView(ivDrawable);
                ivDrawable.setAdjustViewBounds(true);
                ((ViewGroup) view).addView(ivDrawable, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            ivDrawable.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);
        tvMessage.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);

        if (adapter != null) {
            lvItems.setAdapter(adapter);
            lvItems.setVisibility(View.VISIBLE);
            lvItems.setOnItemClickListener((parent, itemView, position, id) -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(this, parent, position, id);
                dismissAllowingStateLoss();
            });
        } else {
            lvItems.setVisibility(View.GONE);
        }

        bindButton(btnPrimary, action);
        bindButton(btnSecondary, secondaryAction);

        btnDismiss.setVisibility(mShowDismiss ? View.VISIBLE : View.GONE);
        btnDismiss.setOnClickListener(v -> dismissAllowingStateLoss());

        return view;
    }

    private void bindButton(TextView button, ActionDialogButton dialogButton) {
        if (dialogButton == null) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);
        button.setText(dialogButton.getLabel());
        button.setOnClickListener(v -> {
            if (dialogButton.getOnClickHandler() != null)
                dialogButton.getOnClickHandler().onClick(this, v);
        });
    }

    /**
     * Shows the dialog on the activity it was built for. Does nothing when it is already showing,
     * when the activity is gone or finishing, or once the activity has saved its state. May be
     * called from any thread.
     */
    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return;
        }

        FragmentActivity activity = mActivity.get();
        if (mShowing || activity == null || activity.isFinishing())
            return;

        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.isStateSaved()) {
            Log.d(TAG, "State saved; dialog not shown: " + title);
            return;
        }

        show(fm, TAG);
        mShowing = true;
    }

    @Override
    public void onDismiss(@NonNull android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        mShowing = false;
    }

    /**
     * Configures one ActionDialog; create() returns it.
     */
    public static class Builder {
        private final ActionDialog mInstance = new ActionDialog();

        public Builder(FragmentActivity activity) {
            mInstance.mActivity = new WeakReference<>(activity);
        }

        public Builder setTitle(String title) {
            mInstance.title = (title == null) ? "" : title;
            return this;
        }

        public Builder setMessage(String message) {
            mInstance.message = (message == null) ? "" : message;
            return this;
        }

        /**
         * A drawable resource shown beside the title, e.g. R.drawable.error.
         */
        public Builder setDrawable(int drawableRes) {
            mInstance.drawableRes = drawableRes;
            return this;
        }

        /**
         * Shows the drawable large, above the title, instead of beside it (e.g. an instructions picture).
         */
        public Builder useAlternateDrawableLayout(boolean above) {
            mInstance.mDrawableAbove = above;
            return this;
        }

        /**
         * Hides the close button, so only the actions (or back) close the dialog.
         */
        public Builder hideDimiss() {
            mInstance.mShowDismiss = false;
            return this;
        }

        public Builder setAllowDimissOnOutsideClick(boolean allow) {
            mInstance.mDismissOnOutsideClick = allow;
            return this;
        }

        public Builder setPrimaryAction(ActionDialogButton action) {
            mInstance.action = action;
            return this;
        }

        public Builder setSecondaryAction(ActionDialogButton action) {
            mInstance.secondaryAction = action;
            return this;
        }

        /**
         * Shows the adapter's entries as a list of choices.
         */
        public Builder setAdapter(ListAdapter adapter, OnItemClickListener listener) {
            mInstance.adapter = adapter;
            mInstance.itemClickListener = listener;
            return this;
        }

        public ActionDialog create() {
            mInstance.mConfigured = true;
            return mInstance;
        }
    }
}
