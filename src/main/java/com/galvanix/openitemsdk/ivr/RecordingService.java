package com.galvanix.openitemsdk.ivr;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.Logger;

import java.io.File;

/**
 * Records voice clearance calls into the app's "recordings" folder, one file per call, from the
 * microphone (apps may not record the call's line). While it runs, the app holds back its upload
 * tasks.
 */
public class RecordingService extends Service {
    private MediaRecorder recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (recorder == null) {
            File file = new File(OpenItemSDK.getAppFolder(this, OpenItemSDK.FOLDER_RECORDINGS), "call_" + DateHelper.getDateTimeFileNameFormatted() + ".3gp");
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(file.getPath());
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                Logger.e("RecordingService", "Could not record the call", e, false);
                recorder.release();
                recorder = null;
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.e("RecordingService", "Recording ended without data", e, false);
            }
            recorder.release();
        }
        super.onDestroy();
    }
}
