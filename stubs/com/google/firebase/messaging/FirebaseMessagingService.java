/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): messages
 * and tokens are pushed by Google's servers through the Play services app, neither of which is
 * here, so nothing calls it on its own. A plain Service whose hooks do nothing by default;
 * subclasses override them and tests call them directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
