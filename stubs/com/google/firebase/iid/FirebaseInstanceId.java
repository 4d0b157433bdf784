/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid): tokens come from Google's servers,
 * which these machines lack. It hands out one token per install and keeps it: a random UUID saved
 * in the app's SharedPreferences ("firebase_instance_id", key "token"). deleteInstanceId forgets
 * it, so the next getInstanceId makes a new one. The app context is found the way Firebase's own
 * start-up finds it when no Context is passed: through the current Application. A new token is
 * handed to the app's messaging service, as Firebase hands every newly issued one.
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TAG = "FirebaseInstanceId";
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** Used only when no Application can be found (then the token lasts for this process). */
    private String mMemoryToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A completed task with this install's token; its listeners run on the main looper. */
    public Task<InstanceIdResult> getInstanceId() {
        String[] issued = new String[1];
        String token = getOrCreateToken(issued);
        Application app = currentApplication();
        if (issued[0] != null && app != null) {
            FirebaseMessagingService.deliverNewToken(app, issued[0]);
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }

    /** Forgets the token. Declared to throw as the real call does (it would reach the network). */
    public void deleteInstanceId() throws IOException {
        synchronized (this) {
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                if (!prefs.edit().remove(KEY_TOKEN).commit()) {
                    throw new IOException("could not delete the instance id");
                }
            }
            mMemoryToken = null;
        }
        Log.d(TAG, "instance id deleted");
    }

    /** The token; a newly made one is also put in issued[0]. */
    private synchronized String getOrCreateToken(String[] issued) {
        SharedPreferences prefs = prefs();
        String token = prefs != null ? prefs.getString(KEY_TOKEN, null) : mMemoryToken;
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).commit();
            } else {
                mMemoryToken = token;
            }
            issued[0] = token;
            Log.d(TAG, "new instance id token");
        }
        return token;
    }

    private static SharedPreferences prefs() {
        Context context = currentApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.w(TAG, "no current application: " + e);
            return null;
        }
    }
}
