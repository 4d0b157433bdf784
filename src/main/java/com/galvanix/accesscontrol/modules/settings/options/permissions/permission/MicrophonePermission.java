/*
 * Entry "Microphone" asks only to record audio, under request code 5581.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import androidx.fragment.app.Fragment;

public class MicrophonePermission extends Permission {

    public MicrophonePermission(Fragment fragment) {
        super(fragment, "Microphone", 5581, Manifest.permission.RECORD_AUDIO);
    }
}
