package com.galvanix.openitemsdk.workitemlist;

/**
 * One customer in a selectable list.
 */
public class CustomerArrayItem {

    public String CustomerID;
    public String CustomerName;
    public String CustomerAddress;

    @Override
    public String toString() {
        return CustomerName == null ? "" : CustomerName;
    }
}
