package com.galvanix.openitemsdk.ivr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galvanix.openitemsdk.helpers.Logger;

/**
 * Follows phone calls for recording. Started by the main screen after the audio recording
 * request (request code 12). A call in progress starts RecordingService; the phone going idle
 * stops it. Without the phone state permission it only logs that it cannot follow calls.
 */
public class TService extends Service {
    private PhoneStateListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (listener == null) {
            listener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    Intent recording = new Intent(TService.this, RecordingService.class);
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK) startService(recording);
                    else if (state == TelephonyManager.CALL_STATE_IDLE) stopService(recording);
                }
            };
            try {
                ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                Logger.e("TService", "No phone state permission: calls are not recorded", e, false);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (listener != null)
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
}
