package com.galvanix.openitemsdk.helpers.communication;

/**
 * A security check of the server (an entrance check): who came, with which vehicle.
 */
public class SecurityCheckContract {
    public int SecurityCheckID;
    public String PersonIdentifier;
    public VisitorContract VisitorContract;
    public VehicleLicenseDiskContract VehicleLicenseDiskContract;

    public SecurityCheckContract() {
    }
}
