/*
 * Shows the remotes screen: a location map, the remote module fragments that report support, and
 * an auto-trigger banner with a cooldown countdown. Most behaviour is driven by events from an
 * activity-scoped RemotesViewModel: location fixes, errors, trigger requests, permission requests
 * and authentication failures. A trigger request shows a progress dialog and subscribes to the
 * remote's trigger Single. It turns the result or the exception type into cooldown changes,
 * snackbars or dialogs. onResume starts a provider-change receiver, a 10-second refresh timer and
 * fused location updates, and onPause stops each of them along with the one-second cooldown
 * ticker.
 */
package com.galvanix.accesscontrol.modules.remote;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.bluetooth.exceptions.TimeoutException;
import com.galvanix.accesscontrol.lib.exceptions.AuthenticationException;
import com.galvanix.accesscontrol.lib.exceptions.LocationServicesDisabledException;
import com.galvanix.accesscontrol.lib.exceptions.VersionException;
import com.galvanix.accesscontrol.lib.exceptions.WifiDisabledException;
import com.galvanix.accesscontrol.lib.ui.SearchBoxWidget;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.remote.adapters.RemoteModuleAdapter;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.RemoteAuthModule;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.RemoteBarcodeModule;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.RemoteBleModule;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.AutoTriggerState;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.RemoteCheckinModule;
import com.galvanix.accesscontrol.modules.remote.remotes.online.RemoteOnlineModule;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.BuildHelper;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.DownloadHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.wyobi.openitemcore.ui.ActionBanner;
import com.wyobi.openitemcore.ui.InfoBanner;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RemotesFragment extends ModuleFragment implements OnMapReadyCallback {
    public static final String TAG = "RemotesFragment";

    /**
     * Request code sent with the single batched permission request built in onViewCreated.
     */
    private static final int REQUEST_CODE_PERMISSION = 10002;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 10001;

    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;

    /**
     * Maps each permission name to its last known grant. It is created in onCreateView, which runs
     * before onViewCreated reads it. Only entries that are absent or false are checked again, so a
     * permission once cached as granted is not checked again for this view.
     */
    private HashMap<String, Boolean> mPermissions;
    private Unbinder mUnbinder;

    private View mView;

    /**
     * Clears the auto-trigger state first so that the banner redraw that follows reflects the
     * reset.
     */
    @OnClick(R.id.btnAutoTriggerReset)
    public void onAutoTriggerReset() {
        AutoTriggerState.reset();
        showHideAutoTriggerCooldownBanner();
    }

    @BindView(R.id.autoTriggerBanner)
    CoordinatorLayout lAutoTriggerAnchor;
    @BindView(R.id.lAutoTriggerEnableDisable)
    ConstraintLayout lAutoTriggerEnableDisable;
    @BindView(R.id.lAutoTriggerEnableDisableColor)
    LinearLayout lAutoTriggerEnableDisableColor;
    @BindView(R.id.tvAutoTriggerEnableDisable)
    TextView tvAutoTriggerEnableDisable;
    @BindView(R.id.btnAutoTriggerEnableDisable)
    Button btnAutoTriggerEnableDisable;
    @BindView(R.id.chkHideOOR)
    Switch chkHideOOR;
    @BindView(R.id.tv_accuracy)
    TextView tvAccuracy;
    @BindView(R.id.frame_map_container)
    FrameLayout mMapContainer;
    @BindView(R.id.tvCooldownTicker)
    TextView tvCooldownTicker;
    @BindView(R.id.root)
    View vRoot;
    @BindView(R.id.btnManual)
    Button btnManual;
    @BindView(R.id.et_search_remotes)
    SearchBoxWidget etSearchRemotes;
    @BindView(R.id.lHideAccessPoints)
    ConstraintLayout lHideAccessPoints;

    private InfoBanner mAutoTriggerCooldownBanner;
    /**
     * Ten-second refresh timer, created in onResume and cancelled and cleared in onPause, so at
     * most one runs while the fragment is resumed.
     */
    private Timer mRefresher;
    /**
     * One-second countdown timer running CooldownTickerTask. It is non-null only while the
     * cooldown banner is up. It is created once in showHideAutoTriggerCooldownBanner and cancelled
     * there when the cooldown is over, and also in onPause. Both places run on the main thread, so
     * the null checks do not race.
     */
    private Timer autoTriggerTicker;

    /**
     * One dialog is reused for every trigger. onTrigger overwrites its message, and its title only
     * when the remote has a name, so an unnamed remote keeps the previous title.
     */
    private ProgressDialog mTriggerDialog;

    private RemoteModuleAdapter mAdapter;
    private RemotesViewModel mViewModel;

    /**
     * Registered in onResume and unregistered in onPause. Turning the GPS or network location
     * provider on or off makes it decide again whether the map is shown.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Location Services Changed");
            showHideMap();
        }
    };

    /**
     * Static, so all instances share it; each PDF download replaces the previous task reference.
     */
    static DownloadHelper.PDFDownloadTask downloadTask;
    /**
     * Grey banner with empty text and a single Ok button that dismisses it. It is built in
     * onCreateView and shown when a trigger error turns auto trigger off.
     */
    private ActionBanner mAutoTriggerDisabled;


    /**
     * Downloads the configured manual when its URL contains ".pdf"; otherwise opens the URL in
     * whatever app handles ACTION_VIEW. The file name is the text after the last "=" if the URL
     * has one, else after the last "/", and it is then URL-decoded. For example
     * "…/docs/User%20Guide.pdf" gives "User%20Guide.pdf" and then "User Guide.pdf", and
     * "…?file=a+b.pdf" gives "a+b.pdf" and then "a b.pdf".
     */
    @OnClick(R.id.btnManual)
    void onManual() {
        String manualURL = AppData.getInstance().getMobileAppRemoteUserManual();
        if(manualURL.contains(".pdf")){
            String fileName="";
            if(manualURL.contains("=")){
                String[] split = manualURL.split("=");
                fileName=split[split.length-1];
            }
            else{
                String[] split = manualURL.split("/");
                fileName=split[split.length-1];
            }

            try {
                fileName= URLDecoder.decode(fileName, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Could not decode file URL.", e);
            }

            // Any "+" still present becomes a space, including one decoded from %2B. The raw name
            // is treated the same way if decoding failed.
            fileName=fileName.replace("+"," ");

                // When this check returns false, nothing is downloaded on this click.
                if(PermissionHelper.isPermissionGrantedAndRequest(getContext(),RemotesFragment.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    downloadFileFromURL(getContext(),manualURL,fileName);
                }
        }
        else{
            // open the manual externally
            Uri webpage = Uri.parse(manualURL);

            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(webpage);
            startActivity(webIntent);
        }
    }

    /**
     * Without a context, as when the fragment is detached, the download is skipped without any
     * message.
     */
    private static void downloadFileFromURL(Context context, String manualURL,String fileName) {
            if(context!=null){
                downloadTask = new DownloadHelper.PDFDownloadTask(context);
                downloadTask.execute(manualURL,fileName);
            }
    }

    private void log(String transactionId, int statusId, String type, String message) {
        String url = OpenItemData.getInstance().getBaseUrl() + "/Contacts/Log/" + transactionId;
        HashMap<String, Object> data = new HashMap<String, Object>() {{
            put("type", type);
            put("message", message);
            put("StatusID", statusId);
        }};

        HttpClientHelper.volleyPOST(url, data, result -> {
            Log.d(TAG, "" + result.JSONObjectResult);
        });
    }

    /**
     * Holds only the most recent trigger's subscription; each new trigger overwrites it, and
     * onDestroy disposes whichever one is held.
     */
    Disposable trigger;

    /**
     * After each edit, filters the view model's remotes with the full text of the box. Exceptions
     * are recorded to the crash reporter instead of escaping the text callback.
     */
    private TextWatcher onSearch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (mViewModel != null) {
                    mViewModel.filter(s.toString());
                }
            } catch (Exception ex) {
                Log.e(TAG, "Remotes Exception in afterTextChanged: " + ex.toString());
                Crashlytics.getInstance().recordException(ex);
            }
        }
    };

    /**
     * Runs one trigger request from the view model. It skips events already marked handled, such
     * as a last value that LiveData hands again to a new observer. The trigger starts only while
     * the offline contact token has not expired. Otherwise a dialog shows the token timestamp, and
     * its only button restarts the app.
     */
    private void onTrigger(Event<Remote> r) {
        Log.d(TAG, "Attempt Trigger");
        if (r != null && !r.isHandled()) {
            Remote remote = r.getEvent();

            if (remote != null) {
                if (!StringHelper.isNullOrEmpty(remote.getRemoteName()))
                    mTriggerDialog.setTitle(remote.getRemoteName());

                String triggerMsg = "";
                // Auto-trigger remotes get a prefix that sets them apart from other remotes in the
                // dialog; both messages end with the remote type.
                if (remote.isAutoTriggerRemote()) {
                    triggerMsg = "Remote Auto Trigger - " + getResources().getString(R.string.ap_triggering_message)
                            + "\n Remote Type: " + remote.getRemoteType();
                } else {
                    triggerMsg = getResources().getString(R.string.ap_triggering_message) + "\n Remote Type: " + remote.getRemoteType();
                }

                Log.d(TAG,"On Trigger...");

                if(!AppData.getInstance().hasContactByDeviceTokenExpired()){
                    Log.d("ServerAuthentication", "Server Token Valid");

                    mTriggerDialog.setMessage(triggerMsg);
                    mTriggerDialog.show();

                    // doFinally dismisses the dialog after onSuccess or onError has run, and also
                    // on disposal, so every outcome closes it.
                    trigger = remote.Trigger(getContext())
                            .doFinally(() -> {
                                Log.d(TAG,"After Trigger");
                                mTriggerDialog.dismiss();
                            })
                            .subscribeWith(new DisposableSingleObserver<RemoteTriggerResult>() {
                                @Override
                                public void onSuccess(RemoteTriggerResult remoteTriggerResult) {
                                    Log.d(TAG,"Remote Successfully Triggered");

                                    // A result that carries an exception counts as a failure even
                                    // though the Single succeeded. Only a clean result starts the
                                    // cooldown, and only for auto-trigger remotes. A failed auto
                                    // trigger resets the auto-trigger state instead.
                                    if(remoteTriggerResult.getException()==null){
                                        if (remote.isAutoTriggerRemote() && remoteTriggerResult.getException() == null) {
                                            // Set before the banner call below so that the redraw
                                            // sees the new cooldown.
                                            AppData.getInstance().setRemoteAutoTriggerCooldown();
                                        }

                                        showHideAutoTriggerCooldownBanner();

                                        Utils.showSnackbar(getContext(),vRoot,"Successful: " + remote.getRemoteName(), Utils.Success);
                                    }
                                    else{

                                        // Status 500 marks the trigger as failed in the remote
                                        // log; the message holds the remote's stack trace and
                                        // duration.
                                        LogHelper.log(remote.getTransactionID().toString(),500,"TriggerMode: " + remote.getRemoteTypeIdentifier(),"RemoteTrigger", remote.getStackTrace()+" \n Duration: "+remote.getDuration());

                                        if (remote.isAutoTriggerRemote()) {
                                            AutoTriggerState.reset();
                                        }

                                        Log.d(TAG,remoteTriggerResult.getException().toString());
                                        Utils.showSnackbar(getContext(),vRoot,"Unable to trigger Access Point. Please try again"  , Utils.Exception);
                                        Crashlytics.getInstance().log("Exception");
                                        Crashlytics.getInstance().recordException(remoteTriggerResult.getException());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogHelper.log(remote.getTransactionID().toString(),500,"TriggerMode: " + remote.getRemoteTypeIdentifier(),"RemoteTrigger", remote.getStackTrace()+" \n Duration: "+remote.getDuration()+" Exception: "+e.toString());

                                    Log.d(TAG,"[RemoteTrigger] StackTrace: "+ remote.getStackTrace()+" Exception: "+e.toString());
                                    if( e instanceof VersionException){
                                        AutoTriggerState.disableAutoTrigger();
                                        // An exception from the banner is swallowed so that the
                                        // dialog below still opens.
                                        try {
                                            mAutoTriggerDisabled.show();
                                        }
                                        catch (Exception ex){}

                                        new ActionDialog.Builder(RemotesFragment.this.getActivity())
                                                .setTitle(getResources().getString(R.string.app_update_available))
                                                .setMessage(getResources().getString(R.string.app_update_available_message))
                                                .setPrimaryAction(new ActionDialogButton(
                                                        getResources().getString(R.string.update_string),
                                                        (dlg, view) ->
                                                        {
                                                            String appPackageName = RemotesFragment.this.getActivity().getPackageName();
                                                            try {
                                                                // The market scheme opens the store app. If no app
                                                                // handles it, ActivityNotFoundException is thrown
                                                                // and the web page for the same listing opens
                                                                // instead.
                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                            } catch (ActivityNotFoundException anfe) {
                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                            }
                                                            dlg.dismiss();
                                                        }))
                                                .setSecondaryAction(new ActionDialogButton(getResources().getString(R.string.cancel), (dlg, view) -> dlg.dismiss()))
                                                .create().show();
                                    }
                                    else if( e instanceof TimeoutException){
                                        AppData.getInstance().resetRemoteAutoTriggerCooldown();
                                        Utils.showSnackbar(getContext(),vRoot,"Timeout Exception. Please Try Again." , Utils.Exception);
                                    }
                                    else if( e instanceof LocationServicesDisabledException){
                                        AutoTriggerState.disableAutoTrigger();
                                        try {
                                            mAutoTriggerDisabled.show();
                                        }
                                        catch (Exception ex){}

                                        new ActionDialog.Builder(RemotesFragment.this.getActivity())
                                                .setTitle("Location Services")
                                                .setMessage("Location Services Disabled. Please enable location services")
                                                .setPrimaryAction(new ActionDialogButton("Enable Services", (dlg, view) -> {

                                                    Intent userLocationActivity = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    getContext().startActivity(userLocationActivity);
                                                    dlg.dismiss();
                                                }))
                                                .setDrawable(R.drawable.ic_location)
                                                .setSecondaryAction(new ActionDialogButton("Decline", (dlg, view) -> dlg.dismiss()))
                                                .create().show();
                                    }
                                    else if( e instanceof WifiDisabledException){
                                        AutoTriggerState.disableAutoTrigger();
                                        try {
                                            mAutoTriggerDisabled.show();
                                        }
                                        catch (Exception ex){}

                                        new ActionDialog.Builder(RemotesFragment.this.getActivity())
                                                .setTitle("Enable Wifi")
                                                .setMessage("Please enable Wifi for Remotes Functionality")
                                                .setPrimaryAction(new ActionDialogButton("Enable Wifi", (dlg, view) -> {
                                                        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                        if(!wifiManager.isWifiEnabled()){
                                                            if( BuildHelper.getSDKVersion()>= Build.VERSION_CODES.Q) {
                                                                // apps cannot toggle Wifi here, open the settings instead
                                                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                            }
                                                            else{
                                                                // older versions allow enabling Wifi directly
                                                                Log.d(TAG,"Enable Wifi");
                                                                wifiManager.setWifiEnabled(true);
                                                            }
                                                        }
                                                        dlg.dismiss();
                                                }))
                                                .setDrawable(R.drawable.wifi_off)
                                                .setSecondaryAction(new ActionDialogButton("Cancel", (dlg, view) -> dlg.dismiss()))
                                                .create().show();
                                    }
                                    else{
                                        AppData.getInstance().resetRemoteAutoTriggerCooldown();
                                        Utils.showSnackbar(getContext(),vRoot,e.getMessage() , Utils.Exception);
                                    }
                                }
                            });
                }
                else{
                    Log.d("ServerAuthentication", "Server Token Invalid Please Restart App");
                    new ActionDialog.Builder(getActivity())
                            .setTitle("Expired Access")
                            .setMessage("Expired Offline Access Token: \n" + DateHelper.getDateTimeMillisecondFormatter().format(AppData.getInstance().getContactByDeviceTokenTimestamp()) + "\n\n Please Restart the App." )
                            .setPrimaryAction(new ActionDialogButton("Ok", (dlg, view) ->
                            {
                                OpenItemSDK.restartApp();
                            }))
                            .create().show();
                }
            }
        }
    }

    /**
     * Returns early when the activity is missing or finishing, which leaves the view model, dialog
     * and location objects unset for this instance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getActivity() == null || this.getActivity().isFinishing())
            return;

        // Scoped to the host activity, so any fragment of that activity that asks for
        // RemotesViewModel gets this same instance, and it outlives this fragment.
        mViewModel = ViewModelProviders
                .of(getActivity())
                .get(RemotesViewModel.class);

        // Each unhandled fix is saved on the application and shown as rounded accuracy; for
        // example, 12.6 becomes "13 m.". The isAdded check keeps getString from running on a
        // detached fragment, where it would throw.
        mViewModel.onLocationUpdate().observe(this, location -> {
            if (location != null && !location.isHandled()) {

                Location loc = location.getEvent();

                if (loc == null || !RemotesFragment.this.isAdded())
                    return;

                AccessControlApplication.setLocation(loc);

                FragmentActivity activityContext = RemotesFragment.this.getActivity();

                if (activityContext != null)
                    activityContext.runOnUiThread(() -> tvAccuracy.setText(getString(R.string.location_accurate_message) + " " + Math.round(loc.getAccuracy()) + " m."));
            }
        });

        // Authentication and server-message exceptions show their own message. Location-disabled
        // and any other exception show a generic text, and only the last kind is sent to the crash
        // reporter.
        mViewModel.onException().observe(this, ex -> {
            Log.d(TAG, "Exception");
            if (ex != null && !ex.isHandled()) {
                String message;

                Throwable exception = ex.getEvent();
                Log.d(TAG, "" + exception.toString());

                if (exception instanceof AuthenticationException) {
                    message = exception.getMessage();
                } else if (exception instanceof LocationServicesDisabledException) {
                    message = "Internal System Exception. Please try again.";
                    Log.d(TAG, "Location Services Disabled");
                } else if (exception instanceof ServerMessageException) {
                    message = exception.getMessage();
                } else {
                    Crashlytics.getInstance().recordException(exception);
                    message = "Internal System Exception. Please try again.";
                }

                Utils.showSnackbar(getContext(), vRoot, message, Utils.Exception);
            }
        });

        // Create Location Callback
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    // Update UI with location data
                    if (mViewModel != null) {
                        mViewModel.onLocationUpdate(location);
                        mViewModel.mLastLocation = location;
                    }
                }
            }
        };

        // Interval
        mLocationRequest = LocationRequest.create();
        // Asks for a fix every 1000 ms and accepts fixes as often as every 500 ms when they are
        // available sooner.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Create Location Client
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

        // Dialog of Triggering
        mTriggerDialog = new ProgressDialog(this.getActivity());
        mTriggerDialog.setTitle(getResources().getString(R.string.ap_triggering));
        mTriggerDialog.setMessage(getResources().getString(R.string.ap_triggering_message));

        mViewModel.onTrigger().observe(this, remote -> {
            onTrigger(remote);
        });

        // Authentication Failure
        mViewModel.onAuthenticationFailure().observe(this, e -> {
            // Events without an exception are ignored; otherwise a snackbar is shown and the
            // banner is redrawn.
            if (e == null || e.isHandled())
                return;

            Exception ex = e.getEvent();

            if (ex == null)
                return;

            Utils.showSnackbar(getContext(), vRoot, "User Authentication Failure", Utils.Exception);
            showHideAutoTriggerCooldownBanner();
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checks each requested permission that is not cached as granted, caches the result and
        // collects the denied ones. All denied permissions then go to the system in a single
        // request. For example, a first request for fine location while it is denied caches false
        // and asks once. A later request checks it again, while a permission cached as true is
        // skipped.
        mViewModel.onPermissionRequest().observe(this, permissions -> {
            if (permissions != null && !permissions.isHandled()) {
                String[] perms = permissions.getEvent();

                Log.d(TAG, "Do Permission Request: " + perms.length);
                ArrayList<String> deniedPermissions = new ArrayList<>();

                for (String p : perms) {
                    Log.d(TAG, p + " " + mPermissions.get(p));
                    if (mPermissions.get(p) == null || !mPermissions.get(p)) {
                        boolean has = hasPermissions(p);
                        mPermissions.put(p, has);

                        if (!has) deniedPermissions.add(p);
                    }
                }

                Log.d(TAG, "Permission Requests: " + deniedPermissions.size());

                Object[] result = deniedPermissions.toArray();

                if (result != null && result.length != 0) {
                    // requestPermissions needs a String[], so the Object[] from toArray() is
                    // copied into one.
                    RemotesFragment.this.requestPermissions(Arrays.copyOf(result, result.length, String[].class), REQUEST_CODE_PERMISSION);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_remotes, container, false);
        // Binding must come before any use of the @BindView fields below; mUnbinder is released in
        // onDestroy.
        mUnbinder = ButterKnife.bind(this, mView);
        mPermissions = new HashMap<>();

        // The map is created only outside SOS mode; getMapAsync later calls onMapReady on this
        // fragment.
        if (!AppData.getInstance().getMobileAppSOS()) {
            // Google Map
            mMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.frame_map_container, mMapFragment);
            ft.commit();
            mMapFragment.getMapAsync(this);
        } else {
            mMapContainer.setVisibility(View.GONE);
        }

        mAutoTriggerDisabled = ActionBanner.make(
                mView.findViewById(R.id.root),
                "",
                new ActionBanner.ActionButton("Ok", (banner) -> banner.dismiss()));

        mAutoTriggerDisabled.setBannerColor(getContext(), R.color.grey);


        // The manual button shows only when a manual URL is configured, which keeps onManual from
        // being reached with a null or empty URL.
        if (StringHelper.isNullOrEmpty(AppData.getInstance().getMobileAppRemoteUserManual())) {
            btnManual.setVisibility(View.GONE);
        } else {
            btnManual.setVisibility(View.VISIBLE);
        }
        etSearchRemotes.addTextChangedListener(onSearch);

        // The search box is shown for one client config key only. Calling equalsIgnoreCase on the
        // literal keeps a null key from throwing.
        if ("IthembaProperty310".equalsIgnoreCase(AppData.getInstance().getClientConfigKey()))
            etSearchRemotes.setVisibility(View.VISIBLE);
        else
            etSearchRemotes.setVisibility(View.GONE);

        // Each module fragment goes into its own container only when the module reports support on
        // this device; replace swaps out whatever that container already holds.
        RemoteBarcodeModule barcodeModule = new RemoteBarcodeModule();
        if (barcodeModule.isSupported(getContext())) {
            Fragment fragment = barcodeModule.getFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.rl_barcode, fragment);
            ft.commit();
        }

        RemoteBleModule bleModule = new RemoteBleModule();
        if (bleModule.isSupported(getContext())) {
            Fragment bleFrag = bleModule.getFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.rl_ble, bleFrag);
            ft.commit();
        }

        RemoteOnlineModule onlineModule = new RemoteOnlineModule();
        if (onlineModule.isSupported(getContext())) {
            Fragment frag = onlineModule.getFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.rl_online, frag);
            ft.commit();
        }

        RemoteCheckinModule checkinModule = new RemoteCheckinModule();
        if (checkinModule.isSupported(getContext())) {
            Fragment checkinModuleFragment = checkinModule.getFragment();
            FragmentTransaction checkinFragmentTransaction = getChildFragmentManager().beginTransaction();
            checkinFragmentTransaction.replace(R.id.rl_visitor_checkin, checkinModuleFragment);
            checkinFragmentTransaction.commit();
        }

        RemoteAuthModule authModule = new RemoteAuthModule();
        if (authModule.isSupported(getContext())) {
            Fragment authModuleFragment = authModule.getFragment();
            FragmentTransaction authFragmentTransaction = getChildFragmentManager().beginTransaction();
            authFragmentTransaction.replace(R.id.rl_admin_signin, authModuleFragment);
            authFragmentTransaction.commit();
        }

        mViewModel.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        // The listener is set before setChecked(true) so that, if the switch was not already
        // checked, the view model receives hide(true) at start; the listener fires only when the
        // state changes.
        chkHideOOR.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mViewModel.hide(isChecked);
        });
        chkHideOOR.setChecked(true);

        // In BT proximity mode the switch stays checked, but it is disabled and its row is hidden.
        if (AppData.getInstance().getMobileAppRemoteBTProximity()) {
            chkHideOOR.setEnabled(false);
            lHideAccessPoints.setVisibility(View.GONE);
        }
        else {
            lHideAccessPoints.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. A null context gives
     * false, and a provider whose query throws counts as disabled.
     */
    private boolean isLocationActive(Context context) {
        boolean result = false;

        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            if (!gps_enabled && !network_enabled) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * The map container shows only outside SOS mode, with fine location granted and a location
     * provider on. A null container, as after unbinding, is left alone.
     */
    private void showHideMap() {
        if (mMapContainer == null)
            return;

        if (!AppData.getInstance().getMobileAppSOS() && hasPermissions(this.getActivity()) && isLocationActive(getContext()))
            mMapContainer.setVisibility(View.VISIBLE);
        else
            mMapContainer.setVisibility(View.GONE);
    }

    /**
     * Disposing the trigger stops its observer from touching the dialog and views after
     * destruction. Unbinding sets the bound view fields to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (trigger != null)
            trigger.dispose();

        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * Checks fine location only, whatever the caller needs; a null or finishing activity counts as
     * not granted.
     */
    public static boolean hasPermissions(Activity context) {
        if (context == null || context.isFinishing())
            return false;

        int result = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks any named permission; returns false while the fragment has no activity.
     */
    private boolean hasPermissions(String permission) {
        return getActivity() != null ? ActivityCompat.checkSelfPermission(this.getActivity(), permission) == PackageManager.PERMISSION_GRANTED : false;
    }

    /**
     * The my-location layer and camera follow are set up only if fine location is granted when the
     * map becomes ready; setMyLocationEnabled throws a SecurityException without it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (RemotesFragment.this.hasPermissions(this.getActivity())) {
            mMap.setMyLocationEnabled(true);
            try {
                mMap.setOnMyLocationChangeListener(myLocation -> {
                    if (myLocation != null) {
                        LatLng myNewLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

                        CameraUpdate updateCoord = CameraUpdateFactory.newLatLng(myNewLocation);

                        // Zoom 5 at 1000 m accuracy, zoom 15 at 100 m accuracy
                        float fAccuracy = myLocation.getAccuracy();
                        // Zoom grows linearly as accuracy improves; for example, 10 m gives
                        // (10-1000)/-900*10+5 = 16.
                        CameraUpdate animateZoom = CameraUpdateFactory.zoomTo((((fAccuracy - 1000.0f) / -900.0f) * 10.0f + 5.0f));

                        // Animate Effect ( Fall into location )
                        mMap.moveCamera(updateCoord);
                        // The centre jumps at once and only the zoom is animated.
                        mMap.animateCamera(animateZoom);
                    }
                });
            } catch (Exception ex) {
                Logger.e(TAG, "setOnMyLocationChangeListener", ex, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Location updates, the provider receiver and the refresh timer are started here and
            // stopped in onPause, so each must stay paired with its counterpart there. Location
            // updates come last: without the location permission they throw.
            getActivity().registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

            showHideMap();
            // The refresh runs once at once and then every 10 s on the timer's own thread.
            // showHideAutoTriggerCooldownBanner posts itself to the UI thread, while refresh runs
            // on the timer thread. Exceptions are caught inside the task because one escaping it
            // would end the Timer's thread and stop all later refreshes.
            if (this.mViewModel != null) {
                mRefresher = new Timer();
                mRefresher.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "Refresh: " + System.currentTimeMillis());
                            RemotesFragment.this.showHideAutoTriggerCooldownBanner();
                            RemotesFragment.this.mViewModel.refresh();
                        } catch (Exception ex) {
                            Crashlytics.getInstance().recordException(ex);
                        }
                    }
                }, 0, 10000);
            }

            registerLocationReceiver();
        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Redraws the auto-trigger area. Timers call it from background threads, so the work is posted
     * to the UI thread, and nothing happens once the fragment is detached. During a cooldown it
     * shows the banner, hides the enable/disable row and starts the one-second ticker if none is
     * running. Otherwise it hides the banner, shows the row only when the view model has
     * auto-trigger remotes, and stops the ticker. Once its count reaches zero, CooldownTickerTask
     * calls back here each second until the cooldown check turns false and the ticker is
     * cancelled.
     */
    final void showHideAutoTriggerCooldownBanner() {
        if(getActivity()==null)return ;
        getActivity().runOnUiThread(() -> {
            try {
                if (lAutoTriggerAnchor != null && AppData.getInstance().isOnAutoTriggerCooldown()) {
                    // The null check keeps repeated calls, such as the 10-second refresh, from
                    // starting a second ticker.
                    if (autoTriggerTicker == null) {
                        autoTriggerTicker = new Timer();
                        autoTriggerTicker.scheduleAtFixedRate(new CooldownTickerTask(RemotesFragment.this), 0, 1000);
                    }

                    if (lAutoTriggerAnchor != null)
                        lAutoTriggerAnchor.setVisibility(View.VISIBLE);

                    if (lAutoTriggerEnableDisable != null)
                        lAutoTriggerEnableDisable.setVisibility(View.GONE);

                } else {
                    if (lAutoTriggerAnchor != null)
                        lAutoTriggerAnchor.setVisibility(View.GONE);

                    if (mViewModel.hasAutoTriggers()) {
                        lAutoTriggerEnableDisable.setVisibility(View.VISIBLE);

                        // The row's text, colour and button follow the stored switch. The click
                        // handler is replaced on every redraw, so only the current one is
                        // attached, and each click redraws the row.
                        if (AppData.getInstance().getAutoTriggerSwitch()) {
                            tvAutoTriggerEnableDisable.setText("Auto Trigger Enabled");
                            btnAutoTriggerEnableDisable.setText("Disable");
                            lAutoTriggerEnableDisableColor.setBackgroundColor(getResources().getColor(R.color.success));
                            btnAutoTriggerEnableDisable.setOnClickListener(v -> {
                                AppData.getInstance().setAutoTriggerSwitch(false);
                                showHideAutoTriggerCooldownBanner();
                            });
                        } else {
                            tvAutoTriggerEnableDisable.setText("Auto Trigger Disabled");
                            btnAutoTriggerEnableDisable.setText("Enable");
                            lAutoTriggerEnableDisableColor.setBackgroundColor(getResources().getColor(R.color.colorFailure));
                            btnAutoTriggerEnableDisable.setOnClickListener(v -> {
                                AppData.getInstance().setAutoTriggerSwitch(true);
                                // Enabling also clears the auto-trigger state, as the reset button
                                // does.
                                AutoTriggerState.reset();
                                showHideAutoTriggerCooldownBanner();
                            });
                        }
                    } else {
                        lAutoTriggerEnableDisable.setVisibility(View.GONE);
                    }

                    // Stopping the ticker here, once the cooldown is over, ends the ticks that
                    // called back at zero.
                    if (autoTriggerTicker != null) {
                        autoTriggerTicker.cancel();
                        autoTriggerTicker = null;
                    }
                }
            } catch (Exception ex) {
                Crashlytics.getInstance().recordException(ex);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mGpsSwitchStateReceiver);

        deregisterLocationReceiver();

        if (mRefresher != null) {
            // cancel lets a refresh already running finish but schedules no more.
            mRefresher.cancel();
            mRefresher = null;
        }

        // The refresher started again in onResume starts a new ticker while the cooldown lasts.
        if (autoTriggerTicker != null) {
            autoTriggerTicker.cancel();
            autoTriggerTicker = null;
        }
    }

    // Location Services
    private FusedLocationProviderClient fusedLocationClient;

    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    /**
     * Callbacks arrive on the main looper, so mLocationCallback and the view model updates it
     * makes run on the UI thread.
     */
    private void registerLocationReceiver() {
        Looper looper = Looper.getMainLooper();
        // Request Location ( Frequent )
        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, looper);
    }

    /**
     * Removal matches on the callback instance, so this must be the same one passed to
     * requestLocationUpdates in registerLocationReceiver.
     */
    private void deregisterLocationReceiver() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback);
    }
}
