/*
 * Stand-in for Huawei Map Kit's MarkerOptions (hms maps, served only by Huawei's repository, which
 * is not reachable here). Holds the position of a marker to add.
 */
package com.huawei.hms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
