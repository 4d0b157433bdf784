// Host for call recording; filled by its own issue.
package com.galvanix.openitemsdk.ivr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Records voice clearance calls into the app's "recordings" folder. While it runs, the app holds
 * back its upload tasks.
 */
public class RecordingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
