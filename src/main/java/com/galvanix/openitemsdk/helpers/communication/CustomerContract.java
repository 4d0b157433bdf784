/*
 * Holds one customer of the estate as a Realm row: display fields (names, address, contact, photo
 * guid, location) plus a change stamp. It implements Realm's proxy interface for this type, so
 * each realmGet$/realmSet$ pair overrides a declared method, and a managed proxy can send it to
 * the stored row instead. The constructor injects the proxy's object context before any accessor
 * runs.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_CustomerContractRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted customer (a unit or company of the estate), keyed by CustomerID.
 */
public class CustomerContract extends RealmObject implements com_galvanix_openitemsdk_helpers_communication_CustomerContractRealmProxyInterface {
    /**
     * The key is CustomerID, further down the list. The order of the fields has no effect on which
     * one is the primary key.
     */
    public String Address;
    public String ContactName;
    public String ContactNumber;
    /**
     * Two names are stored, CustomerDisplayName and CustomerName. Neither is derived from the
     * other here, so whoever fills the row must set both.
     */
    public String CustomerDisplayName;
    @PrimaryKey
    public String CustomerID;
    public String CustomerName;
    /**
     * This is a String, unlike the Integer ContactTypeID in ContactContract, so compare it as
     * text.
     */
    public String CustomerTypeID;
    public Date LastEditDate;
    public String PhotoGuid;
    public String PrincipalID;
    /**
     * Stored as an ordinary column. Nothing in this class builds it from the other fields, so it
     * stays null unless a caller sets it.
     */
    public String _displaySelect;
    public String Location;

    public CustomerContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * These accessors pass values through unchanged, with no null checks and no copy of
     * LastEditDate.
     */
    @Override
    public String realmGet$Address() {
        return Address;
    }

    @Override
    public void realmSet$Address(String address) {
        Address = address;
    }

    @Override
    public String realmGet$ContactName() {
        return ContactName;
    }

    @Override
    public void realmSet$ContactName(String contactName) {
        ContactName = contactName;
    }

    @Override
    public String realmGet$ContactNumber() {
        return ContactNumber;
    }

    @Override
    public void realmSet$ContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    @Override
    public String realmGet$CustomerDisplayName() {
        return CustomerDisplayName;
    }

    @Override
    public void realmSet$CustomerDisplayName(String customerDisplayName) {
        CustomerDisplayName = customerDisplayName;
    }

    @Override
    public String realmGet$CustomerID() {
        return CustomerID;
    }

    @Override
    public void realmSet$CustomerID(String customerID) {
        CustomerID = customerID;
    }

    @Override
    public String realmGet$CustomerName() {
        return CustomerName;
    }

    @Override
    public void realmSet$CustomerName(String customerName) {
        CustomerName = customerName;
    }

    @Override
    public String realmGet$CustomerTypeID() {
        return CustomerTypeID;
    }

    @Override
    public void realmSet$CustomerTypeID(String customerTypeID) {
        CustomerTypeID = customerTypeID;
    }

    @Override
    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    @Override
    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }

    @Override
    public String realmGet$PhotoGuid() {
        return PhotoGuid;
    }

    @Override
    public void realmSet$PhotoGuid(String photoGuid) {
        PhotoGuid = photoGuid;
    }

    @Override
    public String realmGet$PrincipalID() {
        return PrincipalID;
    }

    @Override
    public void realmSet$PrincipalID(String principalID) {
        PrincipalID = principalID;
    }

    @Override
    public String realmGet$_displaySelect() {
        return _displaySelect;
    }

    @Override
    public void realmSet$_displaySelect(String _displaySelect) {
        // The explicit this is needed because the parameter has the same name as the field.
        this._displaySelect = _displaySelect;
    }

    @Override
    public String realmGet$Location() {
        return Location;
    }

    @Override
    public void realmSet$Location(String location) {
        Location = location;
    }
}
