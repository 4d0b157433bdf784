/*
 * Stand-in for the vendor's facial-enrollment SDK (in-house, not served; it makes a face template
 * with the camera and its own face-detection models). Enrollment is never done here: the camera
 * path tells the user and starts nothing, the gallery path gives a result carrying an error, and
 * an activity result holds no image.
 */
package com.wyobi.openitem_facial_enrollment_sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.wyobi.openitem_facial_enrollment_sdk.lib.FacialEnrollmentResult;

import io.reactivex.rxjava3.core.Single;

public final class OpenItemFacialEnrollmentSDK {
    private static final String TAG = "FacialEnrollmentSDK";
    private static final String UNAVAILABLE = "Facial enrollment is not available on this device.";

    private OpenItemFacialEnrollmentSDK() {
    }

    /** What the camera enrollment screen hands back; here it never holds an image. */
    public static final class ActivityResult {
        private final Uri mImageUri;

        ActivityResult(Uri imageUri) {
            mImageUri = imageUri;
        }

        public Uri getImageURI() {
            return mImageUri;
        }
    }

    /** Camera enrollment: nothing is started; the user is told it is unavailable. */
    public static void Enroll(Fragment fragment) {
        Log.w(TAG, UNAVAILABLE);
        Context context = fragment.getContext();
        if (context != null) Toast.makeText(context, UNAVAILABLE, Toast.LENGTH_LONG).show();
    }

    /** Enrollment from a picked image: a result with an error and no URI. */
    public static Single<FacialEnrollmentResult> Enroll(Context context, Uri image) {
        return Single.just(new FacialEnrollmentResult(null, new Exception(UNAVAILABLE)));
    }

    /** The result of the camera screen; no image, since enrollment is not done. */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(null);
    }
}
