/*
 * Stand-in for Chainway's DeviceConfiguration (the handheld maker's device API, not served; it
 * reads the model from Chainway firmware). This host is not a Chainway device, so the model is "".
 */
package com.rscja.deviceapi;

public final class DeviceConfiguration {
    private DeviceConfiguration() {
    }

    public static String getModel() {
        return "";
    }
}
