/*
 * Declares the Realm accessor pairs for a contact record, with one getter and one setter per field
 * sharing a type. Identifiers, names and photo references are Strings, the dates are Date, and the
 * two numeric fields use boxed Integer.
 */
package io.realm;

import java.util.Date;

public interface com_galvanix_openitemsdk_helpers_communication_ContactContractRealmProxyInterface {
    public String realmGet$ContactGuid();
    public void realmSet$ContactGuid(String value);
    public String realmGet$CustomerAddress();
    public void realmSet$CustomerAddress(String value);
    public String realmGet$CustomerID();
    public void realmSet$CustomerID(String value);
    public String realmGet$CustomerName();
    public void realmSet$CustomerName(String value);
    public String realmGet$CustomerPhotoGuid();
    public void realmSet$CustomerPhotoGuid(String value);
    /**
     * ContactTypeID is a boxed Integer, so it can hold null. Unboxing a null result into an int
     * throws NullPointerException.
     */
    public Integer realmGet$ContactTypeID();
    public void realmSet$ContactTypeID(Integer value);
    public String realmGet$ContactNumber();
    public void realmSet$ContactNumber(String value);
    public String realmGet$ContactName();
    public void realmSet$ContactName(String value);
    public String realmGet$EmailAddress();
    public void realmSet$EmailAddress(String value);
    public String realmGet$PersonIdentifier();
    public void realmSet$PersonIdentifier(String value);
    /**
     * Sequence is also a nullable Integer and carries the same unboxing risk as ContactTypeID.
     */
    public Integer realmGet$Sequence();
    public void realmSet$Sequence(Integer value);
    /**
     * LastEditDate and ExpiryDate are Date references and may be null.
     */
    public Date realmGet$LastEditDate();
    public void realmSet$LastEditDate(Date value);
    public Date realmGet$ExpiryDate();
    public void realmSet$ExpiryDate(Date value);
    public String realmGet$PhotoGuid();
    public void realmSet$PhotoGuid(String value);
    public String realmGet$NPRPhotoGuid();
    public void realmSet$NPRPhotoGuid(String value);
    public String realmGet$ImageBase64();
    public void realmSet$ImageBase64(String value);
}
