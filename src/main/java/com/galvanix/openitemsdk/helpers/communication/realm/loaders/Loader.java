package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import io.realm.Realm;

/**
 * Fills Realm tables, usually from the server, run through RealmController.load.
 */
public interface Loader {
    void bulkWrite(Realm realm);
}
