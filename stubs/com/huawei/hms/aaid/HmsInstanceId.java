/*
 * Stand-in for Huawei Mobile Services' HmsInstanceId (hms push, served only by Huawei's repository,
 * which is not reachable here). Push tokens come from the HMS Core app, which this host lacks, so
 * getToken always fails with ApiException; the caller logs that and goes on.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException("HMS Core is not available on this device (app id " + appId + ", scope " + scope + ")");
    }
}
