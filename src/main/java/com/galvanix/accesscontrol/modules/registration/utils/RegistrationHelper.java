/*
 * Static helpers for the registration screens: intent extra keys, a filter that blanks certain
 * client config keys, and two methods that set a location TextView only while the Activity is not
 * finishing. setEnableLocationView turns the text from the word "here" onward in the
 * location-not-found string into a link that opens the system location settings.
 */
package com.galvanix.accesscontrol.modules.registration.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;

public class RegistrationHelper {

    public static final String INTENT_EXTRA_ESTATE_NAME = "EstateName";
    public static final String INTENT_EXTRA_CLIENT_CONFIG_KEY = "ClientConfigKey";
    public static final String INTENT_EXTRA_MOBILE_NUMBER = "MobileNumber";


    /**
     * The comparison ignores case, so "bss62" and "BSS62" both return an empty string; any other
     * key is returned unchanged.
     */
    public static String filterClientConfigKey(String configKey) {
        String retValue = configKey;

        // These config keys (case-insensitive) are replaced by an empty value
        if (configKey.equalsIgnoreCase("BSS62")
                || configKey.equalsIgnoreCase("BSS911")
                || configKey.equalsIgnoreCase("i-gate198")
                || configKey.equalsIgnoreCase("RESIDENTRY")
                || configKey.equalsIgnoreCase("PhoenixVMS237")) {
            retValue = "";
        }
        return retValue;
    }


        public static void setEnableLocationView(final Activity ctx, final TextView locationTextView){
        if (locationTextView != null && ctx != null && !ctx.isFinishing()) {
            String text = ctx.getResources().getString(R.string.location_not_found);
            SpannableString ss = new SpannableString(text);
            // The link starts at the first "here" in the string resource.
            int startIndexOfLink = text.indexOf("here");

            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    try {
                        // Handle Case if Context is Finishing/Finished
                        if (!UIHelper.isFinishingOrNull(ctx)) {
                            // NEW_TASK lets the settings screen start outside this Activity's
                            // task.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                        }
                    } catch (ActivityNotFoundException ex1) {
                        // A device with no location settings screen gets an alert instead of a
                        // crash.
                        DialogHelper.showAlertDialog(ctx, "Unable to open Location Settings");
                    } catch (Exception ex) {
                        ExceptionHelper.handleException(ctx, ex);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link's color from the paint but drops the underline.
                    ds.setUnderlineText(false);
                }
            };
            // The span stops before the final character, so that character is left out of the
            // link.
            ss.setSpan(clickable, startIndexOfLink, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationTextView.setText(ss);
            // Without LinkMovementMethod the ClickableSpan would draw but not receive taps; the
            // transparent highlight hides the press flash.
            locationTextView.setMovementMethod(LinkMovementMethod.getInstance());
            locationTextView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /**
     * Skipped while the Activity is finishing, so late callbacks do not write into a closing
     * screen.
     */
    public static void setLocationText(final Activity ctx, final TextView locationTextView, String location){
        if (locationTextView != null && ctx != null && !ctx.isFinishing()) {
            locationTextView.setText(location);
        }
    }
}
