/*
 * Stand-in for Huawei Map Kit's Marker (hms maps, served only by Huawei's repository, which is not
 * reachable here). A marker kept by the HuaweiMap stand-in; nothing is drawn.
 */
package com.huawei.hms.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private final Runnable mOnRemove;

    /** Made by HuaweiMap.addMarker; onRemove takes the marker off that map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        mPosition = options.getPosition();
        mOnRemove = onRemove;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        if (mOnRemove != null) mOnRemove.run();
    }
}
