package com.galvanix.openitemsdk.helpers.communication;

/**
 * The vehicle licence disc a security check recorded.
 */
public class VehicleLicenseDiskContract {
    public String RegNo;

    public VehicleLicenseDiskContract() {
    }
}
