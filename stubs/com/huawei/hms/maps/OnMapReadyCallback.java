/*
 * Stand-in for Huawei Map Kit's OnMapReadyCallback (hms maps, served only by Huawei's repository,
 * which is not reachable here). Told when the MapView stand-in's map can be used.
 */
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap huaweiMap);
}
