package com.galvanix.accesscontrol.utils;

import android.view.View;

/**
 * Told which row of a list was tapped or long-pressed: the row's view and its adapter position.
 */
public interface RecyclerViewClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
