package com.galvanix.accesscontrol.utils;

import android.view.View;

/**
 * A list row's switch or check box changed; data is the row's item.
 */
public interface RecyclerViewCheckedListener {
    void OnChecked(View view, boolean checked, Object data);
}
