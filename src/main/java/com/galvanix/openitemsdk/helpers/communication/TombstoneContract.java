package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted record of a row deleted on the server: TableName names the table (see
 * RealmHelper.processTombstones) and RecordGuid the deleted row's key. Tombstones are kept after
 * processing, as their newest LastEditDate is where the next refresh starts.
 */
public class TombstoneContract extends RealmObject {
    @PrimaryKey
    public String TombstoneGuid;
    public String TableName;
    public String RecordGuid;
    public Date LastEditDate;

    public TombstoneContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String realmGet$TombstoneGuid() {
        return TombstoneGuid;
    }

    public void realmSet$TombstoneGuid(String tombstoneGuid) {
        TombstoneGuid = tombstoneGuid;
    }

    public String realmGet$TableName() {
        return TableName;
    }

    public void realmSet$TableName(String tableName) {
        TableName = tableName;
    }

    public String realmGet$RecordGuid() {
        return RecordGuid;
    }

    public void realmSet$RecordGuid(String recordGuid) {
        RecordGuid = recordGuid;
    }

    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }
}
