/*
 * Stand-in for Huawei Mobile Services' ApiException (hms base, served only by Huawei's repository,
 * which is not reachable here). Thrown by the HMS stand-ins when a call cannot be served.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
