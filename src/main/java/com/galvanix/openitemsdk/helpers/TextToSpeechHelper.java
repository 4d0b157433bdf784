package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

/**
 * The text-to-speech data check: the result of ACTION_CHECK_TTS_DATA and the install screen for
 * missing voice data.
 */
public class TextToSpeechHelper {
    private static final String TAG = TextToSpeechHelper.class.getSimpleName();

    /**
     * True when the result code of the check intent says the voice data is there.
     */
    public static boolean isTtsCheckPassed(int resultCode) {
        return resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;
    }

    /**
     * Opens the engine's screen for installing voice data; its result comes back under the
     * request code.
     */
    public static void startTtsInstallIntent(Activity activity, int requestCode) {
        if (UIHelper.isFinishingOrNull(activity)) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No text-to-speech engine offers voice data", e);
        }
    }
}
