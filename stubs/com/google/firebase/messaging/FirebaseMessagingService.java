/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging): messages
 * and tokens are pushed by Google's servers through the Play services app, neither of which is
 * here. A plain Service whose hooks do nothing by default; subclasses override them and tests call
 * them directly. A token that the FirebaseInstanceId stand-in issues is handed to onNewToken of the
 * service that the app's manifest registers for MESSAGING_EVENT (deliverNewToken).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs each messaging service of the app once, on the app's context, for the new token. */
    public static void deliverNewToken(Context context, String token) {
        Intent event = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) {
            try {
                FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name)
                        .getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onCreate();
                service.onNewToken(token);
                service.onDestroy();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w("FirebaseMessaging", "no messaging service " + info.serviceInfo.name + ": " + e);
            }
        }
    }
}
