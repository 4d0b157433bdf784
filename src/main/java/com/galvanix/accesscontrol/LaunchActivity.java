/*
 * Shows a splash image and waits a configurable delay before deciding where to send the user. If
 * the user is unregistered and not third-party, or no client config key is stored, it opens
 * registration for a result. Otherwise it fetches the contact record from the server, applies it
 * to the AppData singleton and opens MainActivity. For guards with a license key, a license
 * activation runs before MainActivity opens. A non-launcher intent is kept in the view model as a
 * deep link and passed on to whichever screen opens next. Contact requests live in a shared
 * CompositeDisposable, and the delayed launch lives in a Handler; both are cancelled when the
 * activity is destroyed.
 */
package com.galvanix.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.models.LaunchViewModel;
import com.galvanix.accesscontrol.modules.registration.RegistrationActivity;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.BuildHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.wyobi.rosetta.Rosetta;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

public class LaunchActivity extends AppCompatActivity {

    private static final String TAG = "LaunchActivity";
    /**
     * Request code for the registration screen; onActivityResult uses it to tell a finished
     * registration apart.
     */
    private static final int REQUEST_REGISTRATION = 1001;
    /**
     * Compared in onActivityResult, where an OK result with this code opens MainActivity.
     */
    private static final int REQUEST_VERIFICATION = 1002;

    /**
     * Holds the contact requests from refreshContract and loginContract. onDestroy disposes it,
     * and onNewIntent clears it or replaces it after disposal.
     */
    private CompositeDisposable disposable;
    /**
     * Kept apart from the composite because it is an RxJava 3 Disposable, while the composite is
     * the RxJava 2 type.
     */
    private Disposable mlicenseRequest;

    /**
     * Holds the pending deep link in mRoute. serveApplication clears it once it has been
     * forwarded.
     */
    private LaunchViewModel mlaunch;

    /**
     * Shown while the license activation in serveApplication is subscribed, and dismissed when it
     * finishes either way.
     */
    ProgressDialog mDownloadFile;

    /**
     * Delay in milliseconds before the launch decision. The 1000 is only a default; onCreate
     * replaces it with the splash_length string resource.
     */
    int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper. Removing its
     * callbacks cancels a launch that has not yet run.
     */
    private final Handler launchHandler = new Handler();
    ImageView imgSplashScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The catch only records the exception. Anything thrown before onLaunch leaves the
        // activity on the splash with no launch scheduled.
        try{
            super.onCreate(savedInstanceState);

            setContentView(R.layout.launch_screen);

            mlaunch = ViewModelProviders.of(this).get(LaunchViewModel.class);

            imgSplashScreen = findViewById(R.id.imgSplashScreen);
            // splash_length must parse as an integer. A non-numeric value throws here and ends
            // onCreate in the catch.
            SPLASH_DISPLAY_LENGTH = Integer.valueOf(getResources().getString(R.string.splash_length));

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            disposable = new CompositeDisposable();

            // Glide is skipped when the view's context is finishing, so no image load starts for
            // an activity being torn down.
            if(imgSplashScreen != null && !UIHelper.isFinishingOrNull(imgSplashScreen.getContext())) {
                Glide.with(imgSplashScreen.getContext())
                        .load(R.drawable.splash)
                        .into(imgSplashScreen);
            }

            mDownloadFile = new ProgressDialog(this);
            mDownloadFile.setTitle("Activating License");

            Intent incomingIntent = getIntent();

            if(incomingIntent != null) {
                // The launcher start arrives as ACTION_MAIN. Only other actions, such as a deep
                // link, are stored as a route.
                if(incomingIntent.getAction() != null && !incomingIntent.getAction().equals(Intent.ACTION_MAIN)) {
                    Log.d("DeepLinking", "Received an Intent.");
                    mlaunch.onRoute(incomingIntent);
                }
            }

            this.onLaunch();
        }
        catch(Exception ex){
            Crashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * After the splash delay, the user goes to registration unless they are registered or
     * third-party and a client config key is stored. In that case the contract is refreshed with
     * the stored member number. For example, a registered user with an empty key goes to
     * registration, and an unregistered third-party user with a key goes to the refresh.
     */
    public void onLaunch(){
        launchHandler.postDelayed(()-> {
            if(!AppData.getInstance().getIsRegistered() && !AppData.getInstance().isThirdParty()) {
                requestRegistration();
            }
            else{
                if(!StringHelper.isNullOrEmpty(AppData.getInstance().getClientConfigKey())){
                    refreshContract(AppData.getInstance().getMemberNumber());
                }
                else {
                    requestRegistration();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Cancels the pending launch, pending contact requests and the license activation, so
        // their callbacks do not reach a destroyed activity.
        launchHandler.removeCallbacksAndMessages(null);
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if(mlicenseRequest != null && !mlicenseRequest.isDisposed()) {
            mlicenseRequest.dispose();
        }
    }

    /**
     * Handles the launch-time contact refresh. ReturnCode 200 updates AppData and opens the app.
     * 702 signs the user out through a dialog and does not open the app. Any other code, or an
     * error inside the result, opens the app with the stored configuration. A JSON field that is
     * missing throws and is only logged, so no navigation happens.
     */
    public DisposableSingleObserver<HttpResponseResult> getRefreshClientContactObserver(ProgressDialog dialog, String phoneNumber) {
        Log.d(TAG, "getRefreshClientContactObserver");

        return new DisposableSingleObserver<HttpResponseResult>() {
            @Override
            public void onSuccess(HttpResponseResult result) {
                try {
                    if(result.Error == null) {
                        AppData.getInstance().setContactByDeviceTokenTimestamp();

                        JSONObject contactPayload = result.JSONObjectResult;
                        int returnCode = 200;

                        // A payload without ReturnCode is treated as success (200).
                        if(result.JSONObjectResult.has("ReturnCode")){
                            returnCode = result.JSONObjectResult.getInt("ReturnCode");
                        }

                        // Dismissed before branching, so the progress dialog is not left under the
                        // 702 dialog or the next screen.
                        if(dialog.isShowing()) dialog.dismiss();

                        if(returnCode == 200) {
                            String contactNumber = contactPayload.getString("ContactNumber");

                            // When nothing is stored (refreshContract turns null into ""), the
                            // server's number is adopted. For example, stored "" and server
                            // "0821234567" stores "0821234567".
                            if (StringHelper.isNullOrEmpty(phoneNumber) && !StringHelper.isNullOrEmpty(contactNumber)) {
                                AppData.getInstance().setMemberNumber(contactNumber);
                            }

                            // A stored number that matches the server's, as judged by
                            // equalsMobileNumbers, is replaced by the server's form. A number that
                            // does not match is left as it is.
                            if (!StringHelper.isNullOrEmpty(contactNumber) && StringHelper.equalsMobileNumbers(phoneNumber, contactNumber)) {
                                AppData.getInstance().setMemberNumber(contactNumber);
                            }

                            // Parsed after the member number is settled, so the rest of the
                            // configuration is applied before the app opens.
                            AppData.getInstance().parse(contactPayload);

                            //Launch Application
                            Log.d(TAG, "Server Application: 1");
                            serveApplication();
                        }
                        else if (returnCode == 702){
                            // A 702 payload without Message throws here and is caught below, so no
                            // dialog appears.
                            String message = result.JSONObjectResult.getString("Message");

                            //Settings changed on the server: sign the user out
                            new ActionDialog.Builder(LaunchActivity.this)
                                    .setTitle(getResources().getString(R.string.settings_changed))
                                    .setMessage(message)
                                    .hideDimiss()
                                    .setPrimaryAction(new ActionDialogButton(getResources().getString(R.string.ok), (dialog, button) -> {
                                        // Sign-out runs before the dialog is dismissed. Dismissal
                                        // is hidden, so OK is the only way out.
                                        Utils.signout(LaunchActivity.this);
                                        dialog.dismiss();
                                    })).create().show();
                        }
                        else {
                            // Any other code opens the app with the stored configuration, as a
                            // failed request does.
                            serveApplication();
                        }
                    }
                    else{
                        Log.d(TAG, result.Error + "");
                        serveApplication();
                    }
                }
                catch(Exception ex) {
                    Log.e(TAG, "Failed to Configure Application", ex);
                    Crashlytics.getInstance().log("Failed to Configure Application.");
                    Crashlytics.getInstance().recordException(ex);
                }
            }

            @Override
            public void onError(Throwable e) {
                    // A VolleyError without a networkResponse means no HTTP response arrived, for
                    // example a timeout or no connection; the app then opens on stored data. Other
                    // errors, including HTTP error responses, leave the activity on the splash.
                    // Every error is recorded.
                    if(dialog.isShowing()) dialog.dismiss();

                    if (e instanceof VolleyError) {
                        if (((VolleyError) e).networkResponse == null) {
                            Log.d(TAG, "Server Application: 2");
                            serveApplication();
                        }
                    }

                Crashlytics.getInstance().log("Exception getting ClientContract");
                Crashlytics.getInstance().recordException(e);
            }
        };
    }

    /**
     * Handles the contact request made after a registration. Unlike the refresh observer, it
     * ignores ReturnCode and opens the app on any error-free result. An error inside the result is
     * only logged, so the activity stays put.
     */
    public DisposableSingleObserver<HttpResponseResult> getClientContactObserver(ProgressDialog dialog, String phoneNumber) {
       return new DisposableSingleObserver<HttpResponseResult>() {
                @Override
                public void onSuccess(HttpResponseResult result) {
                    try {
                        if(result.Error == null) {
                            JSONObject contactPayload = result.JSONObjectResult;

                            String contactNumber = contactPayload.getString("ContactNumber");

                            if(StringHelper.isNullOrEmpty(phoneNumber) && !StringHelper.isNullOrEmpty(contactNumber)){
                                AppData.getInstance().setMemberNumber(contactNumber);
                            }

                            if(!StringHelper.isNullOrEmpty(contactNumber) && StringHelper.equalsMobileNumbers(phoneNumber, contactNumber)){
                                AppData.getInstance().setMemberNumber(contactNumber);
                            }

                            AppData.getInstance().parse(contactPayload);

                            serveApplication();
                        }
                        else{
                            Log.d(TAG, result.Error + "");
                        }
                    }
                    catch(Exception ex) {
                        Log.e(TAG, "Failed to Configure Application", ex);
                        Crashlytics.getInstance().log("Failed to Configure Application.");
                        Crashlytics.getInstance().recordException(ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The class must be exactly TimeoutError; subclasses and other network
                    // failures only get recorded below.
                    if (e instanceof VolleyError && ((VolleyError) e).networkResponse == null && e.getClass().equals(TimeoutError.class)) {
                        // Clearing the flag means the next launch decision routes to registration
                        // again.
                        AppData.getInstance().setIsRegistered(false);

                        new ActionDialog.Builder(LaunchActivity.this)
                                .setTitle(getResources().getString(R.string.network_timeout))
                                .setMessage(getResources().getString(R.string.registration_failed))
                                .setPrimaryAction(new ActionDialogButton(getResources().getString(R.string.retry), (dialog, button) ->{
                                    // Retry reopens registration. Its OK result comes back through
                                    // onActivityResult.
                                    requestRegistration();
                                    dialog.dismiss();
                                }))
                                .hideDimiss()
                                .create()
                                .show();
                    }

                    Crashlytics.getInstance().log("Exception getting ClientContract");
                    Crashlytics.getInstance().recordException(e);
                }
            };
    }

    public void refreshContract(String phoneNumber){
        // A null number becomes "", which the observer reads as "no stored number" and answers by
        // adopting the server's.
        if(phoneNumber == null) phoneNumber = "";

        final String finalPhoneNumber = phoneNumber;

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Request Member");
        dialog.setMessage("Request Member & Client Information");

        final String baseUrlString = APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken");

        // The local variable shadows the field, which is why the add below uses this.disposable.
        // The request runs on the io scheduler, and callbacks arrive on the main thread because
        // they touch dialogs and start activities.
        io.reactivex.disposables.Disposable disposable = HttpClientHelper.volleyPOSTFormDataWithObservable(baseUrlString, new HashMap<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnDispose(() -> {
                    // When onDestroy or onNewIntent cancels the request, this dismisses the dialog
                    // so it does not outlive the request.
                    if(dialog.isShowing()) dialog.dismiss();
                })
                .subscribeWith(getRefreshClientContactObserver(dialog, finalPhoneNumber));

        this.disposable.add(disposable);
    }

    /**
     * Sends the same request as refreshContract but uses the post-registration observer.
     * onActivityResult calls it once registration succeeds.
     */
    public void loginContract(String phoneNumber){
        if(phoneNumber == null) phoneNumber = "";

        final String finalPhoneNumber = phoneNumber;

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Request Member");
        dialog.setMessage("Request Member & Client Information");

        final String baseUrlString = APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken");

        io.reactivex.disposables.Disposable disposable = HttpClientHelper.volleyPOSTFormDataWithObservable(baseUrlString, new HashMap<>())
                .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnDispose(() -> {
                        if(dialog.isShowing()) dialog.dismiss();
                    })
                    .subscribeWith(getClientContactObserver(dialog, finalPhoneNumber));

        Log.d(TAG, "Added Login Disposable");

        this.disposable.add(disposable);
    }

    /**
     * Builds the MainActivity intent and copies the pending deep link into it, both as fields and
     * as the whole intent under DEEP_LINK_INTENT. mRoute is then cleared so the link is forwarded
     * only once.
     */
    public void serveApplication(){
        Intent intent = new Intent(this, MainActivity.class);

        if(mlaunch.mRoute != null){
            Log.d("DeepLinking", "Action: " + mlaunch.mRoute.getAction());
            Log.d("DeepLinking", "Type: " + mlaunch.mRoute.getType());

            intent.setAction(mlaunch.mRoute.getAction());
            intent.setType(mlaunch.mRoute.getType());
            intent.setData(mlaunch.mRoute.getData());
            intent.putExtra("DEEP_LINK_INTENT", mlaunch.mRoute);

            mlaunch.mRoute = null;
        }

        AccessControlApplication.setCrashlyticsUserKeys(this);

        // Only a guard with a stored license key on a build that supports it goes through
        // activation. Every other path opens MainActivity at once.
        if(AppData.getInstance().isGuard()) {
            if(!StringHelper.isNullOrEmpty(AppData.getInstance().getWyobiIDLicenseKey()) && BuildHelper.isWyobiIDSupported()) {
                Log.d(TAG, "Do Wyobi ID Activation / Verification");

                try {
                    // init runs before getInstance so that the instance is configured with the
                    // client key and device identifier.
                    Rosetta.init(
                            this,
                            AppData.getInstance().getClientConfigKey(),
                            BuildHelper.getDeviceIdentifer()
                    );

                    // Activation gates only the timing. Success and error both open the app, and
                    // the Boolean result is not inspected.
                    mlicenseRequest = Rosetta.getInstance().activate(
                            this,
                            BuildHelper.getDeviceIdentifer(),
                            AppData.getInstance().getClientConfigKey(),
                            AppData.getInstance().getWyobiIDLicenseKey()
                    )
                            .doOnSubscribe((disposable) -> {
                                mDownloadFile.show();
                            })
                            .doFinally(()-> {
                                mDownloadFile.dismiss();
                            })
                            .subscribeWith(new io.reactivex.rxjava3.observers.DisposableSingleObserver<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    Log.d(TAG, "Launch Application: 2");
                                    _launchApp(intent);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Log.d(TAG, "Launch Application: 3");
                                    _launchApp(intent);
                                }
                            });
                } catch (Exception e) {
                    // A synchronous throw from init or activate still opens the app.
                    Log.d("LaunchActivity", "WyobiID: Loading Exception");

                    _launchApp(intent);
                }
            }
            else{
                Log.d(TAG, "Launch Application: 1");

                _launchApp(intent);
            }
        }
        else {
            _launchApp(intent);
        }
    }

    /**
     * Finishing after startActivity takes the splash out of the back stack, so Back does not
     * return to it.
     */
    private void _launchApp(Intent intent){
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onNewIntent (Intent incomingIntent) {
        super.onNewIntent(incomingIntent);

        // A disposed CompositeDisposable immediately disposes anything added to it, so a fresh one
        // is needed before new requests.
        if(disposable.isDisposed()) disposable = new CompositeDisposable();

        Log.d("DeepLinking", "On New Intent");
        // A deep link is stored as in onCreate. The launch still pending or under way is
        // cancelled, then the splash delay and the launch decision start again.
        if(incomingIntent.getAction() != null && !incomingIntent.getAction().equals(Intent.ACTION_MAIN))
            mlaunch.onRoute(incomingIntent);
        launchHandler.removeCallbacksAndMessages(null);
        // clear() cancels the in-flight requests but keeps the composite usable, unlike dispose().
        disposable.clear();
        this.onLaunch();
    }

    /**
     * Forwards the deep link's data and action only when the view model classes it as a
     * registration request. mRoute is not cleared here, so the link stays pending for
     * serveApplication after registration.
     */
    public void requestRegistration(){
        Intent intent = new Intent(this, RegistrationActivity.class);

        if(mlaunch.mRoute != null){
            if(mlaunch.isRegistrationRequest()){
                intent.setData(mlaunch.mRoute.getData());
                intent.setAction(mlaunch.mRoute.getAction());
            }
        }

        startActivityForResult(intent, REQUEST_REGISTRATION);
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other result codes, such as a cancelled registration, fall through with no action and
        // leave the splash on screen.
        if(requestCode == REQUEST_REGISTRATION && resultCode == Activity.RESULT_OK){
            //Reset the registration verification state
            AppData.getInstance().setIsRegistrationOTPSent(false);
            // Stored in whole seconds since the epoch (milliseconds divided by 1000).
            AppData.getInstance().setVerificationOTPSentSeconds(System.currentTimeMillis() / 1000);
            AppData.getInstance().setPhoneNumberForVerification("");

            // Registration can return OK without completing. Without both the flag and a client
            // key, registration is requested again, repeating until both are present.
            if(AppData.getInstance().getIsRegistered() && !StringHelper.isNullOrEmpty(AppData.getInstance().getClientConfigKey())) {
                loginContract(AppData.getInstance().getMemberNumber());
            }
            else{
                requestRegistration();
            }
        }
        else if(requestCode == REQUEST_VERIFICATION && resultCode == Activity.RESULT_OK){
            //User is verified, open the main screen
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
    }
}
