package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galvanix.openitemsdk.R;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Alert, list and input dialogs and the connection banner. Dialogs are shown on the main thread
 * and only while the activity behind the context is alive; for a finishing or destroyed activity,
 * or a context that is no activity, nothing is shown.
 */
public class DialogHelper {
    private static final String TAG = DialogHelper.class.getSimpleName();

    /** A DialogButton made without a slot goes to the slot its position gives it. */
    private static final int WHICH_BY_POSITION = 0;

    private static final int[] SLOTS_BY_POSITION = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    private static final int COLOR_DISCONNECTED = 0xFFC62828;
    private static final int COLOR_CONNECTED = 0xFF2E7D32;

    private static WeakReference<Snackbar> disconnectedBanner = new WeakReference<>(null);

    /**
     * A dialog button: its label, its click handler and, optionally, its slot
     * (DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL). The dialog is closed
     * after the handler runs.
     */
    public static class DialogButton {
        private final int which;
        private final String text;
        private final DialogInterface.OnClickListener onClickListener;

        public DialogButton(String text, DialogInterface.OnClickListener onClickListener) {
            this(WHICH_BY_POSITION, text, onClickListener);
        }

        public DialogButton(int which, String text, DialogInterface.OnClickListener onClickListener) {
            this.which = which;
            this.text = text;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * A row of showListDialog: the title is shown, the item is handed to the listener.
     */
    public interface ListDialogItem {
        String getTitle();

        String getItem();
    }

    public interface ListDialogListener {
        void onItemSelected(DialogInterface dialog, int which, String item);
    }

    public interface NumberEnteredListener {
        void numberEntered(String phoneNumber);

        void cancel();
    }

    /**
     * A message with an OK button.
     */
    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, null, message);
    }

    /**
     * A title and message with an OK button; back or a tap outside also closes it.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        show(context, title, message, true, new DialogButton(DialogInterface.BUTTON_POSITIVE, okText(context), null));
    }

    /**
     * A title and message whose OK button runs the listener. It can only be left through OK.
     */
    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onOkListener) {
        show(context, title, message, false, new DialogButton(DialogInterface.BUTTON_POSITIVE, okText(context), onOkListener));
    }

    public static void showAlertDialog(WeakReference<Context> context, String title, String message, DialogInterface.OnClickListener onOkListener) {
        showAlertDialog(context != null ? context.get() : null, title, message, onOkListener);
    }

    /**
     * A title and message with one button in the positive slot (unless it names another).
     */
    public static void showAlertDialog(Context context, DialogButton button, String title, String message) {
        show(context, title, message, true, button);
    }

    /**
     * Two buttons: the first goes to the positive slot and the second to the negative one unless
     * they name their slots. It can only be left through a button.
     */
    public static void showAlertDialog(Context context, String title, String message, DialogButton first, DialogButton second) {
        showAlertDialog(context, title, message, first, second, false);
    }

    public static void showAlertDialog(Context context, String title, String message, DialogButton first, DialogButton second, boolean cancelable) {
        show(context, title, message, cancelable, first, second);
    }

    /**
     * A closing error dialog: the auth flow's last word when neither fingerprint nor keyguard
     * could be used. It has an OK button only.
     */
    public static void showFinalizerErrorDialog(Fragment fragment, int titleResId, int messageResId) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        showFinalizerErrorDialog(fragment.getActivity(), titleResId, messageResId);
    }

    public static void showFinalizerErrorDialog(Activity activity, int titleResId, int messageResId) {
        if (isFinishing(activity)) {
            return;
        }
        show(activity, activity.getString(titleResId), activity.getString(messageResId), false,
                new DialogButton(DialogInterface.BUTTON_POSITIVE, okText(activity), null));
    }

    /**
     * A list to pick one row from; the picked row's item goes to the listener and the dialog
     * closes. The layout is a row layout whose root is a TextView, such as
     * android.R.layout.simple_list_item_1.
     */
    public static void showListDialog(final String title, final List<? extends ListDialogItem> items, final int layoutResId,
                                      final Context context, final ListDialogListener listener) {
        final Activity activity = findActivity(context);
        if (isFinishing(activity) || items == null) {
            return;
        }
        runOnMainThread(() -> {
            if (isFinishing(activity)) {
                return;
            }
            try {
                List<String> titles = new ArrayList<>();
                for (ListDialogItem item : items) {
                    titles.add(item != null ? item.getTitle() : "");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (!StringHelper.isNullOrEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setAdapter(new ArrayAdapter<>(context, layoutResId, titles), (dialog, which) -> {
                    ListDialogItem picked = items.get(which);
                    if (listener != null) {
                        listener.onItemSelected(dialog, which, picked != null ? picked.getItem() : null);
                    }
                    dismissQuietly(dialog);
                });
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissQuietly(dialog));
                builder.show();
            } catch (Exception e) {
                Logger.e(TAG, "showListDialog", e, true);
            }
        });
    }

    /**
     * Asks for a phone number. OK with a number calls numberEntered with the trimmed text; Cancel,
     * back, or OK with nothing typed calls cancel.
     */
    public static void showEnterMobileNumberDialog(final Context context, final String title, final NumberEnteredListener listener) {
        final Activity activity = findActivity(context);
        if (isFinishing(activity)) {
            return;
        }
        runOnMainThread(() -> {
            if (isFinishing(activity)) {
                return;
            }
            try {
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                input.setSingleLine(true);
                input.setHint(R.string.sdk_enter_mobile_number_hint);
                FrameLayout container = new FrameLayout(context);
                int padding = UIHelper.dpToPx(20);
                container.setPadding(padding, UIHelper.dpToPx(8), padding, 0);
                container.addView(input);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (!StringHelper.isNullOrEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setView(container);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String number = input.getText() != null ? input.getText().toString().trim() : "";
                    dismissQuietly(dialog);
                    if (listener == null) {
                        return;
                    }
                    if (number.isEmpty()) {
                        listener.cancel();
                    } else {
                        listener.numberEntered(number);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dismissQuietly(dialog);
                    if (listener != null) {
                        listener.cancel();
                    }
                });
                builder.setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.cancel();
                    }
                });
                builder.show();
            } catch (Exception e) {
                Logger.e(TAG, "showEnterMobileNumberDialog", e, true);
            }
        });
    }

    /**
     * A red banner on the view's screen that stays until the connection is back
     * (showInternetConnected) or it is swiped away.
     */
    public static void showInternetDisconnected(final WeakReference<View> view) {
        final View target = view != null ? view.get() : null;
        if (target == null || isFinishing(findActivity(target.getContext()))) {
            return;
        }
        runOnMainThread(() -> {
            try {
                Snackbar banner = disconnectedBanner.get();
                if (banner != null && banner.isShownOrQueued()) {
                    return;
                }
                banner = Snackbar.make(target, R.string.sdk_internet_disconnected, Snackbar.LENGTH_INDEFINITE);
                banner.getView().setBackgroundColor(COLOR_DISCONNECTED);
                banner.setTextColor(Color.WHITE);
                banner.show();
                disconnectedBanner = new WeakReference<>(banner);
            } catch (Exception e) {
                Logger.e(TAG, "showInternetDisconnected", e);
            }
        });
    }

    /**
     * Takes the disconnected banner away and shows a short green one.
     */
    public static void showInternetConnected(final WeakReference<View> view) {
        final View target = view != null ? view.get() : null;
        runOnMainThread(() -> {
            try {
                Snackbar banner = disconnectedBanner.get();
                boolean wasDisconnected = banner != null && banner.isShownOrQueued();
                if (banner != null) {
                    banner.dismiss();
                    disconnectedBanner = new WeakReference<>(null);
                }
                if (!wasDisconnected || target == null || isFinishing(findActivity(target.getContext()))) {
                    return;
                }
                Snackbar connected = Snackbar.make(target, R.string.sdk_internet_connected, Snackbar.LENGTH_SHORT);
                connected.getView().setBackgroundColor(COLOR_CONNECTED);
                connected.setTextColor(Color.WHITE);
                connected.show();
            } catch (Exception e) {
                Logger.e(TAG, "showInternetConnected", e);
            }
        });
    }

    private static void show(final Context context, final String title, final String message, final boolean cancelable,
                             final DialogButton... buttons) {
        final Activity activity = findActivity(context);
        if (activity == null) {
            Logger.w(TAG, "No activity to show the dialog on: " + message);
            return;
        }
        if (isFinishing(activity)) {
            return;
        }
        runOnMainThread(() -> {
            if (isFinishing(activity)) {
                return;
            }
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (!StringHelper.isNullOrEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                builder.setCancelable(cancelable);
                for (int position = 0; position < buttons.length; position++) {
                    DialogButton button = buttons[position];
                    if (button == null) {
                        continue;
                    }
                    int which = button.which != WHICH_BY_POSITION ? button.which : SLOTS_BY_POSITION[Math.min(position, 2)];
                    final DialogInterface.OnClickListener onClick = button.onClickListener;
                    DialogInterface.OnClickListener handler = (dialog, w) -> {
                        if (onClick != null) {
                            onClick.onClick(dialog, w);
                        }
                        dismissQuietly(dialog);
                    };
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        builder.setNegativeButton(button.text, handler);
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        builder.setNeutralButton(button.text, handler);
                    } else {
                        builder.setPositiveButton(button.text, handler);
                    }
                }
                builder.show();
            } catch (Exception e) {
                Logger.e(TAG, "showAlertDialog", e, true);
            }
        });
    }

    private static String okText(Context context) {
        return context != null ? context.getString(android.R.string.ok) : "OK";
    }

    private static void dismissQuietly(DialogInterface dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
            // already gone with its window
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return null;
    }

    private static boolean isFinishing(Activity activity) {
        return UIHelper.isFinishingOrNull(activity);
    }
}
