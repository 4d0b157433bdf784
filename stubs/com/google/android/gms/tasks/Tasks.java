/*
 * Stand-in for Google Play services' Tasks (play-services-tasks): the Play services libraries are
 * not available here. Makes the completed tasks that the other stand-ins hand back.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
