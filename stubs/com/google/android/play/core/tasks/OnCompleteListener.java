/*
 * Stand-in for Play Core's tasks OnCompleteListener (com.google.android.play:core): Play Core talks
 * to the Play Store app, which this host lacks. Called once a task is done, whether it succeeded.
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
