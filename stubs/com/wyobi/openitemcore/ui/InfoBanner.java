/*
 * Stand-in for the vendor's openitemcore InfoBanner (in-house library, not served). A plain strip
 * of text placed at the top of its anchor's layout while shown: show() adds it (into the anchor
 * when that is a ViewGroup, else into the anchor's parent), dismiss() takes it out again. Call both
 * on the main thread.
 */
package com.wyobi.openitemcore.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class InfoBanner extends LinearLayout {
    private static final int DEFAULT_COLOR = 0xFF323232;

    private final View mAnchor;
    private final TextView mText;

    protected InfoBanner(View anchor, String text) {
        super(anchor.getContext());
        mAnchor = anchor;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        setPadding(pad, dp(6), pad, dp(6));
        setBackgroundColor(DEFAULT_COLOR);
        setClickable(true);

        mText = new TextView(anchor.getContext());
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mText.setText(text);
        addView(mText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public static InfoBanner make(View anchor, String text) {
        return new InfoBanner(anchor, text);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setBannerColor(Context context, @ColorRes int colorRes) {
        setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    /** Adds the banner at the top of the anchor's layout; nothing happens if it is already shown. */
    public void show() {
        if (getParent() != null) return;
        ViewGroup host = null;
        if (mAnchor instanceof ViewGroup) {
            host = (ViewGroup) mAnchor;
        } else {
            ViewParent parent = mAnchor.getParent();
            if (parent instanceof ViewGroup) host = (ViewGroup) parent;
        }
        if (host == null) throw new IllegalStateException("The banner's anchor is not in a layout.");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (host instanceof LinearLayout) {
            host.addView(this, 0, params);
        } else {
            // In frame-like layouts the last child is drawn on top.
            host.addView(this, params);
        }
    }

    public void dismiss() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
    }

    protected int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
