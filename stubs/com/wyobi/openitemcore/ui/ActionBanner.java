/*
 * Stand-in for the vendor's openitemcore ActionBanner (in-house library, not served). An
 * InfoBanner with an action button at its end; the button's listener is given the banner (so it
 * can, e.g., dismiss it).
 */
package com.wyobi.openitemcore.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionBanner extends InfoBanner {

    public static class ActionButton {
        public interface OnClickListener {
            void onClick(ActionBanner banner);
        }

        private final String mText;
        private final OnClickListener mListener;

        public ActionButton(String text, OnClickListener listener) {
            mText = text;
            mListener = listener;
        }
    }

    private ActionBanner(View anchor, String text, ActionButton action) {
        super(anchor, text);
        if (action != null) {
            Button button = new Button(anchor.getContext(), null, android.R.attr.borderlessButtonStyle);
            button.setText(action.mText);
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(v -> {
                if (action.mListener != null) action.mListener.onClick(ActionBanner.this);
            });
            addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static ActionBanner make(View anchor, String text, ActionButton action) {
        return new ActionBanner(anchor, text, action);
    }
}
