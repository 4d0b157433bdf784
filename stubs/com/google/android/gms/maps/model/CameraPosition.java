/*
 * Stand-in for Google Maps' CameraPosition (play-services-maps): the Maps SDK comes with Play
 * services, which this host lacks. Where the GoogleMap stand-in's camera looks: target and zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
