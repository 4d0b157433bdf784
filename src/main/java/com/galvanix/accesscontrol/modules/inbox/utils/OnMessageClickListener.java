package com.galvanix.accesscontrol.modules.inbox.utils;

import android.view.View;

import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

/**
 * Told when an inbox row is tapped to open its message.
 */
public interface OnMessageClickListener {

    void OnClick(View view, InboxMessage item);
}
