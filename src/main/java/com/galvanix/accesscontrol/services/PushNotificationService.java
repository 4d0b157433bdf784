/*
 * Receives Firebase Cloud Messaging events and turns each incoming message into a system
 * notification and, while the app is visible, an in-app alert. A new token goes through
 * savePushToken, which stores it with an fcm_ prefix in AppData, subscribes to fixed topics and
 * records a status flag and a diagnostic line in default shared preferences. An incoming message
 * goes through messageReceived, which picks text, title, guid and sound from the data map or the
 * notification part. It then calls sendNotification, which builds the tap intent, chooses the
 * sound, sets up the channel on Android O and later, and posts the result. Every helper is static
 * and works through OpenItemSDK's context and the MainActivity held by the application.
 */
package com.galvanix.accesscontrol.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.inbox.MessageActivity;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.io.File;
import java.util.Map;
import java.util.Random;

public class PushNotificationService extends FirebaseMessagingService {
    /**
     * One channel id is shared by every notification; on Android O and later the channel is
     * recreated under this id for each message.
     */
    private static final String CHANNEL_ID = "openitem";
    /**
     * Serves both as a log tag and as the lock in savePushToken; being a string literal, it is the
     * same interned instance anywhere that literal is used.
     */
    private static final String FCM_TAG = "FcmService";
    private static final String TAG = "PushNotificationService";
    private static final String[] FCM_TOPICS = new String[]{"global"};


    /**
     * Firebase calls this when a registration token is issued or replaced; the work is in the
     * public static savePushToken so it can also be run with any Context.
     */
    public void onNewToken(String token) {
        super.onNewToken(token);
        Crashlytics.getInstance().log("[PushNotificationService][onNewToken] Attempting to Create a New Push Token");
        Log.d(TAG, "[onNewToken] Attempting to Create New Token");
        savePushToken(this, token);
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        messageReceived(remoteMessage);

    }

    /**
     * Saves the token and reports the outcome in preferences. SENT_TOKEN_TO_SERVER becomes true on
     * success and false when any step throws. PUSH_TOKEN_SERVER_MESSAGE receives the new fcm_
     * token next to the value stored under the pushToken key, plus the exception text on failure,
     * which is also recorded to Crashlytics.
     */
    public static void savePushToken(Context context, String token) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Serialises concurrent saves so that setPushToken, the subscriptions and the
            // preference writes of one call do not interleave with another's.
            synchronized (FCM_TAG) {
                Logger.i(FCM_TAG, "FCM Registration Token received");
                AppData.getInstance().setPushToken("fcm_" + token);
                subscribeTopics();
                pref.edit().putBoolean(AppData.SENT_TOKEN_TO_SERVER, true).apply();
                setServerMessage(context, " [New Token] " + "fcm_" + token+" [Old Token] "+pref.getString("pushToken", ""));
            }
        } catch (Exception e) {
            Logger.e(FCM_TAG, "Failed to complete token refresh", e);
            pref.edit().putBoolean(AppData.SENT_TOKEN_TO_SERVER, false).apply();
            Crashlytics.getInstance().recordException(e);
            setServerMessage(context, " [New Token] " + "fcm_" + token+" [Old Token] "+pref.getString("pushToken", "")+" [Message] " + "Failed to Save Push Token: " + e.toString());
        }
    }

    private static void setServerMessage(Context context, String s) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppData.PUSH_TOKEN_SERVER_MESSAGE, s).apply();
    }

    /**
     * Subscription requests are only started, not awaited, so a subscription that later fails is
     * not seen here and does not change the saved flag.
     */
    private static void subscribeTopics() {
        for (String topic : FCM_TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    /**
     * Each field is looked up with a data-map key first, passing the notification part's value
     * only as the fallback argument, so data messages and notification messages both work. The
     * guid tries ContactMessageGuid, then contact_message_guid, then the message id. The sound
     * tries sound, then soundname, then the notification sound. Any exception is logged and
     * swallowed.
     */
    public static void messageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            String from = remoteMessage.getFrom();
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            String msg = StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "message", notification == null ? null : notification.getBody());
            String image = notification == null ? null : notification.getIcon();

            Logger.d(TAG, "From: " + from);
            Logger.d(TAG, "Message: " + msg);
            Logger.d(TAG, "Image: " + image);

            String guid = StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "ContactMessageGuid", StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "contact_message_guid", remoteMessage.getMessageId()));

            String title = StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "title", notification == null ? null : notification.getTitle());
            String sound = StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "sound", StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "soundname", notification == null ? null : notification.getSound()));
            sendNotification(msg, guid, title, sound, image);
        } catch (Exception e) {
            Logger.e(TAG, "messageReceived", e, true);
        }

    }

    /**
     * Does nothing unless the device is registered or a member number is stored. A tap opens
     * MessageActivity with the guid, body and title as extras when a guid exists, otherwise
     * LaunchActivity; either way REQUEST_CODE marks the launch as coming from a notification.
     */
    private static void sendNotification(final String message, String guid, String title, String requestedSoundName, String imageUrl) {
        try {
            if (OpenItemData.getInstance().getIsRegistered() || !StringHelper.isNullOrEmpty(OpenItemData.getInstance().getMemberNumber())) {
                Intent intent = new Intent(OpenItemSDK.getContext(), LaunchActivity.class);
                if (guid != null && !guid.isEmpty()) {
                    intent = new Intent(OpenItemSDK.getContext(), MessageActivity.class);
                    if (guid != null && !guid.isEmpty()) {
                        intent.putExtra(AppData.MESSAGE_GUID_EXTRA, guid);
                    }

                    if (!TextUtils.isEmpty(message)) {
                        intent.putExtra(AppData.MESSAGE_BODY_EXTRA, message);
                    }

                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra(AppData.MESSAGE_TITLE_EXTRA, title);
                    }
                }

                intent.putExtra(AppData.REQUEST_CODE, AppData.INTENT_NOTIFICATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The application label is used when the message has no title.
                String notificationTitle = OpenItemSDK.getContext().getString(OpenItemSDK.getContext().getApplicationInfo().labelRes);
                if (title != null && !title.isEmpty()) {
                    notificationTitle = title;
                }

                Uri panicSoundUri = null;
                // A random request code from 1 to 9999 keeps pending intents for different
                // messages apart, since Android treats pending intents with the same code and an
                // equal intent as one. ONE_SHOT lets each one fire only once.
                int requestCode = (new Random()).nextInt(9999) + 1;
                PendingIntent pendingIntent = PendingIntent.getActivity(OpenItemSDK.getContext(), requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(OpenItemSDK.getContext(), CHANNEL_ID);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification);
                }
                notificationBuilder.setContentTitle(notificationTitle).setContentText(message).setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(pendingIntent);

                Bitmap largeIcon = BitmapFactory.decodeResource(OpenItemSDK.getContext().getResources(), R.drawable.ic_notification);
                notificationBuilder.setLargeIcon(largeIcon);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                // This second setDefaults replaces the first, so the defaults are vibration and
                // lights only, and any sound comes from setSound below or from the channel.
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                // A title containing panic in any case raises the notification stream to its
                // maximum volume, showing the system volume UI, and sets the visitor_long raw
                // resource as the sound; if that throws, the defaults go back to DEFAULT_ALL.
                if (title != null && !title.isEmpty() && title.toLowerCase().contains("panic")) {
                    try {
                        AudioManager audioManager = (AudioManager) OpenItemSDK.getContext().getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_SHOW_UI);
                        panicSoundUri = Uri.parse("android.resource://" + OpenItemSDK.getContext().getPackageName() + "/raw/" + "visitor_long");
                        notificationBuilder.setSound(panicSoundUri);
                        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
                    } catch (Exception e) {
                        Logger.e(TAG, "Could not play panic sound.", e, true);
                        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    }
                }

                // A requested sound is used only when no panic sound was set, and only
                // visitor_long.wav has its .wav removed; any other name is used as given for the
                // raw resource path.
                if (panicSoundUri == null && requestedSoundName != null && !requestedSoundName.isEmpty()) {
                    try {
                        String soundName = requestedSoundName;
                        if (requestedSoundName.equalsIgnoreCase("visitor_long") || requestedSoundName.equalsIgnoreCase("visitor_long.wav")) {
                            soundName = requestedSoundName.replace(".wav", "");
                        }

                        Uri soundUri = Uri.parse("android.resource://" + OpenItemSDK.getContext().getPackageName() + "/raw/" + soundName);
                        File soundFile = new File(soundUri.toString());
                        // When no file is found at that path, the sound is instead played through
                        // MainActivity, and only if the application currently holds one.
                        if (soundFile.exists()) {
                            notificationBuilder.setSound(soundUri);
                        } else {
                            MainActivity mainActivity = getMainActivity();
                            if (mainActivity != null) {
                                mainActivity.playSound(soundName);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Could not parse notification sound URI.", e, true);
                        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                        getAccessControlApplication();
                    }
                }

                NotificationManager notificationManager = (NotificationManager) OpenItemSDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // On Android O and later the channel carries the sound: the default notification
                // sound when none was requested, otherwise the raw resource of that name, with
                // .wav stripped for visitor_long. Android keeps the sound and importance a channel
                // had when it was first created, so recreating it under the same id only updates
                // its name and description, here the title and message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Uri notificationSoundUri = null;
                    if (StringHelper.isNullOrEmpty(requestedSoundName)) {
                        notificationSoundUri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
                    } else if (!requestedSoundName.equalsIgnoreCase("visitor_long") && !requestedSoundName.equalsIgnoreCase("visitor_long.wav")) {
                        notificationSoundUri = Uri.parse("android.resource://" + OpenItemSDK.getContext().getPackageName() + "/raw/" + requestedSoundName);
                    } else {
                        String soundName = requestedSoundName.replace(".wav", "");
                        notificationSoundUri = Uri.parse("android.resource://" + OpenItemSDK.getContext().getPackageName() + "/raw/" + soundName);
                    }

                    AudioAttributes audioAttributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, notificationTitle, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription(message);
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setSound(notificationSoundUri, audioAttributes);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                // The hash of the message text is the notification id, so a later message with
                // identical text replaces the earlier notification; a null message posts nothing,
                // but the in-app alert below still runs.
                if (notificationManager != null && message != null) {
                    notificationManager.notify(message.hashCode(), notificationBuilder.build());
                }

                try {
                    // While the app is visible the message is also shown in the app: through
                    // MainActivity on its UI thread when one is held, otherwise as an alert dialog
                    // with an empty click listener. This has its own try block so a failing alert
                    // does not undo the posted notification.
                    if (AccessControlApplication.getIsVisible()) {


                        final MainActivity mainActivity = getMainActivity();
                        if (mainActivity == null) {
                            DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                            };
                            DialogHelper.showAlertDialog(OpenItemSDK.getContext(), title, message, onClickListener);
                        } else {
                            mainActivity.runOnUiThread(() -> mainActivity.showNotificationAlert(guid, imageUrl, title, message));
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "sendNotification::showAlertDialog", e, true);
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, "sendNotification", ex, true);
        }
    }

    private static AccessControlApplication getAccessControlApplication() {
        return (AccessControlApplication) AccessControlApplication.getAppContext();
    }

    /**
     * Can return null, so both callers check the result before using it.
     */
    private static MainActivity getMainActivity() {
        return getAccessControlApplication().getMainActivity();
    }
}
