package com.galvanix.accesscontrol.modules.inbox.lib.filters;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The "Urgent" category. Unlike the tag categories it is matched on messageType, with the same
 * five types the inbox list uses for it.
 */
public class InboxUrgentFilter extends InboxFilter {

    public static final String[] URGENT_TYPES = {"Urgent", "Emergency", "Panic", "Support", "Panic Medical"};

    public InboxUrgentFilter(String label, String tag) {
        super(label, tag);
    }

    @Override
    public RealmQuery<InboxMessage> getQuery(Realm realm) {
        return unread(ofUrgentType(realm.where(InboxMessage.class)));
    }

    /** Narrows the query to the urgent message types. */
    public static RealmQuery<InboxMessage> ofUrgentType(RealmQuery<InboxMessage> query) {
        query.and().beginGroup().equalTo("messageType", URGENT_TYPES[0]);
        for (int i = 1; i < URGENT_TYPES.length; i++)
            query.or().equalTo("messageType", URGENT_TYPES[i]);
        return query.endGroup();
    }
}
