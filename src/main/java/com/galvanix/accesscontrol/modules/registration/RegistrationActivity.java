package com.galvanix.accesscontrol.modules.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.OTPDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.registration.lib.client.Client;
import com.galvanix.accesscontrol.modules.registration.utils.RegistrationHelper;
import com.galvanix.accesscontrol.repositories.UserRepository;
import com.galvanix.accesscontrol.utils.DialogHelper;
import com.galvanix.accesscontrol.utils.PhoneNumberUtil;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.wyobi.openitemcore.lib.exceptions.registration.UnspecifiedEstateException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers this device, for LaunchActivity (request 1001). The mobile number names the estates
 * that know it (one is taken as it is, several are offered in ClientSelectionDialog); the server
 * texts a one-time PIN for the chosen estate; OTPDialog takes the PIN, and the server checks it and
 * registers the device's registration hash. AppData then holds the member, client config key,
 * base URL and hash, and the screen finishes with RESULT_OK.
 */
public class RegistrationActivity extends AppCompatActivity {

    private static final String TAG = "RegistrationActivity";

    /**
     * Digits of the server's one-time PIN (the numDigits of dialog_action_with_otp).
     */
    static final int OTP_LENGTH = 5;

    /**
     * A new PIN may be asked for once this many seconds have passed since the last one was sent.
     */
    static final long OTP_RESEND_SECONDS = 30;

    /**
     * Reopening the screen within this many seconds of sending a PIN goes straight back to the
     * PIN entry.
     */
    static final long OTP_VALID_SECONDS = 600;

    private static final int RETURN_CODE_OK = 200;
    private static final int RETURN_CODE_WRONG_PIN = 401;
    private static final int RETURN_CODE_NOT_FOUND = 404;

    private EditText etMobileNumber;
    private TextView tvEstate;
    private Button btnRegister;

    private ProgressDialog mProgress;
    private OTPDialog mOTPDialog;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * The estate a registration link or this build names ("" when the number may pick any).
     */
    private String mPresetClientConfigKey = "";
    private String mPresetEstateName = "";

    private String mContactNumber;
    private Client mClient;
    private boolean mVerifying = false;

    /**
     * A server answer whose ReturnCode is not 200, with its Message.
     */
    static class ServerMessageException extends Exception {
        final int returnCode;

        ServerMessageException(int returnCode, String message) {
            super(message);
            this.returnCode = returnCode;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);

        // Dialogs restored by the fragment manager have lost their handlers and emitters; the
        // state below shows them again where needed.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }

        etMobileNumber = findViewById(R.id.et_registration_mobile_number);
        tvEstate = findViewById(R.id.tv_registration_estate);
        btnRegister = findViewById(R.id.btn_registration_register);
        TextView tvSupport = findViewById(R.id.tv_registration_support);

        mProgress = new ProgressDialog(this);
        mProgress.setTitle(getString(R.string.registration_progress_title));

        readPresets(getIntent());

        btnRegister.setOnClickListener(v -> onRegister());
        tvSupport.setOnClickListener(v -> openSupportRequest());

        resumePendingVerification();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The progress window goes with the screen; once destroyed it can no longer be dismissed.
        if (isFinishing()) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending calls and a waiting estate choice end here, so no callback reaches this screen.
        if (!mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Leaving registration without registering leaves the app: the splash behind it has nothing
     * to show.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finishAffinity();
    }

    /**
     * A registration link (or the extras of the same names) may carry the mobile number, the
     * estate's client config key and its name. Without a key in the link, a client build's own
     * key names the estate. Keys of multi-estate brands are dropped (filterClientConfigKey), so
     * their numbers may choose among all their estates.
     */
    private void readPresets(Intent intent) {
        String clientConfigKey = intentValue(intent, RegistrationHelper.INTENT_EXTRA_CLIENT_CONFIG_KEY);
        if (StringHelper.isNullOrEmpty(clientConfigKey)) {
            clientConfigKey = getString(R.string.ClientConfigKey);
        }
        mPresetClientConfigKey = StringHelper.isNullOrEmpty(clientConfigKey) ? "" : RegistrationHelper.filterClientConfigKey(clientConfigKey.trim());

        mPresetEstateName = StringHelper.isNullOrEmpty(mPresetClientConfigKey) ? "" : nullToEmpty(intentValue(intent, RegistrationHelper.INTENT_EXTRA_ESTATE_NAME));
        if (!StringHelper.isNullOrEmpty(mPresetEstateName)) {
            tvEstate.setText(getString(R.string.registration_estate_preset, mPresetEstateName));
            tvEstate.setVisibility(View.VISIBLE);
        }

        String mobileNumber = intentValue(intent, RegistrationHelper.INTENT_EXTRA_MOBILE_NUMBER);
        if (!StringHelper.isNullOrEmpty(mobileNumber)) {
            etMobileNumber.setText(mobileNumber);
        }
    }

    private static String intentValue(Intent intent, String name) {
        if (intent == null) {
            return null;
        }
        String value = intent.getStringExtra(name);
        Uri data = intent.getData();
        if (StringHelper.isNullOrEmpty(value) && data != null && data.isHierarchical()) {
            value = data.getQueryParameter(name);
        }
        return value;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The number as typed, without spaces, dashes, dots or brackets.
     */
    private static String cleanNumber(String number) {
        return number == null ? "" : number.trim().replaceAll("[\\s().-]", "");
    }

    /**
     * Step 1: the estates that know the number. Step 2: the estate (chosen by the user when
     * several). Step 3: the one-time PIN is texted for that estate.
     */
    void onRegister() {
        String number = cleanNumber(etMobileNumber.getText().toString());
        if (number.isEmpty()) {
            showMessage(getString(R.string.error), getString(R.string.registration_number_required));
            return;
        }
        if (!PhoneNumberUtil.validatePhoneNumber(number)) {
            showMessage(getString(R.string.error), getString(R.string.registration_number_invalid));
            return;
        }

        mContactNumber = number;
        btnRegister.setEnabled(false);
        showProgress(getString(R.string.registration_progress_lookup));

        mDisposable.add(UserRepository.RequestClientContractForContactNumber(number)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::readClients)
                .flatMap(this::chooseClient)
                .flatMap(client -> {
                    mClient = client;
                    showProgress(getString(R.string.registration_progress_otp));
                    return enrollDevice(client);
                })
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String message) {
                        btnRegister.setEnabled(true);
                        onOTPSent(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        btnRegister.setEnabled(true);
                        onRegistrationError(e);
                    }
                }));
    }

    /**
     * The Clients of the answer; an answer other than 200 becomes a ServerMessageException.
     */
    private List<Client> readClients(HttpResponseResult result) throws Exception {
        JSONObject json = requireSuccess(result);
        List<Client> clients = new ArrayList<>();
        JSONArray array = json.optJSONArray("Clients");
        for (int i = 0; array != null && i < array.length(); i++) {
            clients.add(new Client(array.getJSONObject(i)));
        }
        return clients;
    }

    /**
     * Narrows the estates to the preset one, if any. One estate is taken as it is; several are
     * offered in ClientSelectionDialog, whose back button ends the flow with
     * UnspecifiedEstateException.
     */
    private Single<Client> chooseClient(List<Client> clients) throws Exception {
        List<Client> candidates = new ArrayList<>();
        for (Client client : clients) {
            if (StringHelper.isNullOrEmpty(mPresetClientConfigKey) || mPresetClientConfigKey.equalsIgnoreCase(client.getClientConfigKey())) {
                candidates.add(client);
            }
        }

        if (candidates.isEmpty()) {
            String estate = StringHelper.isNullOrEmpty(mPresetEstateName) ? mPresetClientConfigKey : mPresetEstateName;
            throw new ServerMessageException(RETURN_CODE_NOT_FOUND, getString(R.string.registration_estate_not_found, estate));
        }

        if (candidates.size() == 1) {
            return Single.just(candidates.get(0));
        }

        mProgress.dismiss();
        return Single.create(emitter -> new ClientSelectionDialog.Builder(this)
                .setClients(candidates)
                .setClientSelectionListener(emitter)
                .build()
                .show(getSupportFragmentManager(), "ClientSelectionDialog"));
    }

    /**
     * Asks for a PIN for the estate; gives the server's Message.
     */
    private Single<String> enrollDevice(Client client) {
        return UserRepository.EnrollDeviceForOTP(mContactNumber, client.getClientConfigKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> requireSuccess(result).optString("Message", ""));
    }

    /**
     * Keeps the OTP bookkeeping (sent, when, to which number, for which estate), so a reopened
     * screen goes back to the PIN entry and a new PIN is only sent after a pause.
     */
    private void onOTPSent(String message) {
        mProgress.dismiss();

        AppData appData = AppData.getInstance();
        appData.setIsRegistrationOTPSent(true);
        appData.setVerificationOTPSentSeconds(System.currentTimeMillis() / 1000);
        appData.setPhoneNumberForVerification(mContactNumber);
        appData.setMemberNumber(mClient.getMembershipNumber());
        appData.setClientConfigKey(mClient.getClientConfigKey());
        appData.putSelectedEstate(mClient.getClientName());

        showOTPDialog(message);
    }

    /**
     * A PIN sent for this number and estate a short while ago is entered without asking again.
     */
    private void resumePendingVerification() {
        AppData appData = AppData.getInstance();
        String number = appData.getPhoneNumberForVerification();
        String clientConfigKey = appData.getClientConfigKey();
        long elapsed = System.currentTimeMillis() / 1000 - appData.getVerificationOTPSentSeconds();

        if (appData.getIsRegistrationOTPSent() && !StringHelper.isNullOrEmpty(number)
                && !StringHelper.isNullOrEmpty(clientConfigKey) && elapsed >= 0 && elapsed < OTP_VALID_SECONDS) {
            mContactNumber = number;
            mClient = new Client(clientConfigKey, appData.getSelectedEstate(), appData.getMemberNumber());
            etMobileNumber.setText(number);
            showOTPDialog(null);
        }
    }

    private void showOTPDialog(String message) {
        if (mOTPDialog != null && mOTPDialog.isAdded()) {
            mOTPDialog.dismissAllowingStateLoss();
        }

        String text = StringHelper.isNullOrEmpty(message) ? getString(R.string.registration_otp_message, mContactNumber) : message;

        mOTPDialog = new OTPDialog.Builder()
                .setTitle(getString(R.string.registration_otp_title))
                .setMessage(text)
                .setPrimaryAction(new ActionDialogButton(getString(R.string.registration_verify), (dialog, view) -> verifyPin()))
                .setSecondaryAction(new ActionDialogButton(getString(R.string.registration_resend_pin), (dialog, view) -> resendPin()))
                .setListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The last digit sends the PIN without a tap on Verify.
                        if (s != null && s.length() == OTP_LENGTH) {
                            verifyPin();
                        }
                    }
                })
                .create();
        mOTPDialog.show(this);
    }

    private String enteredPin() {
        if (mOTPDialog == null || mOTPDialog.getInput() == null || mOTPDialog.getInput().getText() == null) {
            return "";
        }
        return mOTPDialog.getInput().getText().toString().trim();
    }

    /**
     * Step 4: the server checks the PIN and registers the device's hash.
     */
    void verifyPin() {
        if (mVerifying || mClient == null) {
            return;
        }

        String pin = enteredPin();
        if (pin.length() < OTP_LENGTH) {
            showMessage(getString(R.string.error), getString(R.string.registration_pin_required));
            return;
        }

        final String registrationHash = AccessControlApplication.generateRegistrationHash(mClient.getMembershipNumber());

        mVerifying = true;
        showProgress(getString(R.string.registration_progress_verify));

        mDisposable.add(UserRepository.RequestClientContract(mContactNumber, mClient.getClientConfigKey(), pin, registrationHash)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::requireSuccess)
                .subscribeWith(new DisposableSingleObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject contract) {
                        mVerifying = false;
                        try {
                            onRegistered(contract, registrationHash);
                        } catch (Exception ex) {
                            onRegistrationError(ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mVerifying = false;
                        onRegistrationError(e);
                    }
                }));
    }

    /**
     * Stores the registration and hands back to LaunchActivity, which logs in with it.
     */
    private void onRegistered(JSONObject contract, String registrationHash) throws Exception {
        String membershipNumber = contract.getString("MembershipNumber");
        String clientConfigKey = contract.getString("ClientConfigKey");
        String baseUrl = contract.getString("OpenItemServiceBaseUrl");

        AppData appData = AppData.getInstance();
        appData.setMemberNumber(membershipNumber);
        appData.setMemberName(contract.optString("ContactName", ""));
        appData.setClientConfigKey(clientConfigKey);
        appData.putSelectedEstate(contract.optString("ClientName", mClient.getClientName()));
        appData.setServiceBaseUrl(baseUrl);
        appData.setRegistrationHash(registrationHash);
        appData.setIsRegistered(true);

        Log.d(TAG, "Registered " + membershipNumber + " with " + clientConfigKey);

        mProgress.dismiss();
        if (mOTPDialog != null) {
            mOTPDialog.dismissAllowingStateLoss();
        }

        Intent result = new Intent();
        result.putExtra(RegistrationHelper.INTENT_EXTRA_MOBILE_NUMBER, mContactNumber);
        result.putExtra(RegistrationHelper.INTENT_EXTRA_CLIENT_CONFIG_KEY, clientConfigKey);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Sends a new PIN, once OTP_RESEND_SECONDS have passed since the last one.
     */
    void resendPin() {
        if (mClient == null) {
            return;
        }

        long elapsed = System.currentTimeMillis() / 1000 - AppData.getInstance().getVerificationOTPSentSeconds();
        if (elapsed >= 0 && elapsed < OTP_RESEND_SECONDS) {
            showMessage(getString(R.string.registration_resend_pin), getString(R.string.registration_resend_wait, (int) (OTP_RESEND_SECONDS - elapsed)));
            return;
        }

        showProgress(getString(R.string.registration_progress_otp));
        mDisposable.add(enrollDevice(mClient)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String message) {
                        mProgress.dismiss();
                        AppData.getInstance().setIsRegistrationOTPSent(true);
                        AppData.getInstance().setVerificationOTPSentSeconds(System.currentTimeMillis() / 1000);
                        if (mOTPDialog != null && mOTPDialog.getInput() != null) {
                            mOTPDialog.getInput().clearText();
                        }
                        Toast.makeText(RegistrationActivity.this, getString(R.string.registration_otp_resent), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onRegistrationError(e);
                    }
                }));
    }

    /**
     * The answer's JSON when its ReturnCode is 200 (a missing ReturnCode counts as 200, as in
     * LaunchActivity); otherwise a ServerMessageException with the server's Message.
     */
    private JSONObject requireSuccess(HttpResponseResult result) throws Exception {
        if (result == null || result.JSONObjectResult == null) {
            if (result != null && result.Error != null) {
                throw new Exception(result.Error);
            }
            throw new ServerMessageException(0, getString(R.string.registration_failed));
        }

        JSONObject json = result.JSONObjectResult;
        int returnCode = json.optInt("ReturnCode", RETURN_CODE_OK);
        if (returnCode != RETURN_CODE_OK) {
            String message = json.optString("Message", "");
            if (StringHelper.isNullOrEmpty(message)) {
                message = getString(returnCode == RETURN_CODE_WRONG_PIN ? R.string.registration_wrong_pin : R.string.registration_failed);
            }
            throw new ServerMessageException(returnCode, message);
        }
        return json;
    }

    /**
     * Backing out of the estate list ends quietly. A wrong PIN clears the PIN boxes. A server
     * message about an expired registration offers a support email; an unknown number offers the
     * support request form. No reply from the server says so.
     */
    void onRegistrationError(Throwable e) {
        mProgress.dismiss();

        if (e instanceof UnspecifiedEstateException) {
            Log.d(TAG, "No estate chosen.");
            return;
        }

        if (e instanceof ServerMessageException) {
            ServerMessageException error = (ServerMessageException) e;
            String message = error.getMessage();

            if (message != null && message.toLowerCase().contains("expired")) {
                DialogHelper.showExpiredUserSupportDialog(this, message, getString(R.string.app_name));
            } else if (error.returnCode == RETURN_CODE_WRONG_PIN) {
                if (mOTPDialog != null && mOTPDialog.getInput() != null) {
                    mOTPDialog.getInput().clearText();
                }
                showMessage(getString(R.string.error), message);
            } else if (error.returnCode == RETURN_CODE_NOT_FOUND) {
                showNotRegistered(message);
            } else {
                showMessage(getString(R.string.error), message);
            }
            return;
        }

        Crashlytics.getInstance().recordException(TAG, e);

        if (e instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) e;
            if (volleyError.networkResponse == null) {
                showMessage(getString(R.string.error), getString(R.string.registration_no_reply));
            } else {
                showMessage(getString(R.string.error), serverMessage(volleyError, getString(R.string.registration_failed)));
            }
            return;
        }

        showMessage(getString(R.string.error), getString(R.string.registration_failed));
    }

    /**
     * The Message of an HTTP error's JSON body, or the fallback.
     */
    private static String serverMessage(VolleyError error, String fallback) {
        try {
            if (error.networkResponse.data != null) {
                JSONObject json = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                String message = json.optString("Message", "");
                if (!StringHelper.isNullOrEmpty(message)) {
                    return message;
                }
            }
        } catch (Exception ignored) {
            // Not JSON: the fallback is shown.
        }
        return fallback;
    }

    private void showNotRegistered(String message) {
        new ActionDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setMessage(message)
                .setPrimaryAction(new ActionDialogButton(getString(R.string.ok), (dialog, view) -> dialog.dismiss()))
                .setSecondaryAction(new ActionDialogButton(getString(R.string.email_support_heading), (dialog, view) -> {
                    dialog.dismiss();
                    openSupportRequest();
                }))
                .create()
                .show();
    }

    private void showMessage(String title, String message) {
        new ActionDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPrimaryAction(new ActionDialogButton(getString(R.string.ok), (dialog, view) -> dialog.dismiss()))
                .create()
                .show();
    }

    private void showProgress(String message) {
        mProgress.setMessage(message);
        mProgress.show();
    }

    /**
     * The support request form, filled with the number typed here and the estate, if known.
     */
    void openSupportRequest() {
        Intent intent = new Intent(this, RegistrationSupportActivity.class);
        intent.putExtra(RegistrationHelper.INTENT_EXTRA_MOBILE_NUMBER, cleanNumber(etMobileNumber.getText().toString()));
        String estate = mClient != null ? mClient.getClientName() : mPresetEstateName;
        intent.putExtra(RegistrationHelper.INTENT_EXTRA_ESTATE_NAME, nullToEmpty(estate));
        startActivity(intent);
    }
}
