/*
 * Stand-in for the vendor's openitemcore theme interface (in-house library, not served). A client
 * theme's colours; the app reads only the tint of deselected tab icons.
 */
package com.wyobi.openitemcore.lib.ui;

public interface ITheme {
    /** Colour (ARGB) for a deselected tab's icon. */
    int getTabDeselectedTint();
}
