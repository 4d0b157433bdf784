/*
 * Stand-in for Huawei Map Kit's CameraUpdate (hms maps, served only by Huawei's repository, which
 * is not reachable here). A change of the camera's target and zoom.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;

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
