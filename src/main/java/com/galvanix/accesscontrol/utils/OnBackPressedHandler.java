package com.galvanix.accesscontrol.utils;

/**
 * Implemented by the fragment shown in a MainActivity tab that wants the back button first.
 */
public interface OnBackPressedHandler {

    /**
     * Returns true when the press was consumed; MainActivity then does nothing more. False lets
     * MainActivity run its default back handling.
     */
    boolean onBackPressed();
}
