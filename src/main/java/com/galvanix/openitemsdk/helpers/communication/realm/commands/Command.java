package com.galvanix.openitemsdk.helpers.communication.realm.commands;

import io.realm.Realm;

/**
 * A change to the Realm, run through RealmController.execute on the caller's Realm.
 */
public interface Command {
    void execute(Realm realm);
}
