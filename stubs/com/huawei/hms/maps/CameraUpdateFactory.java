/*
 * Stand-in for Huawei Map Kit's CameraUpdateFactory (hms maps, served only by Huawei's repository,
 * which is not reachable here). Makes the camera changes that the HuaweiMap stand-in applies.
 */
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
