/*
 * Authenticates the user either with a fingerprint prompt built on Goldfinger or with the system
 * screen-lock credential confirmation, in parallel versions for an Activity host and a Fragment
 * host. The Activity entry point tries fingerprint first, while the Fragment entry point prefers
 * the keyguard when the device is secured. Fingerprint results reach AuthenticationCallbacks and
 * store the returned value as the mobile app passcode in the OpenItemData singleton. Keyguard
 * confirmation results come back through the host's onActivityResult instead. It also provides
 * SHA-256 hashing and upper-case hex formatting helpers.
 */
package com.galvanix.openitemsdk.helpers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.infinum.goldfinger.Goldfinger;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>This class handles the OpenItem app auth flow.</p>
 */
public class AuthHelper {
    /**
     * Tag that labels the exceptions getHash records with Crashlytics.
     */
    private static final String TAG = AuthHelper.class.getSimpleName();
    public static final int REQUEST_CODE_AUTH_SECURITY_SETTINGS = 251;
    /**
     * Passed to startActivityForResult for credential confirmation; the host must match it in
     * onActivityResult, because that path never calls the listener.
     */
    public static final int REQUEST_CODE_AUTH_KEYGUARD = 252;

    /**
     * onAuthenticationComplete(false) covers both a cancelled fingerprint dialog and a device with
     * no screen lock.
     */
    public interface AuthenticationCallbacks {
        void onAuthenticationComplete(boolean success);
        void onAuthenticationError(Exception ex);
    }

    /**
     * Launches the authentication process; first looks for fingerprint, then falls back to keyguard. Will
     * throw an error if fingerprints are not enrolled and device does not support keyguard.
     */
    public static void launchAuthenticationProcess(final AppCompatActivity hostActivity, final AuthHelper.AuthenticationCallbacks listener) throws Exception {
        // On API 23 and up this always goes to fingerprint, which itself falls back to the
        // keyguard; on API 21–22 it goes straight to the keyguard; below API 21 it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            launchFingerprintAuthenticationProcess(hostActivity, listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            launchKeyguardAuthenticationProcess(hostActivity, listener);
        } else {
            throw new Exception("Device does not support authentication via fingerprint or keyguard.");
        }
    }

    /**
     * Launches the authentication process; uses keyguard if the device is secured, otherwise falls back
     * to fingerprint. Will throw an error if the device supports neither.
     */
    public static void launchAuthenticationProcess(final Fragment fragment, final AuthHelper.AuthenticationCallbacks listener) throws Exception {
        if (fragment != null && fragment.getContext() != null) {
            KeyguardManager keyguard = (KeyguardManager) fragment.getContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);

            // isDeviceSecure needs API 23, so on API 21–22 the keyguard is used whether or not a
            // lock is set. For example, an API 23 device with no lock skips to fingerprint, and an
            // API 21 device always gets the keyguard.
            if (keyguard != null
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || keyguard.isDeviceSecure())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                launchKeyguardAuthenticationProcess(fragment, listener);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                launchFingerprintAuthenticationProcess(fragment, listener);
            } else {
                throw new Exception("Device does not support authentication via fingerprint or keyguard.");
            }
        } else {
            // Thrown when the fragment is null or not attached to a context.
            throw new Exception("NullContextException");
        }
    }

    private static void launchFingerprintAuthenticationProcess(final Fragment fragment, final AuthHelper.AuthenticationCallbacks listener) throws Exception {
        // A new Goldfinger instance is built per call, and the dialog callbacks below close over
        // it so they can cancel it.
        final Goldfinger goldfinger = new Goldfinger.Builder(fragment.getContext()).build();

        // Without fingerprint hardware or an enrolled finger, the keyguard path takes over and
        // this method returns before any dialog is built.
        if (!goldfinger.hasFingerprintHardware()) {
            launchKeyguardAuthenticationProcess(fragment, listener);
            return;
        }

        if (!goldfinger.hasEnrolledFingerprint()) {
            launchKeyguardAuthenticationProcess(fragment, listener);
            return;
        }

        // Returns without notifying the listener when the host activity is gone or finishing,
        // since a dialog cannot be shown there.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;

        // Inflated with a null parent because the AlertDialog supplies the container; the
        // annotation silences the lint warning about that.
        @SuppressLint("InflateParams") View dialogView =
                fragment.getLayoutInflater()
                        .inflate(R.layout.dialog_fingerprint_auth, null);

        final ImageView iv = dialogView.findViewById(R.id.icon);
        final TextView tv = dialogView.findViewById(R.id.text);

        // Back and outside taps are disabled, so the Cancel button is the only way to cancel.
        // Cancelling stops the reader and reports false.
        final Dialog authDialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(fragment.getString(R.string.dialog_fingerprint_title))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel()).setCancelable(false)
                .setOnCancelListener(dialogInterface -> {
                    goldfinger.cancel();

                    if (listener != null) listener.onAuthenticationComplete(false);
                })
                .setView(dialogView).create();

        // A one-element array lets the anonymous callback increment a counter that the lambda
        // rules require to be effectively final.
        final int[] attempts = {0};
        goldfinger.authenticate(new Goldfinger.Callback() {
            @Override
            public void onSuccess(String value) {
                // The passcode is stored before the listener runs, so the listener can already
                // read it from OpenItemData.
                goldfinger.cancel();

                OpenItemData.getInstance().setMobileAppPasscode(value);
                if (listener != null) listener.onAuthenticationComplete(true);
                authDialog.dismiss();
            }
            @Override
            public void onError(co.infinum.goldfinger.Error error) {
                // On the third error the dialog closes, the reader stops, and the keyguard is
                // launched. If launching throws, an error dialog is shown instead. The red
                // feedback below still runs on that third error.
                if (++attempts[0] == 3) {
                    authDialog.dismiss();
                    goldfinger.cancel();

                    try {
                        launchKeyguardAuthenticationProcess(fragment, listener);
                    } catch (Exception e) {
                        DialogHelper.showFinalizerErrorDialog(fragment, R.string.dialog_auth_error_title, R.string.dialog_auth_error_message);
                    }
                }

                iv.setColorFilter(Color.RED);
                tv.setText(fragment.getString(R.string.dialog_fingerprint_failed));

                // After one second the icon and text return to their idle state; new Handler()
                // posts to the calling thread's looper.
                new Handler().postDelayed(() -> {
                    iv.setColorFilter(null);
                    tv.setText(fragment.getString(R.string.dialog_fingerprint_idle));
                }, 1000);
            }
        });

        authDialog.show();
    }

    private static void launchKeyguardAuthenticationProcess(final Fragment fragment, final AuthHelper.AuthenticationCallbacks callbacks) throws Exception {
        // Returns silently when the fragment is detached, without calling the listener.
        if (fragment.getActivity() == null || fragment.getContext() == null) return;
        KeyguardManager keyguardManager = (KeyguardManager) fragment.getActivity()
                .getSystemService(Context.KEYGUARD_SERVICE);

        if (keyguardManager != null) {
            // With no lock set, the passcode becomes "NoAuth", the listener gets false, and a
            // dialog offers to open security settings.
            if (!keyguardManager.isKeyguardSecure()) {
                OpenItemData.getInstance().setMobileAppPasscode("NoAuth");
                if (callbacks != null) callbacks.onAuthenticationComplete(false);
                DialogHelper.showAlertDialog(fragment.getContext(), new DialogHelper.DialogButton("Ok",
                        (dialog, which) -> fragment.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS))), "Device Insecure", "Please set a PIN on your device.");
            } else {
                // Shows the system credential screen; the outcome arrives in the fragment's
                // onActivityResult with REQUEST_CODE_AUTH_KEYGUARD.
                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(fragment.getString(R.string.keyguard_auth_title), fragment.getString(R.string.keyguard_auth_message));
                fragment.startActivityForResult(intent, REQUEST_CODE_AUTH_KEYGUARD);
            }
        } else {
            throw new Exception("Could not instantiate the keyguard service.");
        }
    }

    /**
     * Same flow as the Fragment version, but with no finishing check before the dialog is shown.
     */
    private static void launchFingerprintAuthenticationProcess(final AppCompatActivity hostActivity, final AuthHelper.AuthenticationCallbacks listener) throws Exception {
        final Goldfinger goldfinger = new Goldfinger.Builder(hostActivity).build();

        if (!goldfinger.hasFingerprintHardware()) {
            launchKeyguardAuthenticationProcess(hostActivity, listener);
            return;
        }

        if (!goldfinger.hasEnrolledFingerprint()) {
            launchKeyguardAuthenticationProcess(hostActivity, listener);
            return;
        }

        @SuppressLint("InflateParams")
        View dialogView =
                hostActivity.getLayoutInflater()
                        .inflate(R.layout.dialog_fingerprint_auth, null);

        final ImageView iv = dialogView.findViewById(R.id.icon);
        final TextView tv = dialogView.findViewById(R.id.text);

        final AlertDialog authDialog = new AlertDialog.Builder(hostActivity)
                .setTitle(hostActivity.getString(R.string.dialog_fingerprint_title))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel()).setCancelable(false)
                .setOnCancelListener(dialogInterface -> {
                    goldfinger.cancel();

                    if (listener != null) listener.onAuthenticationComplete(false);
                })
                .setView(dialogView).create();

        // Counts fingerprint errors so the third one triggers the keyguard fallback.
        final int[] attempts = {0};
        goldfinger.authenticate(new Goldfinger.Callback() {
            @Override
            public void onSuccess(String value) {
                goldfinger.cancel();

                OpenItemData.getInstance().setMobileAppPasscode(value);
                if (listener != null) listener.onAuthenticationComplete(true);

                authDialog.dismiss();
            }

            @Override
            public void onError(co.infinum.goldfinger.Error error) {
                if (++attempts[0] == 3) {
                    authDialog.dismiss();

                    goldfinger.cancel();

                    try {
                        launchKeyguardAuthenticationProcess(hostActivity, listener);
                    } catch (Exception e) {
                        DialogHelper.showFinalizerErrorDialog(hostActivity, R.string.dialog_auth_error_title, R.string.dialog_auth_error_message);
                    }
                }

                iv.setColorFilter(Color.RED);
                tv.setText(hostActivity.getString(R.string.dialog_fingerprint_failed));

                new Handler().postDelayed(() -> {
                    iv.setColorFilter(null);
                    tv.setText(hostActivity.getString(R.string.dialog_fingerprint_idle));
                }, 1000);
            }
        });

        authDialog.show();
    }

    private static void launchKeyguardAuthenticationProcess(final AppCompatActivity hostActivity, final AuthHelper.AuthenticationCallbacks listener) throws Exception {
        KeyguardManager keyguardManager = (KeyguardManager) hostActivity
                .getSystemService(Context.KEYGUARD_SERVICE);

        if (keyguardManager != null) {
            if (!keyguardManager.isKeyguardSecure()) {
                OpenItemData.getInstance().setMobileAppPasscode("NoAuth");
                // Unlike the Fragment version, the security-settings prompt appears only when a
                // listener is supplied.
                if (listener != null) {
                    listener.onAuthenticationComplete(false);
                    DialogHelper.showAlertDialog(hostActivity, new DialogHelper.DialogButton("Ok",
                            (dialog, which) -> hostActivity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS))), "Device Insecure", "Please set a PIN on your device.");
                }
            } else {
                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(hostActivity.getString(R.string.keyguard_auth_title), hostActivity.getString(R.string.keyguard_auth_message));
                // The result goes to the activity's onActivityResult under
                // REQUEST_CODE_AUTH_KEYGUARD.
                hostActivity.startActivityForResult(intent, REQUEST_CODE_AUTH_KEYGUARD);
            }
        } else {
            throw new Exception("Could not instantiate the keyguard service.");
        }
    }

    /**
     * This function generates a SHA-256 hash of the given input
     * @param password input to hash
     * @return the hash bytes, or null on failure
     */
    public static byte[] getHash(String password) {
        // Every failure ends in the outer catch and a null return, including an unavailable
        // algorithm, because reset on the null digest throws there. A null password ends the same
        // way.
        try {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                Crashlytics.getInstance().recordException(TAG, "[getHash] NoSuchAlgorithmException: " + e.getMessage(), e);
                digest = null;
            }

            digest.reset();
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // input.
            return digest.digest(password.getBytes());
        }
        catch (Exception e)
        {
            Crashlytics.getInstance().recordException(TAG, "[getHash] Unable to generate hash: " + e.getMessage(), e);
            return null;
        }
    }

    public static String bin2hex(byte[] data){
        // BigInteger(1, …) treats the bytes as unsigned, and the width data.length*2 keeps leading
        // zeros. For example, {0x00, 0x0A} gives 10, which formats with "%04X" as "000A".
        return String.format("%0" + (data.length*2) + "X", new BigInteger(1, data));
    }
}
