/*
 * Stand-in for Huawei Map Kit's MapsInitializer (hms maps, served only by Huawei's repository,
 * which is not reachable here). The key is kept; no map service is contacted.
 */
package com.huawei.hms.maps;

public final class MapsInitializer {
    private static String sApiKey;

    private MapsInitializer() {
    }

    public static void setApiKey(String apiKey) {
        sApiKey = apiKey;
    }
}
