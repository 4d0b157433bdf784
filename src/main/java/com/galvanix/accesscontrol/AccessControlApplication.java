package com.galvanix.accesscontrol;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.annimon.stream.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.AppPreferences;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.AuthHelper;
import com.galvanix.openitemsdk.helpers.BuildHelper;
import com.galvanix.openitemsdk.helpers.CryptoHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.LifecycleHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.helpers.scanners.ScanHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.squareup.leakcanary.LeakCanary;

import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessControlApplication extends Application implements OpenItemSDK.ContextProvider, LifecycleObserver  {

	private static final String TAG = "AccessControlApp";

	private static final String CHANNEL_ID_ENTER = "com.wyobi.enter";
	private static final String CHANNEL_ID_EXIT = "com.wyobi.exit";
	private static final String CHANNEL_ID_EMERGENCY = "com.wyobi.emergency";
	private static final String CHANNEL_ID_DEFAULT = "com.wyobi.default";
	private static final String CHANNEL_ID_BULK = "com.wyobi.bulk";
	private static final String CHANNEL_ID_PROMOTION = "com.wyobi.promotion";

	private static boolean isVisible = false;
	private Realm realm;

	public static boolean getIsVisible() {
		return AccessControlApplication.isVisible;
	}

	private static Context context;

	private static Location lastLocation;

	/**
	 * Ties the hash to membership number, device model, OS details and app version. For example
	 * "12345_Android,<device>,<os>_6.6.82" is hashed and hex-encoded in lower case, so an app
	 * update gives a different value.
	 */
	public static String generateRegistrationHash(String membershipNumber) {
		String DeviceModel = String.format("Android,%s,%s", BuildHelper.getDeviceName(), BuildHelper.getDeviceOSDetails());
		String toHash = String.format("%s_%s_%s", membershipNumber, DeviceModel, getApplicationVersionName());
		return AuthHelper.bin2hex(AuthHelper.getHash(toHash)).toLowerCase();
	}

	public void signOut() {
		
		AppData.getInstance().setIsRegistered(false);

		AppData.getInstance().setCustomerTypeID(0);
		AppData.getInstance().setCustomerID("");
		AppData.getInstance().setCustomerIDDefault("");
		AppData.getInstance().setCustomerIDOnly("");
		AppData.getInstance().setCustomerAddress("");
		AppData.getInstance().setMemberName("");
		AppData.getInstance().setMemberNumber("");
		AppData.getInstance().setClientConfigKey("");
		AppData.getInstance().setRegistrationHash("");

		clearCrashlyticsUserKeys();
		AppPreferences.getInstance().clearAll();
		// Stops the heartbeat and closes its Realm before the Realm is deleted. Realm files cannot
		// be deleted while instances are open.
		stopActivePinsHeartbeat();
		RealmHelper.deleteRealm();

		// deleteInstanceId blocks on network I/O and must not run on the main thread. The app
		// restarts only if it succeeds; on IOException the process keeps running signed out.
		new Thread(() -> {
			
			try {
				FirebaseInstanceId.getInstance().deleteInstanceId();
				restartApp();	
			} catch (IOException e) {
				Crashlytics.getInstance().recordException(TAG, e);
			} 

		}).start();
	}

	/**
	 * Schedules LaunchActivity 100 ms ahead and then kills the process, so the next start has
	 * fresh static state. If AlarmManager is null, the process exits without relaunching.
	 */
	public void restartApp() {

		Intent mStartActivity = new Intent(AccessControlApplication.this.getApplicationContext(), LaunchActivity.class);
		int mPendingIntentId = 123456;
		// FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so repeated
		// restarts leave one alarm.
		PendingIntent mPendingIntent = PendingIntent.getActivity(AccessControlApplication.this.getApplicationContext(), mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) AccessControlApplication.this.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if (mgr != null)
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

		System.exit(0);
	}
	
	private ScheduledExecutorService scheduleTaskExecutor;

	void startActivePINsHeartbeat() {
		try {
			if (!hasStartedMobileAppActivePINsHeartbeat) {
				
				//Load the realm instance before setting the hasStartedMobileAppActivePINsHeartbeat bit. Started realm should be closed in stopActivePinsHeartbeat!	
				realm = Realm.getDefaultInstance();
				
				// The flag is set even when the checks below fail, so later calls do nothing until
				// stopActivePinsHeartbeat clears it.
				hasStartedMobileAppActivePINsHeartbeat = true;
					
				// Runs only for a registered user with an interval under 10000 seconds. An
				// interval of zero or less makes scheduleAtFixedRate throw, and the outer catch
				// logs it.
				if (realm != null && AppData.getInstance().getIsRegistered() && AppData.getInstance().getMobileAppActivePINsHeartbeatInSeconds() < 10000) {

					scheduleTaskExecutor = Executors.newScheduledThreadPool(5);

					// First run is immediate (delay 0), then repeats every configured number of
					// seconds, for example every 30 seconds for a value of 30.
					scheduleTaskExecutor.scheduleAtFixedRate(() -> {
						// This schedule a runnable task every x seconds
							
							if (!OpenItemData.getInstance().isInBackground()) {								
								try {
									// Realm instances are bound to the thread that opened them, so
									// each tick opens its own on the executor thread and closes it
									// at the end of the tick.
									Realm realmAPIService = RealmController.getInstance().getDefaultInstance(true);
							
									if (OpenItemData.getInstance().hasActivePINS())
										RealmHelper.refreshActivePINS(realmAPIService);
									
									if (OpenItemData.getInstance().hasVisitorSchedules())
										RealmHelper.refreshVisitorSchedules(realmAPIService);
									
									if (OpenItemData.getInstance().hasContacts())
										RealmHelper.refreshContactsFromLastEditDate(realmAPIService, null);
									
									if (OpenItemData.getInstance().hasVisitorRegister())
										RealmHelper.refreshVisitorsFromLastEditDate(realmAPIService, null);
									
									// Users are refreshed only when the user register is on and
									// access events are off.
									if (OpenItemData.getInstance().hasUserRegister() && !OpenItemData.getInstance().hasAccessEvents())
										RealmHelper.refreshUsersFromLastEditDate(realmAPIService);

									// Tombstones are processed in the completion callback, after
									// their refresh has run.
									RealmHelper.refreshTombstonesFromLastEditDate(realmAPIService, null, () -> {
										RealmHelper.processTombstones(realmAPIService);	
									});

									realmAPIService.close();
									
								} catch (Exception e) {
									Logger.e(TAG,  "checkToStartMobileAppActivePINsHeartbeat", e, true);
								}			
							}

					}, 0, AppData.getInstance().getMobileAppActivePINsHeartbeatInSeconds(), TimeUnit.SECONDS);				
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "startActivePINsHeartbeat", e, true);
		}
	}

	private boolean hasStartedMobileAppActivePINsHeartbeat = false;

	void stopActivePinsHeartbeat() {
		try {
			if (scheduleTaskExecutor != null)
				scheduleTaskExecutor.shutdown();
			hasStartedMobileAppActivePINsHeartbeat = false;
			if (realm != null && !realm.isClosed())
				realm.close();
		} catch (Exception e) {
			Logger.e(TAG, "stopActivePinsHeartbeat", e, true);
		}
	}

	private static final String STORE_PASSWORD = "STORE_PASSWORD_PLACEHOLDER";

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run in attachBaseContext, before any class from a secondary dex file is loaded.
		MultiDex.install(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground() {
		Logger.d(TAG, "onMoveToForeground");
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground() {
		Logger.d(TAG, "onMoveToBackground");
		OpenItemData.getInstance().setIsInBackground(true);
	}	
	
	@Override
	public void onCreate() {
		try {
			super.onCreate();

			Log.d(TAG, "Init Application...");

			//Initialise Realm, init() has to be called before other methods
			Realm.init(this);

			//Initialize AppData
			AppData.init(getApplicationContext());

			// Realm and AppData are already initialised at this point, even in the analyzer
			// process.
			if (LeakCanary.isInAnalyzerProcess(this)) {
				// This process is dedicated to LeakCanary for heap analysis.
				// You should not init your app in this process.
				return;
			}

			//Initialize crypto
			CryptoHelper.init(this);

			//Store context reference to app context
			context = getApplicationContext();
						
			ProcessLifecycleOwner.get()
				.getLifecycle()
				.addObserver(this);
			
			try {
				// The SDK is given signOut as its callback for ending the session.
				OpenItemSDK.with(this, this::signOut);
				Log.d("AccessApplication", "Context Provider");
			} catch (Exception ex) {
				Crashlytics.getInstance().log(Log.ERROR, TAG, ex.getMessage());
			}

			//Register lifecycle helper
			try {
				registerComponentCallbacks(LifecycleHelper.getInstance());
			} catch (Exception e) {
				Crashlytics.getInstance().log(Log.ERROR, TAG, e.getMessage());
			}

			// Add the FontModule to use FontAwesomeIcons
			Iconify.with (new FontAwesomeModule());

			// Orientation is fixed per activity at creation: landscape on tablets, portrait
			// otherwise.
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					try {
						if (ScanHelper.isTablet()) {
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					} catch (Exception e) {
						ExceptionHelper.handleException(activity, e);
					}
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}

				@Override
				public void onActivityPaused(Activity activity) {
					// When moving between activities, the next activity resumes after the previous
					// one pauses, so the flag ends up true.
					isVisible = false;
				}

				@Override
				public void onActivityResumed(Activity activity) {
					isVisible = true;
					AppData.getInstance().setIsInBackground(false);
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}

			});

			if (AppData.getInstance().getIsRegistered()) {
				// A hash is generated only when none is stored, so an existing hash is kept across
				// app updates.
				if (!StringHelper.isNullOrEmpty(AppData.getInstance().getMemberNumber()) && StringHelper.isNullOrEmpty(AppData.getInstance().getRegistrationHash())) {
					AppData.getInstance().setRegistrationHash(generateRegistrationHash(AppData.getInstance().getMemberNumber()));
				}
			}

			if (!StringHelper.isNullOrEmpty(AppData.getInstance().getBaseUrl()) && AppData.getInstance().getBaseUrl().contains(".vendorhost.example") && AppData.getInstance().getBaseUrl().startsWith("http://")) { // Make sure HTTPS is used
				String baseUrl = AppData.getInstance().getBaseUrl();
				baseUrl = baseUrl.replace("http://", "https://");
				AppData.getInstance().setBaseUrl(baseUrl);
			}
			
			//Creating notification channels, not needed in android versions prior to 26
			createNotificationChannel();
			
			
			// On devices without Google Play services, the HMS push token is fetched on a
			// background thread because getToken blocks. The token is only logged here.
			if(!BuildHelper.isGooglePlayServicesSupported(this)){
				new Thread() {
					@Override
					public void run() {
	
						try {
							String appid = AGConnectServicesConfig.fromContext(AccessControlApplication.this).getString("client/app_id");
							String token = HmsInstanceId.getInstance(AccessControlApplication.this).getToken(appid, "HCM");
							Log.i(TAG, "get token:" + token);
	
							TextUtils.isEmpty(token);
						} catch (ApiException e) {
							Log.e(TAG, "get token failed, " + e);
						}
	
					}
				}.start();
			}

			// RxJava 2 sends errors that no subscriber can receive to this handler. With no
			// handler set, such errors crash the process.
			RxJavaPlugins
					.setErrorHandler(throwable -> {
						Log.d(TAG, throwable.getMessage() + "");
						Crashlytics.getInstance().recordException("RxJavaErrorHandler", throwable);
					});
						
		} catch (Exception ex) {
			Logger.e(TAG, "onCreate", ex, true);
		}
	}

	private void createNotificationChannel(){
		// Channels exist only from API 26. Once a channel exists, recreating it with the same ID
		// updates only its name and description; sound and importance stay as first set, so
		// changing them needs a new ID.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();

			NotificationChannel emergencyChannel = new NotificationChannel(CHANNEL_ID_EMERGENCY, "Panic", NotificationManager.IMPORTANCE_HIGH);
			
			emergencyChannel.setDescription(getString(R.string.emergency_channel_desc));
			Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.oia_panic_notification);
			emergencyChannel.enableVibration(true);
			emergencyChannel.setSound(soundUri, audioAttributes);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(emergencyChannel);

			NotificationChannel defaultChannel = new NotificationChannel(CHANNEL_ID_DEFAULT, "Notifications", NotificationManager.IMPORTANCE_HIGH);
			defaultChannel.setDescription(getString(R.string.default_channel_desc));
			notificationManager.createNotificationChannel(defaultChannel);

			NotificationChannel enterChannel = new NotificationChannel(CHANNEL_ID_ENTER, "Enter", NotificationManager.IMPORTANCE_HIGH);
			enterChannel.setDescription(getString(R.string.enter_channel_desc));
			Uri enterUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.oia_positive_notification);
			enterChannel.setSound(enterUri, audioAttributes);
			notificationManager.createNotificationChannel(enterChannel);

			NotificationChannel exitChannel = new NotificationChannel(CHANNEL_ID_EXIT, "Exit", NotificationManager.IMPORTANCE_HIGH);
			exitChannel.setDescription(getString(R.string.exit_channel_desc));
			Uri exitUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.oia_negative_notification);
			exitChannel.setSound(exitUri, audioAttributes);
			notificationManager.createNotificationChannel(exitChannel);

			NotificationChannel bulkChannel = new NotificationChannel(CHANNEL_ID_BULK, "Bulk", NotificationManager.IMPORTANCE_HIGH);
			bulkChannel.setDescription(getString(R.string.bulk_channel_desc));
			notificationManager.createNotificationChannel(bulkChannel);

			NotificationChannel promoChannel = new NotificationChannel(CHANNEL_ID_PROMOTION, "Promotion", NotificationManager.IMPORTANCE_HIGH);
			promoChannel.setDescription(getString(R.string.promo_channel_desc));
			notificationManager.createNotificationChannel(promoChannel);
		}
	}

	@Override
	public void onTerminate() {
		try {
			unregisterComponentCallbacks(LifecycleHelper.getInstance());
		} catch (Exception e) {
			Logger.e(TAG,  "unregisterComponentCallbacks", e);
		}
		super.onTerminate();
	}

	/**
	 * Only apps with a launcher activity count as installed.
	 */
	public static boolean isAppInstalled(String uri) {
		PackageManager pm = AccessControlApplication.getAppContext().getPackageManager();
		return pm.getLaunchIntentForPackage(uri) != null;
	}

	public static String getApplicationVersionName() {
		try {
			PackageInfo pInfo = AccessControlApplication.getAppContext().getPackageManager().getPackageInfo(AccessControlApplication.getAppContext().getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Reached only if the package lookup fails. It reads the static context, so it needs
		// onCreate to have run.
		return context.getString(R.string.not_found);
	}

	public static int getApplicationVersionCode() {
		try {
			PackageInfo pInfo = AccessControlApplication.getAppContext().getPackageManager().getPackageInfo(AccessControlApplication.getAppContext().getPackageName(), 0);
			return pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Matches package-name markers case-insensitively, or the client config key "cw70".
	 */
	public static boolean isGloportal() {
		String pkgName = OpenItemSDK.getContext().getPackageName();
		return pkgName.toLowerCase().contains("northportal")
				|| pkgName.toLowerCase().contains("northgate")
				|| pkgName.toLowerCase().contains("lakeviewresort")
				|| pkgName.toLowerCase().contains("lakeviewresort")
				|| "cw70".equalsIgnoreCase(AppData.getInstance().getClientConfigKey());

	}

	public static Context getAppContext() {
        return AccessControlApplication.context;
    }

	private MainActivity mainActivity;
	public MainActivity getMainActivity() {
		return mainActivity;
	}
	public void setMainActivity(MainActivity active) {
		this.mainActivity = active;
	}

	/**
	 * Never returns null. With no fix it returns a cached 0,0 location; setLocation(null) makes
	 * the next call create a new one.
	 */
	public static Location getLocation() {
		if(lastLocation==null){
			lastLocation=new Location("");
			lastLocation.setLatitude(0);
			lastLocation.setLongitude(0);
		}
		return lastLocation;
	}

	public static void setLocation(Location location) {
		AccessControlApplication.lastLocation = location;
	}

	/**
	 * Keys are set only for a registered user; otherwise existing values stay.
	 */
	public static void setCrashlyticsUserKeys(Context context) {
		if (AppData.getInstance().getIsRegistered()) {
			FirebaseCrashlytics.getInstance().setCustomKey("ClientKey", AppData.getInstance().getClientConfigKey());
			FirebaseCrashlytics.getInstance().setCustomKey("WebViewVersion", BuildHelper.getWebViewVersion(context.getApplicationContext()));
			FirebaseCrashlytics.getInstance().setCustomKey("Contact.ContactNumber",  AppData.getInstance().getMemberNumber());
			FirebaseCrashlytics.getInstance().setCustomKey("isGuard",  AppData.getInstance().isGuard() ? "yes" : "no");
			FirebaseCrashlytics.getInstance().setCustomKey("MemberName",  AppData.getInstance().getMemberName());
			FirebaseCrashlytics.getInstance().setCustomKey("Language", Locale.getDefault().getDisplayLanguage());
		}
	}

	/**
	 * Values are overwritten with empty strings.
	 */
	public static void clearCrashlyticsUserKeys() {
		FirebaseCrashlytics.getInstance().setCustomKey("ClientKey", "");
		FirebaseCrashlytics.getInstance().setCustomKey("WebViewVersion", "");
		FirebaseCrashlytics.getInstance().setCustomKey("Contact.ContactNumber", "");
		FirebaseCrashlytics.getInstance().setCustomKey("isGuard", "");
		FirebaseCrashlytics.getInstance().setCustomKey("MemberName", "");
		FirebaseCrashlytics.getInstance().setCustomKey("Language", "");
	}

	public static void handleReturnCodeOperationResult(Activity activity, WeakReference<View> view, HttpResponseResult result) {
		JSONObject response = result.JSONObjectResult;
		// A null JSON result is treated as no connection. The dialog is shown only while the
		// activity is alive and the view still exists.
		if (response == null) {
			if (!UIHelper.isFinishingOrNull(activity) && view != null && view.get() != null)
				DialogHelper.showInternetDisconnected(view);
		} else {
			// Stays -1 when ReturnCode is missing, so it falls to the plain error dialog.
			int returnCode = -1;
			try {
				returnCode = response.getInt("ReturnCode");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String message = "";
			try {
				message = JSONHelper.getString(response, "Message");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Recorded for every parsed response, whatever the return code.
			Crashlytics.getInstance().recordException(TAG, new Exception("702 > : " + message));
			if (returnCode == 702) {
				DialogHelper.showAlertDialog(activity, activity.getString(R.string.error), message, (dialog, which) -> {
					// getApplication is cast to this class, so this needs the activity to belong
					// to this application.
					Optional.ofNullable(activity).map(Activity::getApplication).executeIfPresent(a -> ((AccessControlApplication)a).signOut());
				});
			} else
				DialogHelper.showAlertDialog(activity, activity.getString(R.string.error), message);
		}
	}

	/**
	 * Code 702 shows a dialog whose button signs the user out; any other code shows a plain error.
	 * No dialog is shown while the activity is finishing.
	 */
	public static void handleReturnCodeOperationResult(Activity activity, int returnCode, String title, String message) {

		if (returnCode == 702) {
			if (!activity.isFinishing()) {
				DialogHelper.showAlertDialog(activity, title, message, (dialog, which) -> {
					Optional.ofNullable(activity).map(Activity::getApplication).executeIfPresent(a -> ((AccessControlApplication)a).signOut());
				});
			}
		} else {
			if (!activity.isFinishing())
				DialogHelper.showAlertDialog(activity, title, message);
		}
	}

	@Override
	public Context onContextRequired() {
		return getApplicationContext();
	}

	@Override
	public Activity onMainActivityRequired() {
		// Returns null until setMainActivity has been called.
		return mainActivity;
	}

	@Override
	public Location onLocationRequired() {
		return getLocation();
	}
	
}
