/*
 * Declares the Realm accessor pairs for a customer record, with one getter and one setter per
 * field sharing a type. Every field except LastEditDate is a String, including CustomerTypeID.
 */
package io.realm;

import java.util.Date;

public interface com_galvanix_openitemsdk_helpers_communication_CustomerContractRealmProxyInterface {
    public String realmGet$Address();
    public void realmSet$Address(String value);
    public String realmGet$ContactName();
    public void realmSet$ContactName(String value);
    public String realmGet$ContactNumber();
    public void realmSet$ContactNumber(String value);
    public String realmGet$CustomerDisplayName();
    public void realmSet$CustomerDisplayName(String value);
    public String realmGet$CustomerID();
    public void realmSet$CustomerID(String value);
    public String realmGet$CustomerName();
    public void realmSet$CustomerName(String value);
    /**
     * CustomerTypeID is a String here, while the contact record's ContactTypeID is an Integer.
     * Comparing the two needs a conversion.
     */
    public String realmGet$CustomerTypeID();
    public void realmSet$CustomerTypeID(String value);
    public Date realmGet$LastEditDate();
    public void realmSet$LastEditDate(Date value);
    public String realmGet$PhotoGuid();
    public void realmSet$PhotoGuid(String value);
    public String realmGet$PrincipalID();
    public void realmSet$PrincipalID(String value);
    /**
     * _displaySelect keeps its leading underscore in both accessor names, so renaming it means
     * renaming both methods.
     */
    public String realmGet$_displaySelect();
    public void realmSet$_displaySelect(String value);
    public String realmGet$Location();
    public void realmSet$Location(String value);
}
