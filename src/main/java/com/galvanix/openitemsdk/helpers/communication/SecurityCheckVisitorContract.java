package com.galvanix.openitemsdk.helpers.communication;

/**
 * A passenger a security check records with the driver.
 */
public class SecurityCheckVisitorContract {

    public SecurityCheckVisitorContract() {
    }
}
