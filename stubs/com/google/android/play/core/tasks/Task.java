/*
 * Stand-in for Play Core's Task (com.google.android.play:core): Play Core talks to the Play Store
 * app, which this host lacks. The review stand-in finishes at once, so a Task is always complete,
 * with a result or an exception. Completion listeners run on the main looper, after the current
 * message, as the real ones do.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<ResultT> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ResultT mResult;
    private final Exception mException;

    private Task(ResultT result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result, null);
    }

    public static <ResultT> Task<ResultT> forException(Exception e) {
        return new Task<>(null, e);
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /** The result; throws the task's failure, wrapped, when it did not succeed. */
    public ResultT getResult() {
        if (mException != null) throw new IllegalStateException("task failed", mException);
        return mResult;
    }
}
