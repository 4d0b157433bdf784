package com.galvanix.openitemsdk.workitemlist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.Logger;

/**
 * Places a voice clearance call. Started with action {@link #ACTION_CALL} and a tel: URI as data.
 * With SIP set up (OpenItemData.isSIPEnabled) the number goes to the phone's SIP client as
 * sip:number@domain; otherwise the phone calls it (or, without the call permission, the dialler
 * opens with it). The call is recorded by TService/RecordingService when they run.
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

        Uri data = getIntent() != null ? getIntent().getData() : null;
        if (data != null && "tel".equalsIgnoreCase(data.getScheme()))
            numberToCall = data.getSchemeSpecificPart();
        if (numberToCall != null) call(numberToCall);
        finish();
    }

    private void call(String number) {
        OpenItemData settings = OpenItemData.getInstance();
        Intent intent;
        if (settings.isSIPEnabled())
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sip:" + number.replaceAll("[^0-9+]", "") + "@" + settings.getSIPDomain()));
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        else
            intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.e("VoiceClearanceActivity", "call", e, false);
            Toast.makeText(this, R.string.voice_clearance_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
