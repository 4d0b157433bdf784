/*
 * Command that writes one given contact in a RealmController.write transaction on the caller's
 * Realm; a contact of null makes execute return without writing.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.commands;

import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

/**
 * Stores one contact, replacing a stored contact with the same ContactGuid.
 */
public class AddContact implements Command {
    private ContactContract contact;

    public AddContact(ContactContract contact) {
        this.contact = contact;
    }

    @Override
    public void execute(Realm realm) {
        // Null is skipped so no transaction is opened for nothing.
        if (contact == null) {
            return;
        }
        RealmController.write(realm, r -> r.copyToRealmOrUpdate(contact));
    }
}
