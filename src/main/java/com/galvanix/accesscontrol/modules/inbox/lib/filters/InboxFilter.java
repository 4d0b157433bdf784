package com.galvanix.accesscontrol.modules.inbox.lib.filters;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * One category of the inbox filter bar: a label to show and the tag it stands for. A plain filter
 * is matched on the message's messageTag (COURTESY, GENERAL, PROMOTIONS).
 * <p>
 * Filters are equal when their tags are, so a filter rebuilt with a counted label, for example
 * "General (3)", replaces the one with the same tag.
 */
public class InboxFilter {

    protected static final String FIELD_MESSAGE_TAG = "messageTag";

    private final String label;
    private final String tag;

    public InboxFilter(String label, String tag) {
        this.label = label;
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The unread messages of this category, whose number the filter bar shows beside the label.
     * Only active messages that are not flagged for deletion count, as in the list itself.
     */
    public RealmQuery<InboxMessage> getQuery(Realm realm) {
        return unread(realm.where(InboxMessage.class).equalTo(FIELD_MESSAGE_TAG, tag));
    }

    /**
     * Narrows a category query to the messages still to be read.
     */
    protected RealmQuery<InboxMessage> unread(RealmQuery<InboxMessage> query) {
        return query
                .and().equalTo("isRead", false)
                .and().equalTo("isActive", true)
                .and().equalTo("isMarkedAsDeleted", false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof InboxFilter))
            return false;
        String other = ((InboxFilter) o).tag;
        return tag == null ? other == null : tag.equals(other);
    }

    @Override
    public int hashCode() {
        return tag == null ? 0 : tag.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
