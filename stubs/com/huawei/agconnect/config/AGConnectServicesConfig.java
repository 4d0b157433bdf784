/*
 * Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (agconnect-core, served only by
 * Huawei's repository, which is not reachable here). There is no AppGallery Connect configuration
 * on this host, so every key reads as null.
 */
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    /** Always null: no configuration is known. */
    public String getString(String path) {
        return null;
    }
}
