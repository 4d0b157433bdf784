package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Small view helpers.
 */
public class UIHelper {
    private static final String TAG = UIHelper.class.getSimpleName();

    /** Background of a row while it is picked. */
    private static final int SELECTED_BACKGROUND = 0x331E88E5;

    public interface NumericLookupValueChangedListener {
        void valueChanged(View view, int value);
    }

    /**
     * True when there is no activity behind the context, or that activity is finishing or
     * destroyed, so no window may be shown on it. A context that is no activity (the application)
     * counts as usable.
     */
    public static boolean isFinishingOrNull(Context context) {
        if (context == null) {
            return true;
        }
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                Activity activity = (Activity) current;
                if (activity.isFinishing()) {
                    return true;
                }
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return false;
    }

    /**
     * Density-independent pixels to pixels on this device's screen.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setSelectedBackground(View view) {
        if (view != null) {
            view.setBackgroundColor(SELECTED_BACKGROUND);
        }
    }

    public static void setDeselectedBackground(View view) {
        if (view != null) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Makes the text view open a number picker (min to max, starting at the number it shows) when
     * tapped. OK writes the picked number into the text view and then tells the listener.
     */
    public static void createNumericLookup(final Context context, final TextView textView, final int min, final int max,
                                           final String title, final NumericLookupValueChangedListener listener) {
        if (textView == null) {
            return;
        }
        textView.setOnClickListener(view -> {
            if (isFinishingOrNull(view.getContext())) {
                return;
            }
            try {
                final NumberPicker picker = new NumberPicker(view.getContext());
                int low = Math.min(min, max);
                int high = Math.max(min, max);
                picker.setMinValue(low);
                picker.setMaxValue(high);
                picker.setWrapSelectorWheel(false);
                picker.setValue(clamp(parseInt(textView.getText(), low), low, high));

                FrameLayout container = new FrameLayout(view.getContext());
                container.addView(picker, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                if (!StringHelper.isNullOrEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setView(container)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            picker.clearFocus();
                            int value = picker.getValue();
                            textView.setText(Integer.toString(value));
                            if (listener != null) {
                                listener.valueChanged(textView, value);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .show();
            } catch (Exception e) {
                Logger.e(TAG, "createNumericLookup", e, true);
            }
        });
    }

    private static int parseInt(CharSequence text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
