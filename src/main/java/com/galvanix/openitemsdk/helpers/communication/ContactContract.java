/*
 * Holds one contact of the estate as a Realm row, with the customer's ID, name, address and photo
 * guid copied onto it, so the row carries those details itself. The class implements Realm's proxy
 * interface for this type, and each realmGet$/realmSet$ pair overrides a method declared there. A
 * managed proxy replaces these pairs so that reads and writes reach the stored row. The
 * constructor injects the proxy's object context before any accessor is used.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_ContactContractRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted contact of the estate, keyed by ContactGuid. Loaded from the server's contact
 * list by RefreshContactsFromLastEditDate; AddContactsFromCustomerContacts copies contacts under
 * the guids of the customer contacts that link to them.
 */
public class ContactContract extends RealmObject implements com_galvanix_openitemsdk_helpers_communication_ContactContractRealmProxyInterface {
    /**
     * Primary key. AddContactsFromCustomerContacts stores copies under customer-contact guids, so
     * the same person can appear in several rows, each with a different ContactGuid.
     */
    @PrimaryKey
    public String ContactGuid;
    public String CustomerAddress;
    public String CustomerID;
    public String CustomerName;
    public String CustomerPhotoGuid;
    /**
     * Boxed Integer, like Sequence, so a missing value stays null rather than becoming 0. Unboxing
     * it without a null check throws.
     */
    public Integer ContactTypeID;
    public String ContactNumber;
    public String ContactName;
    public String EmailAddress;
    public String PersonIdentifier;
    public Integer Sequence;
    public Date LastEditDate;
    /**
     * Has no default and its setter accepts null, so a contact without an expiry holds null here.
     */
    public Date ExpiryDate;
    /**
     * Photos are referenced by guid here and in NPRPhotoGuid. ImageBase64 is a plain String, and
     * any decoding of it happens outside this class.
     */
    public String PhotoGuid;
    public String NPRPhotoGuid;
    public String ImageBase64;

    public ContactContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$ContactGuid() {
        return ContactGuid;
    }

    @Override
    public void realmSet$ContactGuid(String contactGuid) {
        ContactGuid = contactGuid;
    }

    @Override
    public String realmGet$CustomerAddress() {
        return CustomerAddress;
    }

    @Override
    public void realmSet$CustomerAddress(String customerAddress) {
        CustomerAddress = customerAddress;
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
    public String realmGet$CustomerPhotoGuid() {
        return CustomerPhotoGuid;
    }

    @Override
    public void realmSet$CustomerPhotoGuid(String customerPhotoGuid) {
        CustomerPhotoGuid = customerPhotoGuid;
    }

    @Override
    public Integer realmGet$ContactTypeID() {
        return ContactTypeID;
    }

    @Override
    public void realmSet$ContactTypeID(Integer contactTypeID) {
        ContactTypeID = contactTypeID;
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
    public String realmGet$ContactName() {
        return ContactName;
    }

    @Override
    public void realmSet$ContactName(String contactName) {
        ContactName = contactName;
    }

    @Override
    public String realmGet$EmailAddress() {
        return EmailAddress;
    }

    @Override
    public void realmSet$EmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    @Override
    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    @Override
    public void realmSet$PersonIdentifier(String personIdentifier) {
        PersonIdentifier = personIdentifier;
    }

    @Override
    public Integer realmGet$Sequence() {
        return Sequence;
    }

    @Override
    public void realmSet$Sequence(Integer sequence) {
        Sequence = sequence;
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
    public Date realmGet$ExpiryDate() {
        return ExpiryDate;
    }

    @Override
    public void realmSet$ExpiryDate(Date expiryDate) {
        ExpiryDate = expiryDate;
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
    public String realmGet$NPRPhotoGuid() {
        return NPRPhotoGuid;
    }

    /**
     * The parameter has the same name as the field, so the assignment needs the explicit this.
     */
    @Override
    public void realmSet$NPRPhotoGuid(String NPRPhotoGuid) {
        this.NPRPhotoGuid = NPRPhotoGuid;
    }

    @Override
    public String realmGet$ImageBase64() {
        return ImageBase64;
    }

    @Override
    public void realmSet$ImageBase64(String imageBase64) {
        ImageBase64 = imageBase64;
    }
}
