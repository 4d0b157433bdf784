/*
 * Holds one principal as a Realm row. Its fields are reached only through the realmGet$/realmSet$
 * pairs, which a Realm proxy subclass overrides to read and write the stored row instead. The
 * IDisplayItem methods map the item's id to PrincipalID and both its display and selection text to
 * PrincipalName, and _set_display writes a new display value back into the name. compareTo gives a
 * case-insensitive order by that name.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted principal (the member a visit is for), keyed by PrincipalID; found by name or
 * telephone number in the principal selection list.
 */
public class PrincipalContract extends RealmObject implements IDisplayItem {
    /**
     * Primary key, so Realm keeps at most one row per PrincipalID.
     */
    @PrimaryKey
    public String PrincipalID;
    public String PrincipalName;
    public String Address;
    public String PrincipalTelNo;
    public Date LastEditDate;

    public PrincipalContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String _id() {
        // Goes through the getter rather than the field, so a managed proxy answers from the
        // stored row.
        return realmGet$PrincipalID();
    }

    @Override
    public String _display() {
        return realmGet$PrincipalName();
    }

    @Override
    public String _displaySelect() {
        return realmGet$PrincipalName();
    }

    @Override
    public void _set_display(String displayValue) {
        // Renames the principal; on a managed object this needs an open write transaction, like
        // any Realm setter.
        realmSet$PrincipalName(displayValue);
    }

    /**
     * Orders by name, ignoring case; principals without a name come first.
     */
    @Override
    public int compareTo(IDisplayItem c) {
        // A null name counts as "", and "" sorts before any non-empty name.
        String mine = _display() == null ? "" : _display();
        // A null item also counts as "", so two nameless principals compare equal (0).
        String other = c == null || c._display() == null ? "" : c._display();
        // Case is folded char by char, so "adams" vs "Baker" gives a negative result and "Adams"
        // vs "adams" gives 0.
        return mine.compareToIgnoreCase(other);
    }

    public String realmGet$PrincipalID() {
        return PrincipalID;
    }

    public void realmSet$PrincipalID(String principalID) {
        PrincipalID = principalID;
    }

    public String realmGet$PrincipalName() {
        return PrincipalName;
    }

    public void realmSet$PrincipalName(String principalName) {
        PrincipalName = principalName;
    }

    public String realmGet$Address() {
        return Address;
    }

    public void realmSet$Address(String address) {
        Address = address;
    }

    public String realmGet$PrincipalTelNo() {
        return PrincipalTelNo;
    }

    public void realmSet$PrincipalTelNo(String principalTelNo) {
        PrincipalTelNo = principalTelNo;
    }

    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }
}
