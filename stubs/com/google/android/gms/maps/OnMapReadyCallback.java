/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): the Maps SDK comes with Play
 * services, which this host lacks. Told when the SupportMapFragment stand-in's map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
