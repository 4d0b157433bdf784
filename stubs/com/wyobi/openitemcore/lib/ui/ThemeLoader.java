/*
 * Stand-in for the vendor's openitemcore ThemeLoader (in-house library, not served). It looks up
 * the theme of a client config key; no client themes are defined here, so every key gives null and
 * the app uses its plain, untinted icons.
 */
package com.wyobi.openitemcore.lib.ui;

public final class ThemeLoader {
    private ThemeLoader() {
    }

    /** The theme for the client config key, or null when none is known (always, here). */
    public static ITheme Load(String clientConfigKey) {
        return null;
    }
}
