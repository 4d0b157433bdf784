package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm-persisted visitor type of the client's configuration, keyed by VisitorTypeID. Written by
 * AppData.setVisitorTypes from JSONVisitorType.Parse.
 */
public class VisitorTypeContract extends RealmObject {
    @PrimaryKey
    public int VisitorTypeID;
    public String VisitorTypeName;

    public VisitorTypeContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int realmGet$VisitorTypeID() {
        return VisitorTypeID;
    }

    public void realmSet$VisitorTypeID(int visitorTypeID) {
        VisitorTypeID = visitorTypeID;
    }

    public String realmGet$VisitorTypeName() {
        return VisitorTypeName;
    }

    public void realmSet$VisitorTypeName(String visitorTypeName) {
        VisitorTypeName = visitorTypeName;
    }
}
