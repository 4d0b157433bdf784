package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;

import io.realm.Realm;

/**
 * The stored contact with this ContactGuid, or null. The contact is managed by the given Realm.
 */
public class FindContactByGuid implements Query<ContactContract> {
    private String contactGuid;

    public FindContactByGuid(String contactGuid) {
        this.contactGuid = contactGuid;
    }

    @Override
    public ContactContract execute(Realm realm) {
        if (StringHelper.isNullOrEmpty(contactGuid)) {
            return null;
        }
        return realm.where(ContactContract.class).equalTo("ContactGuid", contactGuid).findFirst();
    }
}
