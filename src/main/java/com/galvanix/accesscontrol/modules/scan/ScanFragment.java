/*
 * Looks up a code that was scanned or typed and shows what it names. lookUp first tries an active
 * PIN in Realm. It then hands the code and any raw scan bytes to ScanHelper, whose callback tries
 * a visitor in Realm, then a recognised person. Only when nothing matched does it ask the server
 * through askServer. The Realm PIN and the server's Case both end in showPin, which picks the
 * active or inactive wording.
 */
package com.galvanix.accesscontrol.modules.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorRealmContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.scanners.ScanHelper;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Date;

import io.realm.Realm;

/**
 * The Scan tab (scan without the guard work list): a code scanned with the camera, or typed in, is
 * looked up and what it names is shown. An active PIN or a visitor comes from Realm (kept current by
 * the active-PINs heartbeat), a person from an ID document or the user register (ScanHelper);
 * anything else is asked of the server, which also knows PINs that are no longer active.
 */
public class ScanFragment extends Fragment {
    private EditText etCode;
    private TextView tvResult;
    /**
     * Registered when the fragment is constructed, because result launchers must be registered
     * before the fragment starts; a cancelled scan returns null contents and is ignored.
     */
    private final ActivityResultLauncher<ScanOptions> scanner = registerForActivityResult(new ScanContract(), result -> {
        if (result.getContents() != null) lookUp(result.getContents(), result.getRawBytes());
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        etCode = view.findViewById(R.id.et_code);
        tvResult = view.findViewById(R.id.tv_scan_result);
        view.findViewById(R.id.btn_scan).setOnClickListener(v -> scanner.launch(new ScanOptions().setBeepEnabled(false).setOrientationLocked(false)));
        // A typed code has no raw bytes, so ScanHelper has only the text to work from.
        view.findViewById(R.id.btn_look_up).setOnClickListener(v -> lookUp(etCode.getText().toString().trim(), null));
        return view;
    }

    private void lookUp(String code, byte[] rawData) {
        // The code is written back into the field so a camera scan shows what was read, even when
        // it is empty and nothing is looked up.
        etCode.setText(code);
        if (StringHelper.isNullOrEmpty(code)) return;
        // Each Realm is closed when its try block ends, so the PIN's fields are read out and
        // passed to showPin inside the block.
        try (Realm realm = Realm.getDefaultInstance()) {
            CaseContract pin = realm.where(CaseContract.class).equalTo("PIN", code).findFirst();
            if (pin != null) {
                showPin(pin.realmGet$PIN(), pin.realmGet$MessageBody(), pin.realmGet$Comments(), pin.realmGet$EndDate(), true);
                return;
            }
        }
        ScanHelper.getPersonFromBarcode(requireActivity(), rawData, code, person -> {
            // Without a recognised person the scanned code itself serves as the identifier, so a
            // visitor can still match by PersonIdentifier or by VisitorGuid.
            String personId = person == null ? code : person.PersonIdentificationNumber;
            try (Realm realm = Realm.getDefaultInstance()) {
                VisitorRealmContract visitor = realm.where(VisitorRealmContract.class).equalTo("PersonIdentifier", personId).or().equalTo("VisitorGuid", code).findFirst();
                if (visitor != null) {
                    // Blocked and Undesired may be null; only an explicit true on either one
                    // selects the blocked wording.
                    boolean blocked = Boolean.TRUE.equals(visitor.realmGet$Blocked()) || Boolean.TRUE.equals(visitor.realmGet$Undesired());
                    tvResult.setText(getString(blocked ? R.string.scan_visitor_blocked : R.string.scan_visitor, visitor.realmGet$VisitorName(), visitor.realmGet$PersonIdentifier()));
                    return;
                }
            }
            // A recognised person with no visitor record is shown from the document's details; the
            // server is asked only when neither a visitor nor a person matched.
            if (person != null)
                tvResult.setText(getString(R.string.scan_person, person._display(), person.PersonIdentificationNumber, person.DocumentType));
            else
                askServer(code);
        });
    }

    private void askServer(String code) {
        tvResult.setText(R.string.scan_asking_server);
        HttpClientHelper.volleyPOSTFormData(APIHelper.getBaseUrlWithPathString("Guard/Scan"), Collections.singletonMap("Code", code), result -> {
            // The reply can arrive after the fragment has left its activity, when getString and
            // the views can no longer be used, so the reply is then dropped.
            if (!isAdded()) return;
            JSONObject answer = result.JSONObjectResult;
            if (result.Error != null || answer == null) {
                tvResult.setText(ExceptionHelper.extractExceptionMessage(result.Error));
            } else if (answer.optInt("ReturnCode") == 200 && answer.optJSONObject("Case") != null) {
                JSONObject pin = answer.optJSONObject("Case");
                showPin(pin.optString("PIN"), pin.optString("MessageBody"), pin.optString("Comments"),
                        RealmController.parseDate(pin.optString("EndDate")), answer.optBoolean("Active"));
            } else {
                tvResult.setText(answer.optString("Message"));
            }
        });
    }

    private void showPin(String pin, String message, String comments, Date endDate, boolean active) {
        // A missing end date shows as a dash.
        tvResult.setText(getString(active ? R.string.scan_pin : R.string.scan_pin_inactive, pin, message, comments,
                endDate == null ? "-" : DateHelper.getDateOnlyFormatted(endDate)));
    }
}
