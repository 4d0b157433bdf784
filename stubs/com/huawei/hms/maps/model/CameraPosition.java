/*
 * Stand-in for Huawei Map Kit's CameraPosition (hms maps, served only by Huawei's repository, which
 * is not reachable here). Where the HuaweiMap stand-in's camera looks: target and zoom.
 */
package com.huawei.hms.maps.model;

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
