/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging): messages come from
 * Google's servers, which these machines lack. A plain holder made from a data map and an optional
 * notification, or from a Bundle of the form a push intent carries: "from", "google.message_id",
 * "gcm.notification.title/body/icon/sound", every other key being data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a push message's sender, id, data map and optional notification. The Bundle constructor
 * sorts keys in one pass: "from" and the message-id keys fill their fields, and any
 * "gcm.notification." key makes a Notification even when its field is not one of the four read.
 * Other keys, except those starting "google." or "gcm." and "collapse_key", become data, with
 * values made strings by String.valueOf.
 */
public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final String mFrom;
    private final String mMessageId;
    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this(null, null, data, notification);
    }

    public RemoteMessage(String from, String messageId, Map<String, String> data, Notification notification) {
        mFrom = from;
        mMessageId = messageId;
        mData = Collections.unmodifiableMap(data == null ? new HashMap<String, String>() : new HashMap<>(data));
        mNotification = notification;
    }

    public RemoteMessage(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        String from = null;
        String messageId = null;
        String title = null, body = null, icon = null, sound = null;
        boolean hasNotification = false;
        for (String key : extras.keySet()) {
            Object raw = extras.get(key);
            String value = raw == null ? null : String.valueOf(raw);
            if ("from".equals(key)) {
                from = value;
            } else if ("google.message_id".equals(key) || "message_id".equals(key)) {
                messageId = value;
            } else if (key.startsWith(NOTIFICATION_PREFIX)) {
                hasNotification = true;
                String field = key.substring(NOTIFICATION_PREFIX.length());
                if ("title".equals(field)) title = value;
                else if ("body".equals(field)) body = value;
                else if ("icon".equals(field)) icon = value;
                else if ("sound".equals(field) || "sound2".equals(field)) sound = value;
            } else if (!key.startsWith("google.") && !key.startsWith("gcm.") && !"collapse_key".equals(key)) {
                data.put(key, value);
            }
        }
        mFrom = from;
        mMessageId = messageId;
        mData = Collections.unmodifiableMap(data);
        mNotification = hasNotification ? new Notification(title, body, icon, sound) : null;
    }

    /** The data payload; empty, never null, when there is none. */
    public Map<String, String> getData() {
        return mData;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getMessageId() {
        return mMessageId;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;
        private final String mIcon;
        private final String mSound;

        public Notification(String title, String body, String sound) {
            this(title, body, null, sound);
        }

        public Notification(String title, String body, String icon, String sound) {
            mTitle = title;
            mBody = body;
            mIcon = icon;
            mSound = sound;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getSound() {
            return mSound;
        }
    }
}
