/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base): the Play services app
 * is absent on this host. Only the result code the app compares against is kept.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    /** The connection, or the availability check, succeeded. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
