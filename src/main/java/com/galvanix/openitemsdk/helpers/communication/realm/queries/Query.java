package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import io.realm.Realm;

/**
 * A read from the Realm, run through RealmController.query.
 *
 * @param <T> what the read gives
 */
public interface Query<T> {
    T execute(Realm realm);
}
