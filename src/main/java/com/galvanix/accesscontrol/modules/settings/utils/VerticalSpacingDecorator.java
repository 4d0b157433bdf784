package com.galvanix.accesscontrol.modules.settings.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of the given height (in dp) below every row of a vertical list.
 */
public class VerticalSpacingDecorator extends RecyclerView.ItemDecoration {
    private final int mSpacingDp;

    public VerticalSpacingDecorator(int spacingDp) {
        mSpacingDp = spacingDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = Math.round(mSpacingDp * view.getResources().getDisplayMetrics().density);
    }
}
