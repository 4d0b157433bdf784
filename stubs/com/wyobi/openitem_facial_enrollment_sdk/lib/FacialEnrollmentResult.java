/*
 * Stand-in for the vendor's facial-enrollment result (in-house SDK, not served). Either an image
 * URI of the enrolled face or the error that stopped enrollment.
 */
package com.wyobi.openitem_facial_enrollment_sdk.lib;

import android.net.Uri;

public final class FacialEnrollmentResult {
    private final Uri mUri;
    private final Exception mError;

    public FacialEnrollmentResult(Uri uri, Exception error) {
        mUri = uri;
        mError = error;
    }

    public Uri getUri() {
        return mUri;
    }

    /** Null when enrollment succeeded. */
    public Exception getError() {
        return mError;
    }
}
