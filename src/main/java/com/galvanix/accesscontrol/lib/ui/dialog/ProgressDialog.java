/*
 * Shows a non-cancelable progress dialog for an activity held only through a weak reference. Each
 * public call that touches views goes through runOnMain, which runs it at once on the main thread
 * and otherwise posts it there, so calls made from one thread keep their order. show builds the
 * dialog on first use and reuses it afterwards. bindText copies the stored title and message onto
 * it, so text set before show appears once the dialog exists.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.lang.ref.WeakReference;

/**
 * A small blocking "please wait" dialog: a title, a spinner and a message. Every call may come
 * from any thread (e.g. an Rx doFinally); the work is done on the main thread, and nothing is
 * shown or touched once the activity is finishing.
 */
public class ProgressDialog {

    private final WeakReference<Activity> mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AlertDialog mDialog;
    private TextView tvTitle;
    private TextView tvMessage;

    private String mTitle = "";
    private String mMessage = "";

    public ProgressDialog(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void setTitle(String title) {
        // Null becomes empty so bindText can test isEmpty; an empty title hides the title view.
        mTitle = (title == null) ? "" : title;
        runOnMain(this::bindText);
    }

    public void setMessage(String message) {
        mMessage = (message == null) ? "" : message;
        runOnMain(this::bindText);
    }

    public void show() {
        runOnMain(() -> {
            Activity activity = mActivity.get();
            if (activity == null || activity.isFinishing())
                return;

            try {
                // Built once and kept, so a second show on the same instance only rebinds the text
                // and shows the existing dialog again.
                if (mDialog == null) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
                    tvTitle = view.findViewById(R.id.tvProgressDialogTitle);
                    tvMessage = view.findViewById(R.id.tvProgressDialogMessage);
                    mDialog = new AlertDialog.Builder(activity)
                            .setView(view)
                            .setCancelable(false)
                            .create();
                }
                bindText();
                if (!mDialog.isShowing())
                    mDialog.show();
            } catch (Exception e) {
                // Failures while inflating or showing are recorded rather than thrown to the
                // caller.
                Crashlytics.getInstance().recordException(e);
            }
        });
    }

    public void dismiss() {
        runOnMain(() -> {
            try {
                Activity activity = mActivity.get();
                // A dialog whose window is already gone with its activity must not be dismissed.
                if (mDialog != null && mDialog.isShowing() && activity != null && !activity.isDestroyed())
                    mDialog.dismiss();
            } catch (Exception e) {
                Crashlytics.getInstance().recordException(e);
            }
        });
    }

    public boolean isShowing() {
        // Reads the dialog directly on the caller's thread, so a show posted from another thread
        // that has not yet run still gives false.
        return mDialog != null && mDialog.isShowing();
    }

    private void bindText() {
        // Before the first show both views are null, and only the stored strings change.
        if (tvTitle != null) {
            tvTitle.setText(mTitle);
            tvTitle.setVisibility(mTitle.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (tvMessage != null)
            tvMessage.setText(mMessage);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            mMainHandler.post(runnable);
    }
}
