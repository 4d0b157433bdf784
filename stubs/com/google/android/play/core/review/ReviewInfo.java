/*
 * Stand-in for Play Core's ReviewInfo (com.google.android.play:core): in-app reviews go through
 * the Play Store app, which this host lacks. A token passed from requestReviewFlow to
 * launchReviewFlow; it carries nothing.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
