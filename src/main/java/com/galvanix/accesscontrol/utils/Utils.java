/*
 * Static helpers for Android screens: loading and wiring the promotional banner from AppData
 * settings, delegating sign-out to the application, showing coloured Snackbars chosen by the
 * message-type codes, and checking for NFC hardware. Each method returns early when its activity,
 * context or view is null or the activity is finishing. Failures while loading images, opening
 * links, building Snackbars or querying features are reported to Crashlytics rather than thrown.
 */
package com.galvanix.accesscontrol.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.controls.web.WebActivity;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.squareup.picasso.Picasso;

public class Utils {
    public static final String TAG = "Utils";
    public static final int REQUEST_CODE_PERMISSION_READ_CONTACTS = 175;
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 176;

    // Tipos de mensagem para Snackbar
    public static final int Exception = 0;
    /**
     * Message-type codes that the Snackbar helpers switch on: Exception (0) and Warning share the
     * failure colour, Success and Info each have their own, and any other value keeps the default
     * Snackbar look.
     */
    public static final int Warning = 1;
    public static final int Success = 2;
    public static final int Info = 3;

    public static void setBanner(Activity activity, ImageView ivBanner) {
        if (UIHelper.isFinishingOrNull(activity)) {
            return;
        }

        // Both URLs are read once up front; the click listener below captures bannerTargetURL.
        final String bannerImageURL = AppData.getInstance().getBannerImageURL();
        final String bannerTargetURL = AppData.getInstance().getBannerTargetURL();

        // The banner is handled only when AppData enables it and a view was passed; otherwise it
        // is just hidden.
        if(AppData.getInstance().shouldShowBannerImage() && ivBanner != null) {

            if(bannerImageURL != null && !bannerImageURL.isEmpty() && activity != null && !activity.isFinishing()) {

                ivBanner.setVisibility(View.VISIBLE);

                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // The suffix check is case-sensitive, so only URLs ending exactly in "gif" go
                // through Glide as animated images; everything else goes to Picasso.
                if(bannerImageURL.endsWith("gif")) {
                    //GIF handling
                    try {
                        Glide.with(activity)
                                .load(bannerImageURL)
                                .asGif()
                                .into(ivBanner);
                    } catch (Exception e) {
                        Crashlytics.getInstance().log(Log.ERROR, TAG, "setBanner as gif error: " + e.getMessage());
                        Crashlytics.getInstance().recordException(e);
                    }
                }
                else {
                    // Picasso scales the image to the screen width with a fixed 1080:137 ratio,
                    // computed as (width * 137) / 1080 in integer math; a 720-pixel width gives
                    // 98640 / 1080 = 91 pixels of height.
                    Picasso.get()
                            .load(bannerImageURL)
                            .resize(metrics.widthPixels, metrics.widthPixels * 137/1080)
                            .into(ivBanner);
                }
            }
            else {
                // Setting a transparent image clears any banner left in this view by an earlier
                // call.
                ivBanner.setVisibility(View.GONE);
                ivBanner.setImageResource(android.R.color.transparent);
            }

            if(bannerTargetURL != null && !bannerTargetURL.isEmpty() && activity != null && !activity.isFinishing()) {
                // A click opens the target in WebActivity; if no activity can be resolved for that
                // intent, it falls back to a generic ACTION_VIEW intent for the same URI.
                ivBanner.setOnClickListener(v -> {

                    Uri linkUri = Uri.parse(bannerTargetURL);

                    // Checked again at click time because the activity may start finishing after
                    // the listener was set.
                    if (!activity.isFinishing()) {
                        try {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra(AppData.TARGET_URL, bannerTargetURL);

                            activity.startActivityForResult(intent, AppData.INTENT_WEB_ACTIVITY);
                        } catch (ActivityNotFoundException error) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, linkUri));
                            } catch (Exception e) {
                                Crashlytics.getInstance().log(Log.ERROR, TAG, "Could not open banner: " + e.getMessage());
                                Crashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                });
            }
            else {
                // An empty listener replaces any listener set by an earlier call, so the banner
                // stops opening an old target.
                ivBanner.setOnClickListener(v -> {

                });
            }
        }
        else if(ivBanner != null){
            // When banners are disabled only the visibility changes; the current image is kept.
            ivBanner.setVisibility(View.GONE);
        }
    }

    public static void signout(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Boolean isGeneric = AppData.getInstance().getIsGenericApp();
        if(!isGeneric) {
            AccessControlApplication.getAppContext().getString(R.string.ClientConfigKey);
        }

        // Executes signout through the application
        Optional.ofNullable(activity)
                    .map(Activity::getApplication)
                    .executeIfPresent(app -> ((AccessControlApplication)app).signOut());

    }

    /**
     * Exibe Snackbar com a cor correspondente ao tipo informado
     */
    public static void showSnackbar(Context context, View view, String strMsg, int iType) {
        // Nothing is shown without both a view to anchor to and a context for colours.
        if (view == null || context == null) {
            return;
        }

        try {
            // Starts as a short Snackbar; the Exception and Warning cases rebuild it with the long
            // duration.
            Snackbar snackbar = Snackbar.make(view, strMsg, Snackbar.LENGTH_SHORT);
            switch (iType) {
                case Exception:
                case Warning:
                    snackbar = Snackbar.make(view, strMsg, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.access_failure));
                    break;
                case Success:
                    snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.access_success));
                    break;
                // Info falls through to default, which only breaks, so the grey background stays.
                case Info:
                    snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.darkgrey));

                default:
                    break;
            }

            // The message text is set to white for every type, including unknown ones.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(context.getResources().getColor(R.color.white));

            Log.d(TAG, "Show Snackbar");
            snackbar.show();
        }
        catch (Exception e){
            Crashlytics.getInstance().log("Attempting to show Snackbar");
            Crashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Styles a long-duration Snackbar the same way as showSnackbar but returns it without showing
     * it, so the caller can add an action first; returns null when the view or context is null or
     * styling fails.
     */
    public static Snackbar showSnackbarWithAction(Context context, View view, String strMsg, int iType) {
        if (view == null || context == null) {
            return null;
        }

        Snackbar returnSnackbar = null;

        try {
            Snackbar snackbar = Snackbar.make(view, strMsg, Snackbar.LENGTH_LONG);
            switch (iType) {
                case Exception:
                case Warning:
                    snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.access_failure));
                    break;
                case Success:
                    snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.access_success));
                    break;
                case Info:
                    snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.darkgrey));

                default:
                    break;
            }

            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(context.getResources().getColor(R.color.white));

            // Assigned only after styling succeeds, so a failure part-way still yields null.
            returnSnackbar = snackbar;
        }
        catch (Exception e){
            Crashlytics.getInstance().log("Attempting to show Snackbar");
            Crashlytics.getInstance().recordException(e);
        }

        return returnSnackbar;
    }

    /**
     * Checa se o dispositivo possui suporte a leitura de NFC
     * @param context
     * @return True se o dispostivo contem o hardware de NFC
     */
    public static boolean hasNFC(Context context) {
        // A null context, or an exception from the package manager, yields false.
        if (context != null) {
            try {
                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
            } catch (Exception e) {
                Crashlytics.getInstance().recordException(e);
            }
        }

        return false;
    }
}
