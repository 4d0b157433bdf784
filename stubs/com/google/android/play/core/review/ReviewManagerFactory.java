/*
 * Stand-in for Play Core's ReviewManagerFactory (com.google.android.play:core): in-app reviews go
 * through the Play Store app, which this host lacks. Hands out the ReviewManager stand-in.
 */
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
