/*
 * Shows a notification dialog built from values set before it is displayed. setContent and
 * setActions store a title, a message, a picture resource and three optional buttons in fields,
 * and onCreateView copies them onto the bound views once. The views read these fields only when
 * they are created, so both setters must run before the dialog is shown; later calls do not change
 * a visible dialog. Dismiss closes the dialog directly, while the three action methods only run
 * the matching button's handler and leave closing to it.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galvanix.accesscontrol.R;

import butterknife.ButterKnife;

/**
 * Notification dialog: title, message, a picture in its frame, a dismiss button and up to three
 * actions (an action left null is hidden). Its views are wired by NotificationDialog_ViewBinding.
 */
public class NotificationDialog extends DialogFragment {

    TextView tvActionDialogTitle;
    TextView tvActionDialogMessage;
    TextView btnActionDialogDismiss;
    TextView btnActionDialogPrimaryAction;
    TextView btnActionDialogSecondaryAction;
    TextView btnActionDialogTertiaryAction;
    ImageView ivDrawable;
    ImageView ivContainer;

    private String title = "";
    private String message = "";
    /**
     * Resource id of the picture; 0 means none, which also hides the whole picture frame.
     */
    private int drawable;
    /**
     * Slot 0 is the primary, 1 the secondary and 2 the tertiary action, matching the index each
     * click method passes to run.
     */
    private final ActionDialogButton[] actions = new ActionDialogButton[3];

    public NotificationDialog setContent(String title, String message, int drawable) {
        this.title = title;
        this.message = message;
        this.drawable = drawable;
        return this;
    }

    public NotificationDialog setActions(ActionDialogButton primary, ActionDialogButton secondary, ActionDialogButton tertiary) {
        actions[0] = primary;
        actions[1] = secondary;
        actions[2] = tertiary;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_ActionDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notification, container, false);
        ButterKnife.bind(this, view);
        tvActionDialogTitle.setText(title);
        tvActionDialogMessage.setText(message);
        if (drawable != 0) ivDrawable.setImageResource(drawable);
        ivContainer.setVisibility(drawable != 0 ? View.VISIBLE : View.GONE);
        TextView[] buttons = {btnActionDialogPrimaryAction, btnActionDialogSecondaryAction, btnActionDialogTertiaryAction};
        // Button i shows actions[i]; for setActions(a, null, null) only the primary button stays
        // visible, labelled with a's label.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(actions[i] != null ? View.VISIBLE : View.GONE);
            if (actions[i] != null) buttons[i].setText(actions[i].getLabel());
        }
        return view;
    }

    void onCancel(View view) {
        dismiss();
    }

    void onAction(View view) {
        run(0, view);
    }

    void onSecondaryAction(View view) {
        run(1, view);
    }

    void onTertiaryAction(View view) {
        run(2, view);
    }

    /**
     * A null action or a null handler makes the click do nothing, so the dialog stays open.
     */
    private void run(int index, View view) {
        if (actions[index] != null && actions[index].getOnClickHandler() != null) {
            actions[index].getOnClickHandler().onClick(this, view);
        }
    }
}
