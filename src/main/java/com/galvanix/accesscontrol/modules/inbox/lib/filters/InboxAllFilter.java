package com.galvanix.accesscontrol.modules.inbox.lib.filters;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The "All" category: every message, whatever its tag or type.
 */
public class InboxAllFilter extends InboxFilter {

    public InboxAllFilter(String label, String tag) {
        super(label, tag);
    }

    @Override
    public RealmQuery<InboxMessage> getQuery(Realm realm) {
        return unread(realm.where(InboxMessage.class));
    }
}
