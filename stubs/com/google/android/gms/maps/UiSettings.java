/*
 * Stand-in for Google Maps' UiSettings (play-services-maps): the Maps SDK comes with Play
 * services, which this host lacks. The map draws nothing and takes no gestures; the flag is kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mAllGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }
}
