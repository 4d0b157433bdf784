/*
 * Stand-in for Huawei Map Kit's HuaweiMap (hms maps, served only by Huawei's repository, which is
 * not reachable here; the map service itself needs HMS Core). It draws nothing but keeps its
 * camera and markers.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 3f);

    HuaweiMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        holder[0] = new Marker(options, () -> mMarkers.remove(holder[0]));
        mMarkers.add(holder[0]);
        return holder[0];
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }
}
