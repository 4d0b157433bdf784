package com.galvanix.openitemsdk.helpers;

/**
 * A screen that decides what the back key does while it is shown (see MainActivity.onBackPressed).
 */
public interface onBackPressedListener {

    enum enumOnBackPressedResult {
        /** Ask the user before closing the app. */
        ExecuteBackWithPrompt,
        /** Go back at once. */
        ExecuteBackWithoutPrompt
    }

    enumOnBackPressedResult onBackPressedEvent();
}
