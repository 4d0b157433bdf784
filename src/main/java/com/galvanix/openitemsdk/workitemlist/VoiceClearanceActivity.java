// Host for voice clearance calls; filled by its own issue.
package com.galvanix.openitemsdk.workitemlist;

import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Places a voice clearance call. Started with action {@link #ACTION_CALL} and a tel: URI as data.
 */
public class VoiceClearanceActivity extends AppCompatActivity {

    public static final String ACTION_CALL = "com.galvanix.openitemsdk.ACTION_CALL";

    /**
     * The number of the tel: URI the activity was started with; null without one.
     */
    protected String numberToCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        Uri data = getIntent() != null ? getIntent().getData() : null;
        if (data != null && "tel".equalsIgnoreCase(data.getScheme()))
            numberToCall = data.getSchemeSpecificPart();
    }
}
