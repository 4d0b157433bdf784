/*
 * Feeds Firebase RemoteMessage objects straight into PushNotificationService.onMessageReceived and
 * checks what the NotificationManager shadow holds afterwards, against a local test server for a
 * registered member. Before each test, register clears cached inbox messages from Realm, starts
 * the server, registers the device, loads the contact returned for its device token and then
 * creates the service through Robolectric. Tests that open MainActivity keep its controller in
 * main, so stop can destroy it before the server is shut down.
 */
package com.galvanix.accesscontrol.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.inbox.MessageActivity;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes to a registered member of Oakridge (OR1001), whose inbox holds the seeded messages. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    /**
     * The message id carried by both pushes; the server's inbox holds the full message for it.
     */
    private static final String WATER_OUTAGE = "9a41c0de-0001-4a00-8000-00000000a004";

    private EstateServer server;
    private PushNotificationService service;
    private NotificationManager notifications;
    /** The main screen a test started: destroyed after it, so its late replies show nothing on the next test's screen. */
    private ActivityController<MainActivity> main;

    @Before
    public void register() throws Exception {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(InboxMessage.class));
        }
        server = TestBackend.start();
        TestBackend.registerDevice(server, "OR1001");
        // The contact is loaded through the same endpoint the app uses for a device token, not
        // read from the store directly.
        AppData.getInstance().parse(TestBackend.post(server.baseUrl() + "Contacts/GetContactByDeviceToken", new HashMap<>()).JSONObjectResult);
        service = Robolectric.buildService(PushNotificationService.class).create().get();
        // Posted notifications are read through this manager's Robolectric shadow.
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        // main stays null in tests that never open the main screen.
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void dataOnlyPushPostsANotificationWhoseTapOpensTheMessageFromTheServer() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("ContactMessageGuid", WATER_OUTAGE);
        data.put("title", "Water outage");
        data.put("message", "Water off on Saturday");
        // A data-only message with no notification part, so the title and text are taken from its
        // data keys.
        service.onMessageReceived(new RemoteMessage(data, null));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // One push posts exactly one notification.
        assertEquals(1, posted.size());
        assertEquals("Water outage", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notification's PendingIntent is unwrapped and started as MessageActivity, as a tap
        // would do.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        TextView body = message.findViewById(R.id.tv_message_body);
        // The body shown is the server's full text for the message id, not the shorter push text,
        // so the activity fetches it; await covers that round trip.
        TestBackend.await(() -> body.getText().toString().equals("Water will be off on Saturday from 08:00 to 12:00."));
    }

    @Test
    public void notificationPushPostsOnItsChannelWithItsSoundAndAlertsTheVisibleApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // This push has a notification part whose sound is named visitor_long, and it arrives
        // while the main screen is open.
        service.onMessageReceived(new RemoteMessage("sender", "m-1", Collections.singletonMap("ContactMessageGuid", WATER_OUTAGE),
                new RemoteMessage.Notification("Water outage", "Water off on Saturday", "visitor_long")));
        // Runs queued main-thread work so that the in-app alert exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("openitem", posted.getChannelId());
        // The sound belongs to the channel and resolves to a raw resource in the app's own
        // package.
        assertEquals(Uri.parse("android.resource://com.galvanix.accesscontrol/raw/visitor_long"),
                notifications.getNotificationChannel("openitem").getSound());
        // While the app is visible, the title is also shown in a Snackbar.
        TextView alert = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Water outage", alert.getText().toString());
    }

    @Test
    public void theTokenIssuedOnAFirstStartIsUploadedByTheMainScreen() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing in this test sets the token, so it is the one issued on first start, which
        // carries the fcm_ prefix.
        String token = AppData.getInstance().getPushToken();
        assertTrue(token.startsWith("fcm_"));
        // The upload arrives as a log entry on the member's server record, so the test polls until
        // the first entry exists.
        TestBackend.await(() -> !server.store().member("OR1001").logs.isEmpty());
        // The entry starts with the member number and a New Token tag, followed by the token
        // itself.
        assertTrue(server.store().member("OR1001").logs.get(0).getString("message").startsWith("[OR1001]  [New Token] " + token));
    }
}
