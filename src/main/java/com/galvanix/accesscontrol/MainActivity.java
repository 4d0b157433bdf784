/*
 * Hosts the registered user's main screen: a tab pager whose pages are chosen from feature flags
 * held in AppData, with the background checks and device services that run around it. onCreate
 * either sends an unregistered user to LaunchActivity or does several things in turn: it builds
 * the tabs, picks the starting tab, starts the configuration, feature and maintenance requests,
 * and routes any deep link through RouterViewModel. Server replies update AppData, and
 * checkSupervisorAndFeatureStatus rebuilds the pager through ViewPagerAdapter, whose page titles
 * double as keys for setCurrentTab, tab icons and deep links. onResume and onPause pair NFC reader
 * mode with the SDK's background flag. The location, sound and progress-dialog helpers serve
 * fragments and the SDK through the interfaces this activity implements.
 */
package com.galvanix.accesscontrol;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.controls.TabInfo;
import com.galvanix.accesscontrol.controls.access.NFCAccessPointReader;
import com.galvanix.accesscontrol.lib.ui.NonSwipableViewPager;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogHelper;
import com.galvanix.accesscontrol.lib.ui.dialog.NotifyViaSheetFragment;
import com.galvanix.accesscontrol.models.RouterViewModel;
import com.galvanix.accesscontrol.modules.booking.BookingModule;
import com.galvanix.accesscontrol.modules.booking.BookingsFragment;
import com.galvanix.accesscontrol.modules.booking.channels.regulars.RegularsFragment;
import com.galvanix.accesscontrol.modules.details.AdditionalInformationFragment;
import com.galvanix.accesscontrol.modules.inbox.InboxFragment;
import com.galvanix.accesscontrol.modules.inbox.MessageActivity;
import com.galvanix.accesscontrol.modules.information.InformationFragment;
import com.galvanix.accesscontrol.modules.panic.PanicButtonFragment;
import com.galvanix.accesscontrol.modules.remote.RemotesControllerFragment;
import com.galvanix.accesscontrol.modules.scan.ScanFragment;
import com.galvanix.accesscontrol.modules.settings.SettingsControllerFragment;
import com.galvanix.accesscontrol.modules.support.SupportControllerFragment;
import com.galvanix.accesscontrol.utils.DeepRoute;
import com.galvanix.accesscontrol.utils.OnBackPressedHandler;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.ILocationActivity;
import com.galvanix.openitemsdk.ITabChild;
import com.galvanix.openitemsdk.ITabDeselect;
import com.galvanix.openitemsdk.ITabParent;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.BuildHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.TextToSpeechHelper;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpRequestAsyncTask;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.helpers.onBackPressedListener;
import com.galvanix.openitemsdk.helpers.scanners.ScanHelper;
import com.galvanix.openitemsdk.ivr.RecordingService;
import com.galvanix.openitemsdk.ivr.TService;
import com.galvanix.openitemsdk.supervisor.SupervisorFragment;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.galvanix.openitemsdk.workitemlist.WorkItemListFragment;
import com.wyobi.openitemcore.lib.ui.ITheme;
import com.wyobi.openitemcore.lib.ui.ThemeLoader;

import io.realm.Realm;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the host for several SDK roles: progress dialogs through IAsyncActivity, tab queries
 * through ITabParent, location through LocationListener and ILocationActivity, and NFC access
 * results through the reader callback. A registered instance is also published through getInstance
 * for code without a direct reference.
 */
public class MainActivity extends AppCompatActivity implements IAsyncActivity, ITabParent, LocationListener, ILocationActivity, NFCAccessPointReader.AccessControlCallback {
    /**
     * Fragment tag that onActivityResult looks up when it forwards request code 252 to the
     * bookings fragment.
     */
    public static final String TAB_BOOKINGS = "bookings";
    public static final String TAB_REGULARS = "regulars";
    /**
     * Permission request codes. Of these, onRequestPermissionsResult reacts only to
     * REQUEST_CODE_PERMISSION_CALL.
     */
    public static final int REQUEST_CODE_PERMISSION_CALL = 171;
    public static final int REQUEST_CODE_PERMISSION_LOCATION = 172;
    public static final int REQUEST_CODE_PERMISSION_MIC = 173;
    public static final int REQUEST_CODE_PERMISSION_LOCATION_AND_OTHERS = 174;
    public static final int REQUEST_CODE_PERMISSION_READ_CONTACTS = 175;
    public static final int REQUEST_CODE_PERMISSION_WRITE_STORAGE = 176;
    /**
     * Request codes for the text-to-speech data check and install. onActivityResult starts the
     * install when the check fails, and only logs the install result.
     */
    public static final int REQUEST_CODE_TTS_CHECK = 180;
    public static final int REQUEST_CODE_TTS_INSTALL = 181;
    private static String TAG = "MainActivity";
    /**
     * Set in onCreate only on the registered branch and returned by getInstance. It is not set
     * when onCreate sends the user to LaunchActivity.
     */
    private static MainActivity _instance;
    /**
     * Set in onCreate to the window's android.R.id.content view. This happens in third-party mode
     * too, where no layout is inflated.
     */
    protected View _contentView;
    private FragmentActivity activity;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    /**
     * Created with the activity's fragment manager when the activity object is constructed.
     * setupViewPager recreates it only if it has become null, so fragments added earlier survive
     * repeated rebuilds.
     */
    private ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    private TabInfo mLastTab = null;
    private boolean mInternetConnectivity = true;
    /**
     * Held weakly, so a progress dialog handed in by the SDK is not kept alive by this activity.
     * getDialog returns null once the dialog has been collected.
     */
    WeakReference<ProgressDialog> dialog;
    /**
     * Latest text for the progress dialog. updateDialogWithMessage writes it, and
     * updateDialogMessage reads it later on the UI thread.
     */
    String dialogMessage;
    private MainActivity self = this;

    /**
     * Shared router for navigation. onCreate sends DeepRoute objects and forwarded deep-link
     * intents through it, and BookingModule subscribes to it.
     */
    private RouterViewModel mNotificationViewModel;

    private ArrayList<String> onBackPressedListeners;

    @Override
    public WeakReference<View> getWeakContentView() {
        return new WeakReference<>(self.findViewById(android.R.id.content));
    }

    public WeakReference<Context> getWeakContext() {
        return new WeakReference<Context>(self);
    }

    /**
     * Returns null until onCreate has run on its registered branch.
     */
    public static MainActivity getInstance() {
        return _instance;
    }

    @Override
    public View getContentView() {
        return _contentView;
    }

    /**
     * Default Realm opened in onCreate for a registered user. It is passed to RealmHelper for
     * lookup items and active PINs, and closed in onDestroy. It stays null if opening fails, in
     * which case the exception is recorded.
     */
    private Realm realm;
    /**
     * Holds at most one listener. setFeatureStatusCallback replaces it, and
     * checkSupervisorAndFeatureStatus calls it at the end of each refresh.
     */
    private FeatureStatusCallback featureStatusCallback = null;
    /**
     * Player for the sound now playing. playSound replaces it, and stopPlayingSound releases it
     * and sets the field back to null.
     */
    protected MediaPlayer mediaPlayer = null;

    /**
     * Found in initialiseTabHost, so it stays null in third-party mode, where no layout is
     * inflated.
     */
    private NonSwipableViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything on the registered branch runs inside one try block. A failure part-way is
        // recorded and reported instead of crashing, but the later steps of the branch are then
        // skipped.
        if (AppData.getInstance().getIsRegistered() == true)
            try {
                activity = this;
                mNotificationViewModel = ViewModelProviders.of(this).get(RouterViewModel.class);
                _instance = this;

                onBackPressedListeners = new ArrayList<String>();

                // Realm failures are caught separately, so the rest of setup still runs with realm
                // left null.
                try {
                    if (AppData.getInstance().getIsRegistered())
                        realm = RealmController.getInstance().getDefaultInstance(true);
                } catch (Exception e) {
                    Crashlytics.getInstance().recordException(e);
                }

                ((AccessControlApplication) getApplication()).setMainActivity(this);

                AppData appData = AppData.getInstance();

                AccessControlApplication.setCrashlyticsUserKeys(this);

                // Check if the onCreate method is called because of an external intent
                Intent intent = getIntent();

                // Stored statically so code elsewhere can see why the activity was launched. It is
                // 0 when the intent carries no request code extra.
                AppData.launchRequestCode = intent.getIntExtra(AppData.REQUEST_CODE, 0);
                if (!AppData.getInstance().getIsLoggingEnabled())
                    OpenItemSDK.clearLogcat();

                // Third-party mode skips the layout and tabs entirely. toolbar, viewPager and
                // tabLayout then stay null, and setCurrentTab returns without effect.
                if (!appData.isThirdParty()) {
                    setContentView(R.layout.main_activity);
                    initialiseTabHost(savedInstanceState);
                }
                _contentView = findViewById(android.R.id.content);

                // launched from a push notification for a specific message
                if (AppData.launchRequestCode == AppData.INTENT_NOTIFICATION) {
                    if (AppData.getInstance().getIsRegistered()) {
                        if (!StringHelper.isNullOrEmpty(AppData.getInstance().getDefaultTab()))
                            setCurrentTab(AppData.getInstance().getDefaultTab());
                        else {
                            Log.d(TAG, "Set Inbox");
                            setCurrentTab(getResources().getString(R.string.lblInboxTitleText));
                        }
                        try {
                            String messageGuid = intent.getStringExtra(AppData.MESSAGE_GUID_EXTRA);
                            Intent messageActivityIntent = new Intent(activity, MessageActivity.class);
                            messageActivityIntent.putExtra(AppData.MESSAGE_GUID_EXTRA, messageGuid);
                            startActivityForResult(messageActivityIntent, AppData.INTENT_MESSAGE_ACTIVITY);
                        } catch (Exception e) {
                            Log.e(TAG, "Could not load message from notification.");
                        }
                    }
                } else {
                    // normal
                    if (AppData.getInstance().getIsRegistered()) {

                        // A package name containing this text forces the panic button tab.
                        // Otherwise a starting tab is picked only when the inbox feature is on,
                        // and a stored default tab takes priority over the inbox.
                        if (getPackageName().contains("bss911")) {
                            // has to be panic button
                            setCurrentTab(getResources().getString(R.string.lblPanicButtonTitleText));
                        } else {

                            if (AppData.getInstance().getMobileAppInbox()) {
                                if (StringHelper.isNullOrEmpty(AppData.getInstance().getDefaultTab()))
                                    setCurrentTab(getResources().getString(R.string.lblInboxTitleText));
                                else
                                    setCurrentTab(AppData.getInstance().getDefaultTab());
                            }
                        }
                    }
                }

                // Called for its side effects as well. A user-resolvable error shows the Play
                // Services dialog, and an unsupported device finishes the activity. The boolean
                // result only decides whether the log line is written.
                if (checkGooglePlayServices())
                    Logger.d(TAG, "checkGooglePlayServices: Passed");

                // The configuration request needs only a config key, while the supervisor, feature
                // and maintenance checks also need registration. They run in order, so an
                // exception thrown by the first skips the other two.
                try {
                    Log.d(TAG, "Check for app config updates.");
                    checkForAppConfigUpdates();

                    if (AppData.getInstance().getIsRegistered()) {
                        Log.d(TAG, "Check for supervisor and feature status.");
                        checkSupervisorAndFeatureStatus();
                        fetchMaintenanceMessage();
                    }

                } catch (Exception ex) {
                    Log.e(TAG, "Could not check app version against online.", ex);
                }

                // On every registered launch, temporary files in the sharing and downloads areas
                // are cleared, each area by its own background task.
                new OpenItemSDK.DeleteFilesTask().execute(new String[]{"sharing"});
                new OpenItemSDK.DeleteFilesTask().execute(new String[]{"downloads"});

                Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_HOME);
                mainIntent.addCategory(Intent.CATEGORY_HOME);
                // The mobile app passcode is cleared on every registered launch.
                OpenItemData.getInstance().clearMobileAppPasscode();

                // Tablets are locked to landscape and phones to portrait. The request applies to
                // this activity only.
                if (ScanHelper.isTablet()) {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Once Firebase returns the messaging token, it is stored with an fcm_ prefix. The
                // listener is bound to this activity, so it is dropped if the activity stops
                // first.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(this,
                                new OnSuccessListener<InstanceIdResult>() {
                                    @Override
                                    public void onSuccess(InstanceIdResult instanceIdResult) {
                                        String newToken = instanceIdResult.getToken();
                                        AppData.getInstance().setPushToken("fcm_"+newToken);
                                    }
                                });

            } catch (Exception ex) {
                Crashlytics.getInstance().recordException(ex);
                ExceptionHelper.handleException(getContext(), ex);
            }
        else {
            // Unregistered users are sent to LaunchActivity and this activity finishes. The
            // registration checks further down keep the rest of onCreate from acting in this case.
            Log.d("DeepLinking","Not Registered Attempting to Launch Registration");
            startActivity(new Intent(this,LaunchActivity.class));
            finish();
        }

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        Log.d("DeepLinking","MainActivity Deep Link: "+appLinkAction);
        // App-link URLs are handled only for registered users, and the full URL travels in a map
        // under the key url. A URL containing SupportTickets switches at once to the support tab.
        // One containing Cases/Pulse is routed to the remote QR tab after 500 ms.
        if (appLinkData != null && appLinkAction != null && AppData.getInstance().getIsRegistered()) {
            String appLinkUrl = appLinkData.toString();
            if (!StringHelper.isNullOrEmpty(appLinkUrl) && appLinkUrl.contains("SupportTickets")) {
                // getPosition returns -1 when the support tickets tab was not added, and the link
                // is then ignored.
                if (adapter.getPosition(getResources().getString(R.string.lblSupportTickets)) != -1) {
                    viewPager.setCurrentItem(adapter.getPosition(getResources().getString(R.string.lblSupportTickets)));
                    Map<String, Object> map = new HashMap<>();
                    map.put("url", appLinkData.toString());
                    mNotificationViewModel.onRoute(new DeepRoute("SupportTicket", map));
                }
            }
            //Delay the deep link until the system is ready.
            else if (!StringHelper.isNullOrEmpty(appLinkUrl) && appLinkUrl.contains("Cases/Pulse")) {
                // The runnable looks up the tab position only when it runs, so it sees the tabs as
                // they are 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int remoteTab = adapter.getPosition(getResources().getString(R.string.lblRemoteQRTitleText));
                        if (remoteTab != -1) {
                            viewPager.setCurrentItem(remoteTab);
                            Map<String, Object> map = new HashMap<>();
                            map.put("url", appLinkData.toString());
                            // The route name is the remote QR tab title itself, so the listening
                            // side has to match that exact string.
                            mNotificationViewModel.onRoute(new DeepRoute(getResources().getString(R.string.lblRemoteQRTitleText), map));
                        }
                    }
                }, 500);
            }
        }

        // Subscribes the booking module to the shared router, only for a registered user.
        if (AppData.getInstance().getIsRegistered()) {
           BookingModule.subscribe(this, mNotificationViewModel);
        }

        // the launch intent may carry a deep link to forward
        if(AppData.getInstance().getIsRegistered() && getIntent().getParcelableExtra("DEEP_LINK_INTENT") != null) {
            Log.d("DeepLinking","Preform Deep Link");

            mNotificationViewModel.onDeepLink(this,getIntent().getParcelableExtra("DEEP_LINK_INTENT"));
        }

        // The in-app review is requested only when all of these hold: AppData says it is due, Play
        // Services is supported and the SDK is above Lollipop. Otherwise the usage counter rises
        // instead, which also happens for unregistered launches.
        if (AppData.getInstance().getIsRegistered() && AppData.getInstance().shouldShowAppRating()
                && BuildHelper.isGooglePlayServicesSupported(this) && BuildHelper.getSDKVersion() > Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "Show App Rating Flow");
            final ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // If requesting the review info fails, nothing is shown and neither counter changes on
            // this launch. The rating counter rises only after the review flow completes.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // The flow has finished, whether or not the user left a review.
                        AppData.getInstance().incAppRatingDialogCounter();
                    });
                }
            });
        } else {
            AppData.getInstance().incAppUsageCounter();
        }
    }

    /**
     * Casts the Application object, so the manifest's application class must be
     * AccessControlApplication.
     */
    private AccessControlApplication getApp() {
        return (AccessControlApplication) getApplication();
    }

    /**
     * Opens the default Realm, deleting the database when it cannot be opened. tryAgainOnFail
     * bounds the recursion: the first call may retry once with false, so at most two open attempts
     * are made. After two failures the realm field keeps its earlier value.
     */
    protected void createRealm(boolean tryAgainOnFail) {
        try {
            // Failures during init or configuration are only logged. getDefaultInstance below
            // still runs, and its own exception decides whether the database is deleted.
            try {
                Realm.init(OpenItemSDK.context.get());
                Realm.setDefaultConfiguration(OpenItemSDK.getDefaultRealmConfiguration());
                Crashlytics.getInstance().log(Log.DEBUG, TAG, "Context set: " + OpenItemSDK.context.toString());
            } catch (Exception e) {
                Crashlytics.getInstance().log(Log.ERROR, TAG, "Error Initializing Realm Context :" + e.getMessage());
                Crashlytics.getInstance().recordException(e);
            }
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException ex) {
            Crashlytics.getInstance().log(Log.ERROR, TAG, "RealmMigrationNeededException: " + ex.getMessage());
            Crashlytics.getInstance().recordException(ex);
            deleteRealm();
            // initialize again if previously not tried
            if (tryAgainOnFail) {
                createRealm(false);
            }
        } catch (RealmFileException ex) {
            Crashlytics.getInstance().log(Log.ERROR, TAG, "RealmFileException: " + ex.getMessage());
            Crashlytics.getInstance().recordException(ex);
            deleteRealm();
            // initialize again if previously not tried
            if (tryAgainOnFail) {
                createRealm(false);
            }
        } catch (Exception ex) {
            Crashlytics.getInstance().log(Log.ERROR, TAG, "Error initialising Realm: " + ex.getMessage());
            Crashlytics.getInstance().recordException(ex);
            deleteRealm();
            // initialize again if previously not tried
            if (tryAgainOnFail) {
                createRealm(false);
            }
        }
    }

    /**
     * Deletes the default database through RealmHelper. createRealm calls it before each retry.
     */
    private void deleteRealm() {
        RealmHelper.deleteRealm();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if (OpenItemData.getInstance().isInBackground()) {
            Log.d(TAG, "app went to foreground");
            OpenItemData.getInstance().setIsInBackground(false);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    /**
     * Selects a tab by its title. The name is stored as the default tab even when no tab has that
     * title: getPosition then returns -1, TabLayout.getTabAt gives null and nothing is selected.
     * Does nothing before tabs exist or when the user is not registered.
     */
    public void setCurrentTab(String tabName) {
        if (tabLayout != null && AppData.getInstance().getIsRegistered()) {
            int i = adapter.getPosition(tabName);
            TabLayout.Tab t = tabLayout.getTabAt(i);
            AppData.getInstance().setDefaultTab(tabName);

            if (t != null) {
                t.select();
            }
        }
    }

    @Override
    public boolean isTabSelected(String tabName) {
        return (tabLayout.getSelectedTabPosition() == adapter.getPosition(tabName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A failed text-to-speech data check starts the install activity. The install's result
            // comes back here with REQUEST_CODE_TTS_INSTALL.
            if (REQUEST_CODE_TTS_CHECK == requestCode) {
                if (!com.galvanix.openitemsdk.helpers.TextToSpeechHelper.isTtsCheckPassed(resultCode)) {
                    Logger.d(TAG, "TTS check intent failed. Starting install...");

                    // Missing data, install it
                    TextToSpeechHelper.startTtsInstallIntent(MainActivity.this, REQUEST_CODE_TTS_INSTALL);
                } else {
                    Logger.d(TAG, "TTS check intent passed.");
                }
            }

            if (REQUEST_CODE_TTS_INSTALL == requestCode) {
                Logger.d(TAG, "TTS install intent resultCode=" + resultCode);
            }

            // audio recording request
            if (12 == requestCode)
                if (!isMyServiceRunning(TService.class)) {
                    startService(new Intent(this, TService.class));
                }

            // successful mobile app login
            if (AppData.INTENT_REGISTRATION_ACTIVITY == requestCode && resultCode == RESULT_OK) {
                try {
                    fetchMaintenanceMessage();
                } catch (Exception ex) {
                    Log.e(TAG, "Could not check maintenance message status.", ex);
                }


                try {
                    checkSupervisorAndFeatureStatus();
                } catch (Exception ex) {
                    Log.e(TAG, "Could not check supervisor and feature status.", ex);
                }

                try {
                    checkForAppConfigUpdates();
                } catch (Exception ex) {
                    Log.e(TAG, "Could not check app version against online.", ex);
                }
            }

            // forward booking results to the bookings tab
            if (252 == requestCode && getSupportFragmentManager().findFragmentByTag(TAB_BOOKINGS) != null)
                ((BookingsFragment) getSupportFragmentManager().findFragmentByTag(TAB_BOOKINGS)).onActivityResult(requestCode, resultCode, data);

        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);
            ExceptionHelper.handleException(getContext(), ex);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            // The snackbar is anchored to the R.id.main view.
            View view = findViewById(R.id.main);

            // Only a granted call permission produces feedback. Denials and the other request
            // codes are ignored here.
            if (requestCode == REQUEST_CODE_PERMISSION_CALL && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Crashlytics.getInstance().log(Log.ERROR, TAG, "[MainActivity] On Permission Call.");

                Snackbar.make(view, getString(R.string.make_calls_directly), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);
            ExceptionHelper.handleException(getContext(), ex);
        }
    }

    /**
     * Scans every running service the system reports (limit Integer.MAX_VALUE) and compares fully
     * qualified class names with the given class.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;

        return false;
    }

    @Override
    protected void onStart() {


        super.onStart();

        Log.d("RegistrationProcess","onStart");

        try {
            // Repeats the Play Services check on every start, so its error dialog can appear again
            // when the user returns.
            checkGooglePlayServices();


            // Outside third-party mode, an unregistered state reaching onStart signs the user out
            // through Utils.signout.
            if (!AppData.getInstance().getIsRegistered() && !AppData.getInstance().isThirdParty())
                Utils.signout(this);

            if (AppData.getInstance().getIsRegistered()) {
                // Pending file and recording uploads are retried on each start, but only while
                // RecordingService is not running.
                if (!OpenItemSDK.isMyServiceRunning(RecordingService.class)) {
                    new OpenItemSDK.UploadFilesTask(getApplicationContext()).execute(new String[]{"unknown"});
                    new OpenItemSDK.UploadRecordingsTask(getApplicationContext()).execute(new String[]{"unknown"});
                }
            }

        } catch (Exception ex) {
            Logger.e(TAG, "onStart", ex, true);
            ExceptionHelper.handleException(getContext(), ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The foreground flag is set before reader mode is enabled. onPause undoes both in the
        // opposite order.
        OpenItemData.getInstance().setIsInBackground(false);
        enableForegroundNFCDispatching();

        try {
            Crashlytics.getInstance().log(Log.INFO, TAG, "Setting screen name: " + "MainActivity");
        } catch (Exception ex) {
            Logger.e(TAG, "Could not register connectivity receiver.", ex, true);
            ExceptionHelper.handleException(getContext(), ex);
        }
        // Retries any unsent push-token log message on every resume.
        sendServerMessages();
    }

    /**
     * Posts a stored push-token message to the contacts log endpoint, prefixed with the member
     * number in brackets; for example member 123 and token T give "[123] T". The stored value is
     * cleared only after a reply without error, so a failed send is tried again on the next
     * resume. Nothing is sent while the stored value is empty.
     */
    public void sendServerMessages() {
        Context context = this;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = preferences.getString(AppData.PUSH_TOKEN_SERVER_MESSAGE,"");
        if(!StringHelper.isNullOrEmpty(token)) {
            Log.d("ServerMessage","Attempting to Send Server Message");
            String url = OpenItemData.getInstance().getBaseUrl() + "/Contacts/Log/PushNotificationToken";

            HashMap<String, Object> parameters = new HashMap<>();

            parameters.put("type", "PushNotificationToken");
            parameters.put("message", "["+OpenItemData.getInstance().getMemberNumber()+"] "+token);
            HttpClientHelper.volleyPOST(url, parameters, new HttpRequestAsyncTask.HttpResponseDelegate() {
                @Override
                public void onPostExecute(HttpResponseResult result) {
                    Log.d("ServerMessage",result.JSONObjectResult+"");
                    if(result != null && result.Error == null) {
                        preferences.edit().putString(AppData.PUSH_TOKEN_SERVER_MESSAGE,"").apply();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reader mode is switched off as the activity leaves the foreground; enableReaderMode is
        // only valid for a resumed activity.
        disableForegroundNFCDispatching();
        OpenItemData.getInstance().setIsInBackground(true);
    }

    @Override
    public void onDestroy() {
        // Closes the Realm and releases any sound, then ends the whole process, together with any
        // services running in it.
        super.onDestroy();
        if (realm != null) {
            try {
                realm.close();
            } catch (Exception e) {
                // ignore
            }
        }
        stopPlayingSound();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns true only when BuildHelper supports Play Services, the app is not third-party and
     * the API reports SUCCESS. A user-resolvable error shows the Play Services dialog with request
     * code 404, and any other error finishes the activity. Unsupported or third-party setups
     * return false without showing anything, as do exceptions, which are reported.
     */
    private boolean checkGooglePlayServices() {
        try {
            boolean isSuccessGooglePlayServices = false;

            if (BuildHelper.isGooglePlayServicesSupported(this) && !AppData.getInstance().isThirdParty()) {
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
                if (resultCode != ConnectionResult.SUCCESS) {
                    if (apiAvailability.isUserResolvableError(resultCode)) {
                        Dialog dialog = apiAvailability.getErrorDialog(this, resultCode, 404);
                        dialog.show();
                    } else {
                        Crashlytics.getInstance().log(Log.INFO, TAG, "This device does not support Google Play Services.");
                        finish();
                    }
                } else {
                    isSuccessGooglePlayServices = true;
                }
            }

            return isSuccessGooglePlayServices;
        } catch (Exception e) {
            Crashlytics.getInstance().recordException(e);
            ExceptionHelper.handleException(getContext(), e);
        }

        return false;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Exceptions thrown by the framework while saving state are recorded and swallowed instead
        // of crashing the activity.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            Crashlytics.getInstance().log(Log.ERROR, TAG, ex.getMessage());
            Crashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Order matters here. viewPager must be found before setupViewPager, which reads the pager's
     * adapter. setupWithViewPager must run before setupTabIcons, because the tabs are created from
     * the adapter's page titles.
     */
    private void initialiseTabHost(Bundle args) {
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because the toolbar was installed on the line
            // above.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            viewPager = findViewById(R.id.viewpager);

            // set up pager and fragments
            setupViewPager();

            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                Logger.v(TAG, "onTabSelected: text=" + tab.getText() + "; position=" + tab.getPosition());

                // Storing the selected tab title makes it the default tab that onCreate picks on
                // the next launch.
                AppData.getInstance().setDefaultTab(tab.getText().toString());
                try {
                    // Only fragments implementing ITabChild are told about the selection; other
                    // fragments are left alone.
                    final Fragment fg = adapter.getItem(tab.getPosition());
                    if (fg instanceof ITabChild) {
                        ((ITabChild) fg).onTabSelected();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "onTabSelected", ex);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    // Hides the soft keyboard before the page changes. When no view has focus, a
                    // new View stands in so the call still has a view to read a window token from.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = activity.getCurrentFocus();

                    if (view == null)
                        view = new View(activity);

                    inputMethodManager.hideSoftInputFromWindow(
                            view.getWindowToken(), 0
                    );
                    final Fragment fg = adapter.getItem(tab.getPosition());
                    if (fg instanceof ITabChild) {
                        ((ITabChild) fg).onTabDeselected();
                    }
                } catch (NullPointerException ex) {
                    Log.d(TAG, ex.toString());
                }

                try {
                    final Fragment fg = adapter.getItem(tab.getPosition());
                    if (fg instanceof ITabDeselect) {
                        ((ITabDeselect) fg).onTabUnSelected();
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, "onTabSelected", ex);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

            setupTabIcons();

        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);
            ExceptionHelper.handleException(getContext(), ex);
        }
    }

    /**
     * Matches each tab's title, ignoring case, against the known tab names in the order below; the
     * first match picks the icon. With a theme, the icon is wrapped and tinted with the theme's
     * deselected tint, otherwise the plain drawable is used. A tab whose title matches none of the
     * names gets no icon from this method.
     */
    private void setupTabIcons() {

        // The theme is chosen by the client config key and may be null, which selects the untinted
        // branches.
        ITheme theme = ThemeLoader.Load(AppData.getInstance().getClientConfigKey());

        int tabCount = tabLayout.getTabCount();

        // Some titles share a drawable: work item list and scan share the scan icon, supervisor
        // uses the settings icon, support tickets uses the information icon, and visitors uses the
        // regulars icon.
        for (int i = 0; i < tabCount; i++) {
            if (getResources().getString(R.string.bookings).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_bookings);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_bookings);
            }
            else if (AppData.getInstance().getMobileAppInformationLinkTabName().equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_info);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_info);
            } else if (getResources().getString(R.string.lblPanicButtonTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_panic_button);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_panic_button);
            } else if (getResources().getString(R.string.lblInboxTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_inbox);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_inbox);
            } else if (getResources().getString(R.string.lblSettingsTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_settings);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_settings);
            } else if (getResources().getString(R.string.lblWorkItemListTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_scan);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_scan);
            } else if (getResources().getString(R.string.lblScanTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_scan);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_scan);
            } else if (getResources().getString(R.string.lblSupervisorTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_settings);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_settings);
            } else if (AppData.getInstance().getMobileAppAdditionalInformationLinkTabName().equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_additional_info);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_additional_info);
            }
            else if (getResources().getString(R.string.lblRemotesTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_remote);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_remote);
            }

            else if (getResources().getString(R.string.lblRemoteQRTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_qr);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_qr);
            }
            else if (getResources().getString(R.string.lblEditRegularTitleText).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_regulars);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_regulars);
            }
            else if (getResources().getString(R.string.lblVisitors).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_regulars);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_regulars);
            }else if (getResources().getString(R.string.lblSupportTickets).equalsIgnoreCase(tabLayout.getTabAt(i).getText().toString())) {
                if(theme != null)
                {
                    Drawable icon = AppCompatResources.getDrawable(this, R.drawable.button_info);
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, theme.getTabDeselectedTint());
                    tabLayout.getTabAt(i).setIcon(icon);
                }
                else
                    tabLayout.getTabAt(i).setIcon(R.drawable.button_info);
            }
        }
    }

    /**
     * Adds or removes one tab per feature flag in a fixed order, and runs again on each feature
     * refresh. addFrag ignores titles already present, so a rebuild keeps existing fragments and
     * discards the new instance. A tab switched on during a later rebuild is appended after the
     * tabs already there, settings included.
     */
    private void setupViewPager() {
        if (adapter == null)
            adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // A null fragment from BookingModule.register removes the bookings tab.
        Fragment bookingFragment = BookingModule.register(AppData.getInstance());
        if (bookingFragment != null) {
            adapter.addFrag(bookingFragment, getResources().getString(R.string.bookings));
        }
        else {
            adapter.removeFrag(getResources().getString(R.string.bookings));
        }

        if (AppData.getInstance().getMobileAppRegulars() && !AppData.getInstance().getMobileAppRegularsTabHidden())
            adapter.addFrag(new RegularsFragment(), getResources().getString(R.string.lblEditRegularTitleTextfragmentName));
        else
            adapter.removeFrag(getResources().getString(R.string.lblEditRegularTitleTextfragmentName));

        if (AppData.getInstance().getMobileAppSOS())
            adapter.addFrag(new PanicButtonFragment(), getResources().getString(R.string.lblPanicButtonTitleText));
        else
            adapter.removeFrag(getResources().getString(R.string.lblPanicButtonTitleText));

        if (AppData.getInstance().getMobileAppInbox())
            adapter.addFrag(new InboxFragment(), getResources().getString(R.string.lblInboxTitleText));
        else
            adapter.removeFrag(getResources().getString(R.string.lblInboxTitleText));

        // A configured information link also needs a supported WebView. If the WebView is not
        // supported, the prompt is shown and the tab is neither added nor removed on this pass.
        // The additional information link below follows the same rule.
        if (!TextUtils.isEmpty(AppData.getInstance().getMobileAppInformationLink())) {
            if(BuildHelper.isWebViewVersionSupported(this)) {
                adapter.addFrag(new InformationFragment(), AppData.getInstance().getMobileAppInformationLinkTabName());
            } else {
                showUnsupportedWebViewPrompt(this);
            }
        } else
            adapter.removeFrag(AppData.getInstance().getMobileAppInformationLinkTabName());

        if (AppData.getInstance().getMobileAppRemote())
            adapter.addFrag(new RemotesControllerFragment(), getResources().getString(R.string.lblRemotesTitleText));
        else
            adapter.removeFrag(getResources().getString(R.string.lblRemotesTitleText));

        if (!StringHelper.isNullOrEmpty(AppData.getInstance().getMobileAppAdditionalInformationLink())) {
            if(BuildHelper.isWebViewVersionSupported(this)) {
                adapter.addFrag(new AdditionalInformationFragment(), AppData.getInstance().getMobileAppAdditionalInformationLinkTabName());
            } else {
                showUnsupportedWebViewPrompt(this);
            }
        } else
            adapter.removeFrag(AppData.getInstance().getMobileAppAdditionalInformationLinkTabName());

        // Work item list and scan exclude each other. A guard without scan gets the work item
        // list, and scan without guard gets the scan tab. Both or neither remove both tabs.
        if (AppData.getInstance().isGuard() && !AppData.getInstance().getMobileAppScan())
            adapter.addFrag(new WorkItemListFragment(), getResources().getString(R.string.lblWorkItemListTitleText));
        else if (AppData.getInstance().getMobileAppScan() && !AppData.getInstance().isGuard())
            adapter.addFrag(new ScanFragment(), getResources().getString(R.string.lblScanTitleText));
        else {
            adapter.removeFrag(getResources().getString(R.string.lblWorkItemListTitleText));
            adapter.removeFrag(getResources().getString(R.string.lblScanTitleText));
        }

        if (AppData.getInstance().getMobileAppVoiceClearanceTab())
            adapter.addFrag(new SupervisorFragment(), getResources().getString(R.string.lblSupervisorTitleText));
        else
            adapter.removeFrag(getResources().getString(R.string.lblSupervisorTitleText));


        if (AppData.getInstance().getMobileAppSupportTickets()) {
            adapter.addFrag(new SupportControllerFragment(), getResources().getString(R.string.lblSupportTickets));
        }
        else {
            adapter.removeFrag(getResources().getString(R.string.lblSupportTickets));
        }
        // always have a settings tab
        adapter.addFrag(new SettingsControllerFragment(), getResources().getString(R.string.lblSettingsTitleText));


        // only set the adapter on the viewpager when it is not already attached
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Shows the unsupported-WebView dialog unless the OpenItemData flag says it was already shown.
     * It marks the prompt as shown right after showing it, without waiting for the user. The
     * primary button opens the guide link from resources with a view intent, then dismisses the
     * dialog.
     */
    public void showUnsupportedWebViewPrompt(FragmentActivity activityContext) {
        if(!OpenItemData.getInstance().hasShownUnsupportedWebViewPrompt()) {
            new ActionDialog.Builder(this)
                .setTitle("Unsupported")
                .setMessage("Unsupported WebView Detected. Please follow the following Guide to Upgrade to the Latest Web View")
                .setDrawable(R.drawable.error)
                .setPrimaryAction(
                    new ActionDialogButton("View Troubleshoot Guide", (fragment, view1) -> {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.webview_guide))));
                        fragment.dismiss();
                    })
                )
            .create().show();
            AppData.getInstance().markUnsupportedWebViewPromptShown();
        }
    }

    @Override
    public void onAccessAttempt(boolean accessGranted, String barcode, int messageId) {
        View view = findViewById(R.id.main);

        Crashlytics.getInstance().log(Log.ERROR, TAG, "[MainActivity] On Access Attempt.");

        Snackbar snackbar = Snackbar.make(view, messageId, Snackbar.LENGTH_SHORT);
        if(accessGranted){
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.access_success));
        } else {
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.access_failure));
        }
        TextView txtSnack = snackbar.getView().findViewById(R.id.snackbar_text);
        txtSnack.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();

        pulseBarcode(barcode, accessGranted);
    }


    /**
     * Shows a snackbar for an incoming notification, using the title, or a default text when the
     * title is empty. Its View action opens MessageActivity for the message GUID. Nothing is shown
     * once the activity is finishing, and errors are only logged.
     */
    public void showNotificationAlert(final String messageGuid, final String url, String title, String message) {
        try {
            if (!MainActivity.this.isFinishing()) {
                String snackBarMessage;
                if (TextUtils.isEmpty(title))
                    snackBarMessage = activity.getString(R.string.received_notification_view);
                else
                    snackBarMessage = title;
                Snackbar snackbar = Utils.showSnackbarWithAction(
                        MainActivity.this,
                        findViewById(R.id.main),
                        snackBarMessage,
                        Utils.Info);

                if (snackbar != null) {
                    snackbar.setActionTextColor(getResources().getColor(R.color.access_success));
                    snackbar.setAction(R.string.view, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent detailsIntent = new Intent(MainActivity.this, MessageActivity.class);
                            detailsIntent.putExtra(AppData.MESSAGE_GUID_EXTRA, messageGuid);
                            MainActivity.this.startActivityForResult(detailsIntent, AppData.INTENT_MESSAGE_ACTIVITY);
                        }
                    });
                }
                snackbar.show();
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Error in MainActivity.showNotificationAlert", ex, true);
        }
    }

    /**
     * Asks the server for a booking's PIN message and sends it to the number the server returns. A
     * null note or membership number is sent as an empty string. When BuildHelper.isBlackBerryOS
     * is true, the message goes straight out as a text message; otherwise the user picks a channel
     * from an action sheet.
     */
    public void getPINMessageAndShowActionSheet(final String note, final String membershipNumber, final Date expiryDate) {
        String pinNote = (note == null) ? "" : note;
        String membership = (membershipNumber == null) ? "" : membershipNumber;

        if (com.galvanix.openitemsdk.helpers.BuildHelper.isBlackBerryOS()) {
            AppData.getInstance().getPINMessageFromServer(activity, pinNote, membership, expiryDate, new AppData.PINMessageListener() {
                @Override
                public void onReceivedPINMessageFromServer(String number, String message) {
                    AppData.getInstance().sendTextMessage(message, number, activity);
                }
            });
        } else {
            // Get PIN message from server
            AppData.getInstance().getPINMessageFromServer(activity, pinNote, membership, expiryDate, new AppData.PINMessageListener() {
                @Override
                public void onReceivedPINMessageFromServer(final String number, final String message) {
                    ActionDialogHelper.showMessageTypeActionSheet(getSupportFragmentManager(), action -> {
                        switch (action) {
                            case NotifyViaSheetFragment.MessageTypeActionSheetListener.MESSAGE_TYPE_WHATSAPP: // WhatsApp
                                AppData.getInstance().sendWhatsApp(message, number, MainActivity.this);
                                break;
                            case NotifyViaSheetFragment.MessageTypeActionSheetListener.MESSAGE_TYPE_TEXTMESSAGE: // text message
                                AppData.getInstance().sendTextMessage(message, number, MainActivity.this);
                                break;
                            // Share uses a plain-text chooser, so any app that accepts text can
                            // carry the PIN message.
                            case NotifyViaSheetFragment.MessageTypeActionSheetListener.MESSAGE_TYPE_SHARE: // share via chooser
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_pin)));
                                break;
                            case NotifyViaSheetFragment.MessageTypeActionSheetListener.MESSAGE_TYPE_TELEGRAM: // Telegram
                                AppData.getInstance().sendTelegram(message, number, MainActivity.this);
                                break;
                            case NotifyViaSheetFragment.MessageTypeActionSheetListener.MESSAGE_TYPE_WHATSAPP_BUSINESS: // WhatsApp Business
                                AppData.getInstance().sendWhatsAppBusiness(message, number, MainActivity.this);
                                break;
                        }
                    });

                    // The selected booking is cleared when the server reply arrives and the sheet
                    // is shown, not after the user picks a channel.
                    AppData.getInstance().clearSelectedBooking();
                }
            });
        }
    }

    /**
     * Asks the server to create group booking messages from groupData. When the reply comes, it
     * shows the message in a success alert and then notifies the listener, which may be null.
     */
    public void createGroupMessage(JSONArray groupData, final GroupBookingListener listener) {
        AppData.getInstance().createGroupJSONFromServer(activity, groupData, message -> {
            DialogHelper.showAlertDialog(activity, getString(R.string.booking_successfull), message);
            if(listener != null)
               listener.onSuccessfulCreateGroupMessages();
        });
    }

    /**
     * Returns true when matchVersion is newer than the app's version name, comparing dot-separated
     * parts as integers from the left. Example: 2.5.0 against app 2.4.9 ties on 2, then the app's
     * 4 is below 5, so true. Equal versions run to the end and give false. Match parts beyond the
     * app's give true if any is above 0, e.g. 2.4.1 against 2.4. A non-numeric part or a null
     * match is logged and gives false.
     */
    public boolean isGreaterThanAppVersion(final String matchVersion) {
        try {
            String[] matchVersionParts = matchVersion.split("\\.");
            String[] appVersionParts = AccessControlApplication.getApplicationVersionName().split("\\.");
            for(int i = 0; i < matchVersionParts.length; i++) {
                if(i < appVersionParts.length) {
                    if(Integer.parseInt(appVersionParts[i]) < Integer.parseInt(matchVersionParts[i]))
                        return true;
                    else if(Integer.parseInt(appVersionParts[i]) > Integer.parseInt(matchVersionParts[i]))
                        return false;
                } else {
                    if(Integer.parseInt(matchVersionParts[i]) > 0)
                        return true;
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "Could not parse version.", ex);
        }

        return false;
    }

    @Override
    public ProgressDialog getDialog() {
        if (dialog == null)
            return null;

        return dialog.get();
    }

    @Override
    public void setDialog(ProgressDialog value) {
        // Wraps a new weak reference on every call. Passing null makes getDialog return null.
        this.dialog = new WeakReference<>(value);
    }

    @Override
    public APIHelper getApi() {
        return null;
    }

    @Override
    public Context getContext() {
        if (tabLayout == null)
            return OpenItemSDK.getContext();
        else
            return tabLayout.getContext();
    }

    @Override
    public void updateDialogWithMessage(String message) {
        if (dialog != null) {
            this.dialogMessage = message;

            runOnUiThread(updateDialogMessage);
        }
    }

    /**
     * One runnable is reused for every update. It reads the weak reference again because the
     * dialog may be gone by the time it runs.
     */
    private Runnable updateDialogMessage = new Runnable() {
        public void run() {
            ProgressDialog progress = dialog != null ? dialog.get() : null;
            if (progress != null) {
                progress.setMessage(dialogMessage);
            }
        }
    };

    public void setFeatureStatusCallback(FeatureStatusCallback featureStatusCallback) {
        this.featureStatusCallback = featureStatusCallback;
    }

    /**
     * Does nothing without a client config key. Otherwise it refreshes lookup items and rebuilds
     * tabs and icons when tabs exist. When work item list, scan or voice clearance is on, it
     * starts the active-PIN heartbeat and loads active PINs. It then tells the feature callback
     * and sets up NFC. Because of this order, the callback sees the rebuilt tabs.
     */
    public void checkSupervisorAndFeatureStatus() {
        if (StringHelper.isNullOrEmpty(AppData.getInstance().getClientConfigKey()))
            return;

        loadLookupItems();

        // In third-party mode there are no tabs to rebuild.
        if (tabLayout != null) {
            setupViewPager();
            setupTabIcons();
        }

        if (AppData.getInstance().getMobileAppWorkItemList() ||
                AppData.getInstance().getMobileAppScan() ||
                AppData.getInstance().getMobileAppVoiceClearanceTab()) {
            getApp().startActivePINsHeartbeat();

            if (OpenItemData.getInstance().hasActivePINS()) {
                RealmHelper.loadActivePINS(realm, null, null);
            }
        }

        if (featureStatusCallback != null)
            featureStatusCallback.refreshFeatures();


        // NFC access control: ask to enable NFC and create the reader
        try {
            // NFC setup needs registration, the NFC feature flag and NFC hardware. If NFC is
            // switched off, a dialog offers the NFC settings screen, or wireless settings below
            // Jelly Bean. The reader is created once and then reused;
            // enableForegroundNFCDispatching does nothing until it exists.
            if (AppData.getInstance().getIsRegistered() && AppData.getInstance().getMobileAppNFC() && Utils.hasNFC(getContext())) {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
                if (!nfcAdapter.isEnabled()) {
                    DialogHelper.showAlertDialog(this, getString(R.string.nfc_settings_title), getString(R.string.nfc_settings_desc),
                            new DialogHelper.DialogButton(getString(R.string.ok), (dialog, which) -> {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                                } else {
                                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                }
                            }),
                            new DialogHelper.DialogButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()));
                }
                if (mAccessPointReader == null)
                    mAccessPointReader = new NFCAccessPointReader(this);
            }
        } catch (Exception e) {
            Crashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Loads lookup items changed since the last edit date, but only when the work item list
     * feature is off and the SDK reports lookup items. Failures are logged, not thrown.
     */
    public void loadLookupItems() {
        Log.d(TAG, "Fetch Mobile App Work Item List.");

        if (!AppData.getInstance().getMobileAppWorkItemList()) {
            if (OpenItemData.getInstance().hasLookupItems()) {
                try {
                    Log.d(TAG, "Fetch Look up items.");
                    RealmHelper.loadLookupItemsFromLastEditDate(realm, this, "",
                            () -> Logger.d(TAG, "loadLookupItemsFromLastEditDate success"));
                } catch (Exception ex) {
                    Logger.e(TAG, "loadLookupItemsFromLastEditDate", ex, true);
                }
            }
        }
    }

    /**
     * Posts to the licUrl string resource with the client config key appended, and returns at once
     * without a key. The reply sets the banner image and target, the messaging number, minimum
     * versions and feature flags. Connection failures show the offline banner, and other errors go
     * to ExceptionHelper.
     */
    public void checkForAppConfigUpdates() throws JSONException {

        if (StringHelper.isNullOrEmpty(AppData.getInstance().getClientConfigKey()))
            return;

        // fetch the client app configuration
        HttpClientHelper.volleyPOST(getString(R.string.licUrl) + AppData.getInstance().getClientConfigKey(), new HashMap<String, Object>(), new HttpRequestAsyncTask.HttpResponseDelegate() {

            @Override
            public void onPostExecute(HttpResponseResult result) {
                try {
                    if (result.Error == null) {
                        JSONObject jsonObject = result.JSONObjectResult;
                        if (jsonObject != null) {
                        String bannerImageURL = JSONHelper.getString(jsonObject, "MobileAppPromotionalBannerImage");

                        // The literal text "null" is treated like a missing value, so the banner
                        // URL is cleared rather than set to that text. The other string fields
                        // below use the same test.
                        if (bannerImageURL != null && !bannerImageURL.equals("null") && !bannerImageURL.isEmpty() )

                            AppData.getInstance().setBannerImageURL(bannerImageURL);
                        else
                            AppData.getInstance().setBannerImageURL("");

                        String targetURL = JSONHelper.getString(jsonObject, "MobileAppPromotionalBannerTarget");
                        if (targetURL != null && !targetURL.equals("null") && !targetURL.isEmpty() )
                            AppData.getInstance().setBannerTargetURL(targetURL);
                        else
                            AppData.getInstance().setBannerTargetURL("");
                        // Refreshes the banner view once both banner URLs are stored.
                        Utils.setBanner(MainActivity.this, findViewById(R.id.ivBanner));

                        String whatsAppNumber = JSONHelper.getString(jsonObject, "WhatsAppNumber");
                        // The contact prompt appears only when all of these hold: the number
                        // differs from the stored one, the user is registered, contacts may be
                        // read, the number is not in contacts and the package checked here is
                        // installed. The new number is stored before those checks, so the prompt
                        // is offered at most once per change.
                        if (whatsAppNumber != null && !whatsAppNumber.equals("null") && !whatsAppNumber.isEmpty() ) {
                            if(AppData.getInstance().getIsRegistered()) {
                                if (!whatsAppNumber.equals(AppData.getInstance().getWhatsAppNumber())) {
                                    AppData.getInstance().setWhatsAppNumber(whatsAppNumber);
                                    if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && !isNumberInContacts(AppData.getInstance().getWhatsAppNumber()) && AccessControlApplication.isAppInstalled("com.whatsapp"))
                                        DialogHelper.showAlertDialog(getContext(), getString(R.string.update_whatsapp),
                                                getString(R.string.add_updated_contact), new DialogHelper.DialogButton(getString(R.string.ok_string),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override public void onClick(DialogInterface dialog, int which) {
                                                                // Checks the contacts again when OK is tapped, so no
                                                                // second contact is added if the number was added
                                                                // meanwhile.
                                                                if(!isNumberInContacts(AppData.getInstance().getWhatsAppNumber()))
                                                                    addNumberToContacts(AppData.getInstance().getWhatsAppNumber(), AppData.getInstance().getClientName() + getString(R.string.whats_app_string));
                                                            }
                                                        }),
                                                new DialogHelper.DialogButton(getString(R.string.cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override public void onClick(DialogInterface dialog, int which) {
                                                                try { dialog.dismiss(); }
                                                                catch (Exception ex) { }
                                                            }
                                                        }), true);
                                }
                            }
                        }

                        // The minimum version is always stored. The update prompt appears only
                        // when the value is real and newer than this app, the user is not a guard
                        // and BuildHelper's device check is false. Example: minimum 3.1 with app
                        // 3.0.5 makes isGreaterThanAppVersion true, so the dialog shows.
                        final String mobAppAndroidMinimumVersion = JSONHelper.getString(jsonObject, "MobileAppAndroidMinimumVersion");
                        AppData.getInstance().setMobileAppMinimumVersion(mobAppAndroidMinimumVersion);
                        if (StringHelper.isNullOrEmpty(mobAppAndroidMinimumVersion) == false && !mobAppAndroidMinimumVersion.equals("null") && isGreaterThanAppVersion(mobAppAndroidMinimumVersion) && !AppData.getInstance().isGuard() && !BuildHelper.isHuaweiOSDevice())
                        {
                            Crashlytics.getInstance().log(Log.DEBUG, TAG, "App needs updating, current minimum = " + mobAppAndroidMinimumVersion);

                            // The dialog is posted to the UI thread. The update button opens the
                            // store page through the market scheme, and falls back to the web
                            // store page when no app handles that scheme.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showAlertDialog(getContext(), getString(R.string.app_update_available), getString(R.string.app_update_available_message).replace("{MobileAppAndroidMinimumVersion}", mobAppAndroidMinimumVersion),
                                            new DialogHelper.DialogButton(getString(R.string.update_string), new DialogInterface.OnClickListener() {
                                                @Override public void onClick(DialogInterface dialog, int which) {
                                                    String appPackageName = getPackageName();
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                    } catch (android.content.ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                    }
                                                }
                                            }), new DialogHelper.DialogButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            try { dialog.dismiss(); }
                                            catch (Exception ex) { }
                                        }
                                    }  ));
                                }
                            });
                        }

                        // if has key then check if it greater than version
                        if (jsonObject.has("MobileAppHuaweiMinimumVersion")) {
                            final String mobAppHuaweiMinimumVersion = JSONHelper.getString(jsonObject, "MobileAppHuaweiMinimumVersion");
                            AppData.getInstance().setMobileAppMinimumVersion(mobAppHuaweiMinimumVersion);
                            if (StringHelper.isNullOrEmpty(mobAppHuaweiMinimumVersion) == false && !mobAppHuaweiMinimumVersion.equals("null") && isGreaterThanAppVersion(mobAppHuaweiMinimumVersion) && !AppData.getInstance().isGuard() && BuildHelper.isHuaweiOSDevice())
                            {
                                Crashlytics.getInstance().log(Log.DEBUG, TAG, "App needs updating, current minimum = " + mobAppAndroidMinimumVersion);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.showAlertDialog(getContext(), getString(R.string.app_update_available), getString(R.string.app_update_huawei_available_message).replace("{MobileAppHuaweiMinimumVersion}", mobAppHuaweiMinimumVersion),
                                                new DialogHelper.DialogButton(getString(R.string.update_string), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String appPackageName = getPackageName();
                                                        try {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + appPackageName)));
                                                        } catch (android.content.ActivityNotFoundException anfe) {

                                                        }
                                                    }
                                                }), new DialogHelper.DialogButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }));
                                    }
                                });
                            }
                        }



                        // Feature flags are copied into AppData. Pre-book visitors is written only
                        // when its key exists, so an absent key keeps the earlier value.
                        // Contractors and pedestrians are written whatever the reply holds.
                        final boolean mobileAppContractors = JSONHelper.getBoolean(jsonObject, "MobileAppContractors");
                        AppData.getInstance().setMobileAppContractors(mobileAppContractors);
                        if(jsonObject.has("MobileAppPreBookVisitors")) {
                            final boolean mobileAppPrebookVisitors = JSONHelper.getBoolean(jsonObject, "MobileAppPreBookVisitors");
                            AppData.getInstance().setMobileAppPreBookVisitors(mobileAppPrebookVisitors);
                        }

                        final boolean mobileAppPedestrians = JSONHelper.getBoolean(jsonObject, "MobileAppPedestrians");
                        AppData.getInstance().setMobileAppPedestrians(mobileAppPedestrians);

                        // The SOS message and the user manual are stored only when present. The
                        // manual must also be non-empty, so empty text keeps the earlier value.
                        final String SOSAdvanceServiceMessage = JSONHelper.getString(jsonObject,"MobileAppSOSAdvancedFeatureMessage");
                        if(SOSAdvanceServiceMessage != null && !SOSAdvanceServiceMessage.equals("null"))
                            AppData.getInstance().setSOSAdvancedFeatureMessage(SOSAdvanceServiceMessage);

                        final String userManual = JSONHelper.getString(jsonObject,"MobileAppAndroidUserManual");
                        if(userManual != null && !userManual.equals("null") && !userManual.isEmpty())
                            AppData.getInstance().setMobileAppAndroidUserManual(userManual);
                        }
                    }
                    else if (result.Error instanceof UnknownHostException || result.Error instanceof HttpHostConnectException)
                    {
                        DialogHelper.showInternetDisconnected(MainActivity.this.getWeakContentView());
                    }
                    else
                        ExceptionHelper.handleException(MainActivity.this.activity, result.Error);
                } catch (Exception exp) {
                    ExceptionHelper.handleException(MainActivity.this.activity,exp);
                }
            }
        });
    }

    /**
     * Adds a leading plus when the number has none, e.g. 12345 becomes +12345, then looks up a
     * display name in the contacts phone lookup. Returns true only when a matching contact has a
     * non-empty name; a null cursor gives false. READ_CONTACTS is needed, and the config reply
     * checks it before calling.
     */
    public boolean isNumberInContacts(String phoneNumber) {
        if(!phoneNumber.contains("+"))
            phoneNumber = "+"+phoneNumber;

        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup.DISPLAY_NAME };
        String contactFound = null;

        Cursor cur = getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        if(cur == null)
            return false;

        try {
            if (cur.moveToFirst()) {
                contactFound = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            if (cur != null && !cur.isClosed())
                cur.close();
        }

        return !StringHelper.isNullOrEmpty(contactFound);
    }

    /**
     * Adds a local contact (null account type and name) in one batch. The raw contact is inserted
     * first, and the name and phone rows point back to it with back reference 0, the index of that
     * first operation. The number gets a leading plus if it has none and is stored as mobile. A
     * null name leaves out the name row, and batch failures are only logged.
     */
    public void addNumberToContacts(String phoneNumber, String name) {
        if(!phoneNumber.contains("+"))
            phoneNumber = "+"+phoneNumber;
        Crashlytics.getInstance().log(Log.DEBUG, TAG,"Adding contact : " + phoneNumber + " " + name);

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }
        if (phoneNumber != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception ex) {
            Log.e(TAG, "Could not add number to contacts.", ex);
        }
    }

    /**
     * Decides what back does from the fragment now shown. The fragment is found by the pager's
     * android:switcher tag, built from the view id and getItemId, which here is the title hash. An
     * OnBackPressedHandler returning true consumes the press. An onBackPressedListener returns the
     * mode to use, and any other fragment keeps the default of asking before closing.
     */
    @Override
    public void onBackPressed() {
        try {
            // by default ask before closing the app
            onBackPressedListener.enumOnBackPressedResult result = onBackPressedListener.enumOnBackPressedResult.ExecuteBackWithPrompt;

            // This relies on the default FragmentPagerAdapter tag format, which uses
            // getItemId(position).
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + adapter.getItemId(viewPager.getCurrentItem()));

            Log.d(TAG, "On Back Pressed Fragment: " + fragment + " " + (fragment instanceof onBackPressedListener));
            if (fragment instanceof OnBackPressedHandler) {
                Log.d("DEBUG", "On Back Pressed Fragment: " + fragment);
                if (((OnBackPressedHandler) fragment).onBackPressed())
                    return;
            } else if (fragment instanceof onBackPressedListener) {
                Log.d(TAG, "fragment: " + fragment.toString());
                result = ((onBackPressedListener) fragment).onBackPressedEvent();
            }
            switch (result) {
                case ExecuteBackWithoutPrompt:
                    super.onBackPressed();
                    break;
                case ExecuteBackWithPrompt:
                    // Builds the title for the close prompt. An empty title becomes Access
                    // Control, a title without Access gets " - Access Control" appended (e.g. Gate
                    // becomes Gate - Access Control), and a title already containing Access is
                    // used as is.
                    String appTitle = getResources().getString(R.string.title_activity_main);
                    if (TextUtils.isEmpty(appTitle))
                        appTitle = "Access Control";
                    else if (!appTitle.contains("Access"))
                        appTitle += " - Access Control";
                    DialogHelper.showAlertDialog(this,getString(R.string.close) + " " + appTitle,getString(R.string.close_message) + " " + appTitle + " ?",
                            new DialogHelper.DialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                                // Confirming ends the process directly instead of going through
                                // the normal back handling.
                                @Override  public void onClick(DialogInterface dialog, int which) {
                                    try { dialog.dismiss(); }
                                    catch (Exception ex) { }
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(1);
                                    finish();
                                }
                            }), new DialogHelper.DialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    try { dialog.dismiss(); }
                                    catch (Exception ex) { }
                                }
                            }));
                    break;
            }

        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);
            ExceptionHelper.handleException(getContext(), ex);
        }

    }

    /**
     * Offers the system location settings screen; cancel only closes the dialog.
     */
    public void showLocationActivateNotification() {
        DialogHelper.DialogButton dialogPositiveButton = new DialogHelper.DialogButton(getResources().getString(R.string.ok_string),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonIndex) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

        DialogHelper.DialogButton dialogNegativeButton = new DialogHelper.DialogButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int buttonIndex) {
                    }
                });

        DialogHelper.showAlertDialog(this, getResources().getString(R.string.location_not_active),
                getResources().getString(R.string.enable_location_message), dialogPositiveButton, dialogNegativeButton);
    }

    /**
     * Shows the offline banner on the current content view. Any failure is ignored, and setOnline
     * below does the same for the online banner.
     */
    public void setOffline() {
        try {
            DialogHelper.showInternetDisconnected(MainActivity.this.getWeakContentView());
        }
        catch (Exception ex) { }
    }

    public void setOnline() {
        try {
            DialogHelper.showInternetConnected(MainActivity.this.getWeakContentView());
        }
        catch (Exception ex) { }
    }

    /**
     * Reads the maintenance status from the maintenance base URL with the client config key and
     * ClientID fixed at 0. A ReturnCode other than 200 shows the returned Message in a maintenance
     * alert; 200 stores MaintenanceMessage. Returns at once without a config key. Request errors
     * are ignored and parse failures are logged.
     */
    public void fetchMaintenanceMessage() throws JSONException {

        if (StringHelper.isNullOrEmpty(AppData.getInstance().getClientConfigKey()))
            return;
        String url = MessageFormat.format("{0}api/MaintenanceMessage?ClientID=0&ClientConfigKey={1}", AppData.getInstance().getMaintenanceBaseUrl(), AppData.getInstance().getClientConfigKey());

        HttpClientHelper.GET(url, new HttpRequestAsyncTask.HttpResponseDelegate() {
            @Override
            public void onPostExecute(HttpResponseResult result) {
                try {
                    if (result.Error == null) {
                        JSONObject jsonObject = result.JSONObjectResult;
                        if(jsonObject != null) {
                            final int returnCode = jsonObject.getInt("ReturnCode");
                            final String loginMessage = JSONHelper.getString(jsonObject, "Message");
                            if(returnCode != 200)
                                DialogHelper.showAlertDialog(getContext(), getString(R.string.maintenance_break), loginMessage);
                            else
                                AppData.getInstance().setMaintenanceMessage(JSONHelper.getString(jsonObject, "MaintenanceMessage"));
                        }
                        else {
                            Log.e(TAG, "Could not fetch maintenance Message");
                        }
                    }
                } catch (Exception exp) {
                    Log.e(TAG, "Could not fetch  Maintenance Message.", exp);
                }
            }
        });
    }

    ///////////////////////////////////////////////////
    ////////////// LOCATION SERVICE SECTION ///////////
    ///////////////////////////////////////////////////
    LocationManager mLocationManager;

    @Override
    public void startLocationService() {
        if (PermissionHelper.isPermissionGrantedAndRequest(getContext(), this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Get the location manager
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastKnownLocation == null)
                lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastKnownLocation != null && lastKnownLocation.getTime() > Calendar.getInstance().getTimeInMillis() - 2 * 60 * 1000) { //if less than 2 minutes old
                onLocationChanged(lastKnownLocation);
            } else {
                // Otherwise updates are requested from both providers with no minimum time or
                // distance. They keep arriving until stopLocationService runs or a provider is
                // disabled.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, MainActivity.this);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, MainActivity.this);
            }
        }
    }

    @Override
    public void stopLocationService() {
        try {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
                mLocationManager = null;
            }
        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Returns the location last stored in the SDK, which onLocationChanged keeps current.
     */
    protected Location getLocation() {
        return OpenItemSDK.getLocationFromSelf();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Null locations are ignored. Otherwise the fix is stored in the SDK and logged.
        if (location != null) {
            OpenItemSDK.setLocation(location);
            Crashlytics.getInstance().log(Log.DEBUG, TAG, "Received location update > lat: " + location.getLatitude() + " lon:" + location.getLongitude() + " accuracy: " + location.getAccuracy());
        }

    }

    @Override
    public void finish() {
        super.finish();
        stopLocationService();
    }

    // Fired when a provider is enabled.
    @Override
    public void onProviderEnabled(String provider) {
    }

    // Fired when a provider is disabled.
    @Override
    public void onProviderDisabled(String provider) {
        // Disabling either provider removes this listener from all providers. mLocationManager is
        // kept, so stopLocationService still runs its cleanup later.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    // Fired when the provider status is changed.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Stops and releases the current player and drops the reference. Does nothing when there is no
     * player, and failures are only logged.
     */
    public void stopPlayingSound() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            Crashlytics.getInstance().log(Log.ERROR, TAG, "stopPlayingSound: " + ex.toString());
        }
    }

    public void playValidBeep() {
        playSound("valid_beep");
    }

    public void playSound(String sound) {
        playSound(Uri.parse("android.resource://" + getPackageName() + "/raw/" + sound));
    }

    /**
     * Stops any current sound, then plays the URI. The gain is in percent: 90 by default, or the
     * current work item's playSoundVolume, and 0 or below plays nothing. The gain becomes the
     * player volume on both channels, e.g. 90 gives 0.9. If MediaPlayer.create returns null, the
     * default notification ringtone plays instead. The player releases itself on completion.
     */
    public void playSound(Uri soundURI) {
        stopPlayingSound();
        if (soundURI != null) {
            try {
                // Full volume is 100
                int gain = 90; // %

                // Get sound gain level for work item
                if (OpenItemData.getInstance().currentWorkItem != null &&
                        OpenItemData.getInstance().currentWorkItem.workItemListItem != null)
                    gain = OpenItemData.getInstance().currentWorkItem.workItemListItem.playSoundVolume();

                if (gain > 0) {
                    float sound_volume = gain / 100.0F; // 0.0 -> 1.0

                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Writes the notification stream's own current volume back, so its level stays
                    // the same.
                    if (audioManager != null)
                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_PLAY_SOUND);


                    mediaPlayer = MediaPlayer.create(this, soundURI);
                    if (mediaPlayer == null) {
                        // Invalid sound URI. Fallback to notification sound
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        } catch (Exception ex) {
                            Crashlytics.getInstance().recordException(ex);
                        }
                    } else {
                        mediaPlayer.setVolume(sound_volume, sound_volume);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopPlayingSound();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                // Errors whose message mentions Do Not Disturb are not reported. If the message is
                // null, the contains call throws, and that exception is recorded instead.
                try {
                    if (!ex.getMessage().contains("Do Not Disturb")) {
                        ExceptionHelper.handleException(this, ex);
                    }
                } catch (Exception exception) {
                    Crashlytics.getInstance().recordException(exception);
                }
            }
        }
    }

    /**
     * Turns on reader mode with READER_FLAGS and the access point reader as callback, when NFC
     * permission is granted and the NFC feature is on. Nothing happens until
     * checkSupervisorAndFeatureStatus has created the reader.
     */
    private void enableForegroundNFCDispatching() {
        if(getContext().checkCallingOrSelfPermission(android.Manifest.permission.NFC) == PackageManager.PERMISSION_GRANTED && AppData.getInstance().getMobileAppNFC()) {
            Log.d(TAG, "Enabling Reader Mode");
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null && mAccessPointReader != null) {

                nfcAdapter.enableReaderMode(activity, mAccessPointReader, READER_FLAGS, null);
            }
        }
    }

    /**
     * Undoes enableForegroundNFCDispatching under the same permission and feature checks. The
     * reader does not need to exist.
     */
    private void disableForegroundNFCDispatching() {
        if(getContext().checkCallingOrSelfPermission(android.Manifest.permission.NFC) == PackageManager.PERMISSION_GRANTED && AppData.getInstance().getMobileAppNFC()) {
            Log.d(TAG, "Disabling Reader Mode");
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
                nfcAdapter.disableReaderMode(this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) && (mAccessPointReader != null)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            mAccessPointReader.onTagDiscovered(tag);
        }
    }

    /**
     * Reader mode polls NFC-A tags only and skips the NDEF check, so the reader gets the raw tag.
     */
    public static int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
    /**
     * Created once in checkSupervisorAndFeatureStatus. It stays null until then, and when the NFC
     * conditions there are not met.
     */
    public NFCAccessPointReader mAccessPointReader;


    /***
     * Reports an access attempt for the given barcode to the server.
     * @param barcode       the barcode that attempted to be used
     * @param accessGranted whether access was allowed
     * */
    private void pulseBarcode(String barcode, boolean accessGranted) {
        // Does nothing for a null or empty barcode. Otherwise it builds the pulse URL from the
        // base URL, the member number, the URL-encoded barcode and the access flag, then appends
        // the default API parameters. The POST reply is only logged.
        Logger.d(TAG, String.format(Locale.ENGLISH, "pulseBarcode: barcode=%s", barcode));
        if (!StringHelper.isNullOrEmpty(barcode)) {
            String pulseBarcodeUrl = MessageFormat.format("{0}Cases/PulseBarcode?membershipNumber={1}&Barcode={2}&random={4}&transactionid={3}&accessallowed={4}",
                    AppData.getInstance().getBaseUrl(),
                    AppData.getInstance().getMemberNumber(),
                    StringHelper.UTF8URLEncode(barcode),
                    "todo",
                    accessGranted);
            Log.d("NFC", pulseBarcodeUrl);

            HttpClientHelper.POST(APIHelper.appendDefaultParameters(pulseBarcodeUrl), new HashMap<String, Object>(), new HttpRequestAsyncTask.HttpResponseDelegate() {
                @Override
                public void onPostExecute(final HttpResponseResult httpResponseMessageResult) {
                    Log.d("NFC", "" + httpResponseMessageResult.Error);
                }
            });
        }
    }

    /**
     * Notified when the feature status has been refreshed.
     */
    public interface FeatureStatusCallback {
        /**
         * Called at the end of checkSupervisorAndFeatureStatus, after the tabs have been rebuilt.
         */
        void refreshFeatures();
    }

  public interface GroupBookingListener {
      /**
       * Called after createGroupMessage has shown its success alert.
       */
      public void onSuccessfulCreateGroupMessages();
    }

    /**
     * Keeps two parallel lists, fragments and titles, at matching indexes. Titles are unique and
     * serve as keys for getPosition and removeFrag, and, through their hash, as item ids.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        // fragments shown in the pager
        private final List<Fragment> fragmentList = new ArrayList<>();

        // tab titles, in the same order as the fragments
        private final List<String> titleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager m) {
            super(m);

        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored fragment rather than creating one. FragmentPagerAdapter calls it
            // only when no fragment with this position's item id is already attached.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        // Ids follow the tab's title and positions its fragment, so a tab removed before others
        // does not leave its cached fragment in the place of the tab that moves up.
        @Override
        public long getItemId(int position) {
            return titleList.get(position).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            int position = fragmentList.indexOf(object);
            return position == -1 ? POSITION_NONE : position;
        }

        /**
         * Appends at the end. A title already present is ignored with a warning and the existing
         * fragment stays in place. Each real change notifies the pager.
         */
        public void addFrag(Fragment fragment, String title) {
            if (titleList.contains(title)) {
                Logger.w("ViewPagerAdapter", "You cannot add duplicate fragments in this custom class.");
                return;
            }

            fragmentList.add(fragment);
            titleList.add(title);
            notifyDataSetChanged();
        }

        /**
         * Removes the fragment and title at the title's index together, keeping the lists aligned.
         * An unknown title is logged and ignored. The count check returns early if the index lies
         * past the fragment list.
         */
        public void removeFrag(String title) {
            if (!titleList.contains(title)) {
                Logger.v("ViewPagerAdapter", "You cannot remove a fragment that has not been added.");
                return;
            }

            int index = titleList.indexOf(title);
            if(fragmentList.isEmpty() || index >= getCount())
                return;
            fragmentList.remove(index);
            titleList.remove(index);
            notifyDataSetChanged();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab texts come from here, which is why setupTabIcons and setCurrentTab match
            // tabs by title.
            return titleList.get(position);
        }

        public int getPosition(String tabName) {
            // Returns -1 for a title that is not present; setCurrentTab and the deep-link code
            // rely on that value.
            return titleList.indexOf(tabName);
        }


    }

}
