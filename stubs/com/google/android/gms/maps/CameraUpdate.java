/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps): the Maps SDK comes with Play
 * services, which this host lacks. A change of the camera's target, zoom or both.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /** The camera after this update; parts the update does not set are kept. */
    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(mTarget != null ? mTarget : current.target,
                mZoom != null ? mZoom : current.zoom);
    }
}
