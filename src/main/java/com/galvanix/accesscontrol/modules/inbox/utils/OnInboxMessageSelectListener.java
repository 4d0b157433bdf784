package com.galvanix.accesscontrol.modules.inbox.utils;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

/**
 * Told when a long press adds a row to the inbox selection, and when a row leaves it.
 */
public interface OnInboxMessageSelectListener {

    void OnItemSelect(InboxMessage item, int position);

    void onItemDeselect(InboxMessage item, int position);
}
