// Host for the telephony (call state) service; filled by its own issue.
package com.galvanix.openitemsdk.ivr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Follows phone calls for recording. Started by the main screen after the audio recording
 * request (request code 12).
 */
public class TService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
