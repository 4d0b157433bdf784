package com.galvanix.accesscontrol.modules.inbox.lib;

import com.galvanix.accesscontrol.modules.inbox.adapters.InboxMessageAdapter;

/**
 * Called once the inbox is asked to delete every message shown ("Delete all"). It is the
 * adapter's {@link InboxMessageAdapter.OnMarkAllAsDeletedCallback} under the name the adapter's
 * markAllAsDeleted takes.
 */
public interface OnMessageDeleted extends InboxMessageAdapter.OnMarkAllAsDeletedCallback {
}
