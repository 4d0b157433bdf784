/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging): topic
 * subscriptions are made on Google's servers, which these machines lack. subscribeToTopic keeps
 * the topic and returns a completed task.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (mTopics) {
            mTopics.add(topic);
        }
        Log.d(TAG, "subscribed to topic " + topic);
        return Tasks.forResult(null);
    }
}
