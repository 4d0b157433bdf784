/*
 * Builds the emergency-call screen from AppData settings that are read once, when the view is
 * created. Each number button is bound to its number or hidden, and the optional texts appear only
 * when their setting holds a value. Every call goes through call(), which checks the number,
 * builds a tel: URI and chooses a direct call or the dialer by the CALL_PHONE permission. Every
 * launch goes through open(), which turns a missing handler app into a toast.
 */
package com.galvanix.accesscontrol.modules.panic;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * The Panic tab. The SOS button calls the estate's panic number (PrincipalTelNo); when the
 * MobileAppSOSLongPress rule is on it must be held, otherwise a tap calls. Medical and roadside
 * buttons appear when those numbers are set, the SOS user manual opens when one is configured,
 * and members without the SOS service (IsSOS false) see the advanced-feature message.
 * With the CALL_PHONE permission the number is called at once; without it the dialer opens with
 * the number and the permission is asked for (MainActivity reports a grant).
 */
public class PanicButtonFragment extends Fragment {

    private static final String TAG = "PanicButtonFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panic_button, container, false);

        AppData appData = AppData.getInstance();

        Button btnPanic = view.findViewById(R.id.btnPanic);
        TextView tvInstruction = view.findViewById(R.id.tvPanicInstruction);
        boolean longPress = appData.getMobileAppSOSLongPress();
        // The panic number is read from AppData when the button is pressed, while the medical and
        // roadside numbers are captured when their buttons are bound.
        tvInstruction.setText(longPress ? R.string.panic_hold_instruction : R.string.panic_tap_instruction);
        if (longPress) {
            btnPanic.setOnLongClickListener(v -> {
                call(AppData.getInstance().getPrincipalPanicNr());
                // Returning true consumes the long press, so the click listener below does not
                // also fire when the finger lifts.
                return true;
            });
            // In hold mode a plain tap only repeats the hold instruction and never calls.
            btnPanic.setOnClickListener(v -> Toast.makeText(v.getContext(), R.string.panic_hold_instruction, Toast.LENGTH_SHORT).show());
        } else {
            btnPanic.setOnClickListener(v -> call(AppData.getInstance().getPrincipalPanicNr()));
        }

        bindNumberButton(view.findViewById(R.id.btnPanicMedical), appData.getMobileAppSOSMedicalNumber());
        bindNumberButton(view.findViewById(R.id.btnPanicRoadside), appData.getMobileAppSOSRoadsideNumber());

        TextView tvAdvanced = view.findViewById(R.id.tvPanicAdvancedMessage);
        String advancedMessage = appData.getSOSAdvancedFeatureMessage();
        // The literal text "null" counts as no message, the same as null or an empty string.
        if (!appData.getIsSOS() && !StringHelper.isNullOrEmpty(advancedMessage) && !"null".equals(advancedMessage)) {
            tvAdvanced.setText(advancedMessage);
            tvAdvanced.setVisibility(View.VISIBLE);
        } else {
            tvAdvanced.setVisibility(View.GONE);
        }

        TextView tvManual = view.findViewById(R.id.tvPanicUserManual);
        String manual = appData.getMobileAppSOSUserManual();
        if (!StringHelper.isNullOrEmpty(manual) && !"null".equals(manual)) {
            tvManual.setVisibility(View.VISIBLE);
            // manual is captured as it was read here; a value that no app can open ends in
            // open()'s toast.
            tvManual.setOnClickListener(v -> open(new Intent(Intent.ACTION_VIEW, Uri.parse(manual))));
        } else {
            tvManual.setVisibility(View.GONE);
        }

        return view;
    }

    private void bindNumberButton(Button button, String number) {
        // A number that is empty or is the text "null" hides its button, so the button is never
        // bound to a call.
        if (StringHelper.isNullOrEmpty(number) || "null".equals(number)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> call(number));
        }
    }

    private void call(String number) {
        FragmentActivity activity = getActivity();
        // getActivity() is null once the fragment is detached, and then the press does nothing.
        if (activity == null)
            return;

        // The panic number arrives here unchecked, so this check shows a toast in place of the
        // hidden-button handling used for the other numbers.
        if (StringHelper.isNullOrEmpty(number) || "null".equals(number)) {
            Toast.makeText(activity, R.string.panic_number_missing, Toast.LENGTH_LONG).show();
            return;
        }

        // The number is trimmed and then encoded into the URI; for example " +27 11 " becomes
        // "tel:%2B27%2011".
        Uri telUri = Uri.parse("tel:" + Uri.encode(number.trim()));
        Crashlytics.getInstance().log("[" + TAG + "] Calling " + number);

        // ACTION_CALL dials at once but needs the permission. ACTION_DIAL needs none and only
        // opens the dialer with the number filled in, so the permission request that follows
        // serves later presses.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            open(new Intent(Intent.ACTION_CALL, telUri));
        } else {
            open(new Intent(Intent.ACTION_DIAL, telUri));
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, MainActivity.REQUEST_CODE_PERMISSION_CALL);
        }
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Crashlytics.getInstance().recordException(e);
            // The context can be gone by the time the exception is caught, and then only the crash
            // log records the failure.
            if (getContext() != null)
                Toast.makeText(getContext(), R.string.panic_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
