/*
 * Stores one link between a contact and a customer as a Realm row. Its realmGet$/realmSet$
 * accessor pairs are replaced by a managed proxy so that values reach the stored row. The
 * customer's ID, name and address are copied onto the link, so a reader can show them from this
 * row alone.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted link of a contact (ContactGuid) to a customer, stored under its own
 * CustomersContactGuid with the customer's ID, name and address.
 */
public class CustomerContactContract extends RealmObject {
    /**
     * Only the link guid is unique. ContactGuid and CustomerID are plain fields, so one contact
     * may link to several customers and one customer to several contacts.
     */
    @PrimaryKey
    public String CustomersContactGuid;
    public String ContactGuid;
    public String CustomerID;
    public String CustomerName;
    public String CustomerAddress;
    /**
     * Boxed, so it may be null. Code that orders links by Sequence must decide where the nulls go.
     */
    public Integer Sequence;
    public Date LastEditDate;

    public CustomerContactContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * These accessors pass values through with no null checks. LastEditDate is returned as the
     * same Date object, not a copy.
     */
    public String realmGet$CustomersContactGuid() {
        return CustomersContactGuid;
    }

    public void realmSet$CustomersContactGuid(String customersContactGuid) {
        CustomersContactGuid = customersContactGuid;
    }

    public String realmGet$ContactGuid() {
        return ContactGuid;
    }

    public void realmSet$ContactGuid(String contactGuid) {
        ContactGuid = contactGuid;
    }

    public String realmGet$CustomerID() {
        return CustomerID;
    }

    public void realmSet$CustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String realmGet$CustomerName() {
        return CustomerName;
    }

    public void realmSet$CustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String realmGet$CustomerAddress() {
        return CustomerAddress;
    }

    public void realmSet$CustomerAddress(String customerAddress) {
        CustomerAddress = customerAddress;
    }

    public Integer realmGet$Sequence() {
        return Sequence;
    }

    public void realmSet$Sequence(Integer sequence) {
        Sequence = sequence;
    }

    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }
}
