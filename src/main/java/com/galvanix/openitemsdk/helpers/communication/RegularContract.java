package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted regular visitor, tied to the visitor schedule (VisitorScheduleGuid) that admits
 * them, with the visitor type the schedule's work item takes over.
 */
public class RegularContract extends RealmObject {
    @PrimaryKey
    public String VisitorScheduleGuid;
    public String VisitorName;
    public String VisitorTypeName;
    public Date LastEditDate;

    public RegularContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String realmGet$VisitorScheduleGuid() {
        return VisitorScheduleGuid;
    }

    public void realmSet$VisitorScheduleGuid(String visitorScheduleGuid) {
        VisitorScheduleGuid = visitorScheduleGuid;
    }

    public String realmGet$VisitorName() {
        return VisitorName;
    }

    public void realmSet$VisitorName(String visitorName) {
        VisitorName = visitorName;
    }

    public String realmGet$VisitorTypeName() {
        return VisitorTypeName;
    }

    public void realmSet$VisitorTypeName(String visitorTypeName) {
        VisitorTypeName = visitorTypeName;
    }

    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }
}
