/*
 * Stand-in for Play Core's ReviewManager (com.google.android.play:core): in-app reviews go through
 * the Play Store app, which this host lacks. requestReviewFlow succeeds with a ReviewInfo and
 * launchReviewFlow completes at once without showing anything (the real flow may also show
 * nothing, so callers go on either way).
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public final class ReviewManager {
    private static final String TAG = "ReviewManager";

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d(TAG, "review flow launched (no Play Store here; nothing is shown)");
        return Task.forResult(null);
    }
}
