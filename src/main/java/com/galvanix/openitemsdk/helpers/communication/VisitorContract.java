package com.galvanix.openitemsdk.helpers.communication;

/**
 * A visitor as a security check records them.
 */
public class VisitorContract {
    public String ContactNumber;

    public VisitorContract() {
    }
}
