/*
 * Stand-in for Huawei Map Kit's MapView (hms maps, served only by Huawei's repository, which is not
 * reachable here; the map service itself needs HMS Core). A plain, empty FrameLayout that can be
 * inflated from a layout; its HuaweiMap stand-in keeps camera and markers without drawing.
 * getMapAsync hands the map over on the main looper.
 */
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final HuaweiMap mMap = new HuaweiMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The saved state is not used: the stand-in keeps nothing across recreation. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }
}
