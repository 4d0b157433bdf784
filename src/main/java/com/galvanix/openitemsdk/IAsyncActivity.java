package com.galvanix.openitemsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.galvanix.openitemsdk.helpers.APIHelper;

import java.lang.ref.WeakReference;

/**
 * A screen that background work (Realm loaders, server calls) reports to: the progress dialog it
 * shows, the views and context to use, and whether it is still alive.
 */
public interface IAsyncActivity {

    WeakReference<View> getWeakContentView();

    View getContentView();

    ProgressDialog getDialog();

    void setDialog(ProgressDialog value);

    APIHelper getApi();

    Context getContext();

    /**
     * May be called from a background thread.
     */
    void updateDialogWithMessage(String message);

    /**
     * Work whose screen is finishing is dropped.
     */
    boolean isFinishing();
}
