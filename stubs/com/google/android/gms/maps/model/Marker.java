/*
 * Stand-in for Google Maps' Marker (play-services-maps): the Maps SDK comes with Play services,
 * which this host lacks. A marker kept by the GoogleMap stand-in; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final Runnable mOnRemove;

    /** Made by GoogleMap.addMarker; onRemove takes the marker off that map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mOnRemove = onRemove;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void remove() {
        if (mOnRemove != null) mOnRemove.run();
    }
}
