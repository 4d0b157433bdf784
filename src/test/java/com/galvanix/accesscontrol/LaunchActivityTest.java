/*
 * Robolectric tests of how the app starts. Each test gets a fresh fake estate server, can register
 * a member device on it, then launches LaunchActivity through AppHost and settles the looper. The
 * checks cover the screen that ends up on top, the main screen's tabs, the dialogs it shows and
 * the access events the server records. Registration and AppData settings must be in place before
 * the launch, because the start reads them. After each test the started screens are ended and only
 * then is the server stopped.
 */
package com.galvanix.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.controls.web.WebActivity;
import com.galvanix.accesscontrol.modules.inbox.InboxFragment;
import com.galvanix.accesscontrol.modules.registration.RegistrationActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * A new server is started for each test and stopped after it, so state changed by one test
     * never carries into the next.
     */
    private EstateServer server;

    @Before
    public void startServer() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stopServer() {
        // Ending the screens first means no screen is left running against a server that has gone
        // away.
        AppHost.closeAll();
        server.stop();
    }

    @Test
    public void anUnregisteredDeviceIsSentToRegistration() throws Exception {
        // No device is registered here, so the start must route to registration. Three seconds
        // covers the splash delay.
        assertTrue(AppHost.launch(LaunchActivity.class).settle(3000) instanceof RegistrationActivity);
    }

    @Test
    public void aRegisteredStartReachesTheMainScreenWithTheEstatesTabs() throws Exception {
        // Registers member OR1001 on the server and the device before the launch, so
        // LaunchActivity finds a registered device.
        TestBackend.registerDevice(server, "OR1001");

        Activity main = AppHost.launch(LaunchActivity.class).settle(3000);

        assertTrue(main instanceof MainActivity);
        assertEquals(Arrays.asList("Bookings", "Regulars", "Panic", "Inbox", "Remotes", "Support", "Settings"), tabs(main));
        assertEquals("Thandi Mokoena", AppData.getInstance().getMemberName());
        // the estate's promotional banner shows below the tabs and opens its target
        View banner = main.findViewById(R.id.ivBanner);
        // The banner loads in the background, so the test polls until it is visible rather than
        // checking once.
        TestBackend.await(() -> banner.getVisibility() == View.VISIBLE);
        // Drops activities started during the launch, so the next started activity read below is
        // the banner's.
        shadowOf(main).clearNextStartedActivities();
        banner.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://oakridge.example.org/clubhouse", web.getStringExtra("TARGET_URL"));
    }

    @Test
    public void aTabTurnedOffLaterLeavesTheTabsAfterItOnTheirOwnScreens() throws Exception {
        TestBackend.registerDevice(server, "OR1001");
        MainActivity main = (MainActivity) AppHost.launch(LaunchActivity.class).settle(3000);

        // Turning SOS off drops the Panic tab, which moves every later tab one place to the left.
        AppData.getInstance().setMobileAppSOS(false);
        main.checkSupervisorAndFeatureStatus();
        assertEquals(Arrays.asList("Bookings", "Regulars", "Inbox", "Remotes", "Support", "Settings"), tabs(main));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = null;
        // Pager fragments carry "android:switcher:" tags. The one on screen is attached and has
        // its menu visible, and the loop keeps the last one that matches.
        for (Fragment tab : main.getSupportFragmentManager().getFragments())
            if (String.valueOf(tab.getTag()).startsWith("android:switcher:") && !tab.isDetached() && tab.isMenuVisible()) shown = tab;
        assertTrue(String.valueOf(shown), shown instanceof InboxFragment);
    }

    @Test
    public void aThirdPartyStartStillFetchesTheMaintenanceMessage() throws Exception {
        TestBackend.registerDevice(server, "OR1001");
        // Marks the device as third party before MainActivity is built directly, skipping the
        // launch screen.
        AppData.getInstance().setIsThirdParty(true);
        server.store().estate("oakridge").maintenanceMessage = "Gate 2 closes at 22:00.";

        Robolectric.buildActivity(MainActivity.class).setup();

        TestBackend.await(() -> "Gate 2 closes at 22:00.".equals(AppData.getInstance().getMaintenanceMessage()));
    }

    @Test
    public void anEstateInMaintenanceShowsTheServersMessageAtStart() throws Exception {
        TestBackend.registerDevice(server, "OR1001");
        // Puts the estate into maintenance with a message that the start must show in a dialog
        // titled Maintenance.
        server.store().estate("oakridge").inMaintenance = true;
        server.store().estate("oakridge").maintenanceMessage = "The gate system is being upgraded until 14:00.";

        assertTrue(AppHost.launch(LaunchActivity.class).settle(3000) instanceof MainActivity);

        // The dialog only appears once the server's reply arrives, so the test waits for a showing
        // AlertDialog.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Maintenance", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("The gate system is being upgraded until 14:00.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withNoServerReplyTheAppOpensOnItsStoredSettings() throws Exception {
        TestBackend.registerDevice(server, "OR1001");
        // With the server down every request fails, and the start must still reach the main screen
        // on the stored registration.
        server.stop();

        assertTrue(AppHost.launch(LaunchActivity.class).settle(3000) instanceof MainActivity);
    }

    @Test
    public void aReturnCodeOtherThan200Or702OpensTheAppOnItsStoredSettings() throws Exception {
        TestBackend.registerDevice(server, "OR1001");
        // Replaces the contact lookup's handler with a 500 reply, so the start takes its fallback
        // path.
        server.on("Contacts/GetContactByDeviceToken", request -> EstateServer.reply(500, "Try again later."));

        assertTrue(AppHost.launch(LaunchActivity.class).settle(3000) instanceof MainActivity);
    }

    @Test
    public void returnCode702ShowsTheSettingsChangedDialogThatSignsOut() throws Exception {
        TestBackend.registerDevice(server, "OR1001");
        // Removing all of the member's devices unlinks this device on the server before the
        // launch.
        server.store().member("OR1001").devices.clear();

        Activity launch = AppHost.launch(LaunchActivity.class).settle(3000);

        assertTrue(AppHost.dialogTexts(launch).contains(launch.getString(R.string.settings_changed)));
        SecurityManager before = System.getSecurityManager();
        NoExit noExit = new NoExit();
        // Installs NoExit so that the process exit during sign-out is caught instead of ending the
        // test run.
        System.setSecurityManager(noExit);
        try {
            AppHost.dialogView(launch, R.id.btnActionDialogPrimaryAction).performClick();
            // the restart ends the process from a thread of its own
            TestBackend.await(() -> noExit.exited);
        } finally {
            // Restores the previous manager even when the wait fails, so later tests run without
            // NoExit.
            System.setSecurityManager(before);
        }
        // The sign-out must have cleared the registration and set the member number to empty.
        assertFalse(AppData.getInstance().getIsRegistered());
        assertEquals("", AppData.getInstance().getMemberNumber());
    }

    @Test
    public void aLinkThatArrivesDuringTheSplashIsFollowedByOneMainScreen() throws Exception {
        TestBackend.registerDevice(server, "OR1001");
        AppData.getInstance().setDefaultTab("Support");
        AppHost host = AppHost.launch(LaunchActivity.class);
        LaunchActivity launch = (LaunchActivity) host.top();

        // The link is delivered while LaunchActivity is still in its splash, before settle runs
        // the looper.
        launch.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "Cases/Pulse?Barcode=1000101.2")));

        assertTrue(host.settle(3000) instanceof MainActivity);
        List<JSONObject> events = server.store().member("OR1001").accessEvents;
        TestBackend.await(() -> !events.isEmpty());
        assertEquals("1000101.2", events.get(0).getString("Barcode"));
        int mainScreens = 0;
        // Drains every activity the launch screen started and counts the MainActivity starts. A
        // count of 1 shows the link did not open a second main screen.
        for (Intent next; (next = shadowOf(launch).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) mainScreens++;
        assertEquals(1, mainScreens);
    }

    @Test
    public void aPulseLinkOpensItsAccessPointFromTheSupportTab() throws Exception {
        TestBackend.registerDevice(server, "OR1001");
        // the member last used the Support tab: the app opens on it, and its route listener is the first
        AppData.getInstance().setDefaultTab("Support");

        // The link reaches the app through its manifest filter, as it would from a browser.
        AppHost.open(server.baseUrl() + "Cases/Pulse?Barcode=1000101.2").settle(3000);

        List<JSONObject> events = server.store().member("OR1001").accessEvents;
        TestBackend.await(() -> !events.isEmpty());
        assertEquals("1000101.2", events.get(0).getString("Barcode"));
        // A pulse opened from a link is recorded with mode QR.
        assertEquals("QR", events.get(0).getString("Mode"));
    }

    static List<String> tabs(Activity main) {
        TabLayout layout = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // Tab titles are read in order. String.valueOf turns a tab with no text into "null"
        // instead of throwing.
        for (int i = 0; i < layout.getTabCount(); i++) titles.add(String.valueOf(layout.getTabAt(i).getText()));
        return titles;
    }

    /** Sign-out restarts the app by ending the process: the test's process keeps running. */
    private static class NoExit extends SecurityManager {
        /**
         * Volatile because the restart thread sets it while await polls it from the test thread.
         */
        volatile boolean exited;

        /**
         * Left empty so every other permission check passes, including the restore of the old
         * manager in the finally block.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The flag is set before the throw, and the exception stops the exit, so the test
            // process keeps running.
            exited = true;
            throw new SecurityException("the app restarts here");
        }
    }
}
