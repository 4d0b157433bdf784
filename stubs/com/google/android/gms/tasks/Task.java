/*
 * Stand-in for Google Play services' Task (play-services-tasks): the Play services libraries are
 * not available here. The stand-ins beside it do their work at once, so a Task is always already
 * complete, either with a result or with an exception (see Tasks). Listeners run on the main
 * looper, after the current message, as the real ones do.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    /**
     * Runs the listener on the main looper if the task succeeded. The listener is dropped when the
     * activity is finished or destroyed by then, as an activity-scoped listener is.
     */
    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        if (mException == null) {
            MAIN.post(() -> {
                if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                    return;
                }
                listener.onSuccess(mResult);
            });
        }
        return this;
    }
}
