/*
 * Stand-in for Google Play services' tasks OnSuccessListener (play-services-tasks): the Play
 * services libraries are not available here. Called with a task's result once it succeeds.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
