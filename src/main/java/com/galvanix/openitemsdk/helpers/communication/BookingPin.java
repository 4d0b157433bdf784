package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Realm-persisted booking PIN made for a visitor. Pins flagged isMarkedForDelete are hidden from
 * the active list until they are removed.
 */
public class BookingPin extends RealmObject {

    @PrimaryKey
    public String Pin;
    public String CaseID;
    public String Symptom;
    public String VisitorName;
    public String ContactNumber;
    public Date BookingDateTime;
    public boolean isMarkedForDelete;

    public BookingPin() {
    }
}
