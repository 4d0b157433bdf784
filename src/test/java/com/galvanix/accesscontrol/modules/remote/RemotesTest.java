/*
 * Signs in as a registered member of a fresh estate server, grants location and camera
 * permissions, turns on GPS and Bluetooth, and then opens the Remotes tab of MainActivity. Each
 * kind of remote is triggered there: Bluetooth gates from GateRadio, online gates with a GPS fix,
 * QR scans answered with a made-up scanner result, visitor check-in and portal sign-in codes.
 * Outcomes are read from the snackbar, the gate's opened list and the member's access events and
 * logs on the server. remotesTab stores the activity controller that stop later destroys, and
 * await polls for results finished on background threads.
 */
package com.galvanix.accesscontrol.modules.remote;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.AppHost;
import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.AuthRemoteFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.RemoteBarcodeFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.BleRemoteFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.BleRemoteViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.RemoteBleRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.CheckInRemoteFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.online.OnlineRemoteFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.online.model.OnlineRemotesViewModel;
import com.galvanix.openitemsdk.config.AppPreferences;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.android.Intents;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import gate.GateController;
import io.realm.Realm;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Remotes tab of the running app: each kind of remote is triggered through the screen's
 * RemotesViewModel.doTrigger, against the backend and gate controller stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotesTest {

    private EstateServer server;
    private Application app;
    private LocationManager location;
    private ActivityController<MainActivity> main;

    @Before
    public void signIn() throws Exception {
        server = TestBackend.start();
        TestBackend.registerDevice(server, "OR1001");
        // Parses the member's contact payload straight from the store, and the timestamp marks the
        // contact as freshly fetched. The expired-token test backdates this same setting.
        AppData.getInstance().parse(server.store().contactPayload(server.store().member("OR1001")));
        AppData.getInstance().setContactByDeviceTokenTimestamp();
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
    }

    @After
    public void stop() {
        // main is null when a test never opened the tab or already destroyed the activity itself.
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void aBluetoothGateInReachIsListedAndOpensWhenTapped() throws Exception {
        GateController gate = GateRadio.install(app, "ORMAIN01", -70);
        RemotesFragment tab = remotesTab();

        // The device advertises its short name, and the list row shows the access point's display
        // name for it.
        View row = row(child(tab, BleRemoteFragment.class).getView().findViewById(R.id.rvBleRemotes), "Main Gate");
        row.performClick();

        assertEquals("Successful: Main Gate", snackbar(tab));
        assertEquals(1, gate.opened.size());
        // A Bluetooth opening adds no access event on the server.
        assertTrue(accessEvents().isEmpty());
    }

    @Test
    public void autoTriggerOpensTheGateOnEachArrivalOutsideTheCooldown() throws Exception {
        AppData.getInstance().setAutoTriggerSwitch(true);
        // the member confirmed a remote with the passcode today, which auto-triggers need
        AppData.getInstance().setRemoteAuthenticationTimestamp();
        GateController gate = GateRadio.install(app, "ORMAIN01", -50);
        RemotesFragment tab = remotesTab();

        // Waits longer here, for the first opening and for the cooldown that follows it.
        TestBackend.await(() -> gate.opened.size() == 1 && AppData.getInstance().isOnAutoTriggerCooldown(), 40);
        assertEquals("Successful: Main Gate", snackbar(tab));
        // the member drives off and comes back once the 60 s cooldown is over; the screen's next
        // scans hear the gate again
        AppData.getInstance().setRemoteAutoTriggerCooldown(System.currentTimeMillis() - 61_000);
        TestBackend.await(() -> gate.opened.size() == 2, 60);
    }

    @Test
    public void aStrictGateHeardTooFaintlyIsRefused() throws Exception {
        // Heard at −90 dBm, 5 dBm weaker than the −85 dBm the log message names.
        GateController gate = GateRadio.install(app, "ORMAIN01", -90);
        RemotesFragment tab = remotesTab();

        try (Realm realm = Realm.getDefaultInstance()) {
            AccessContracts mainGate = realm.where(AccessContracts.class).equalTo("ShortName", "ORMAIN01").findFirst();
            // Asks the screen's view model to open the gate, passing the contract loaded from
            // Realm by its short name and the same −90 RSSI.
            new ViewModelProvider(child(tab, BleRemoteFragment.class)).get(BleRemoteViewModel.class).onAuthenticate(mainGate, -90, false);
        }

        assertEquals("This Access Point can only be opened near the gate. Please move closer and try again.", snackbar(tab));
        assertTrue(gate.opened.isEmpty());
        assertTrue(accessEvents().isEmpty());
        // the attempt's log, which reaches the server, tells why Bluetooth failed
        TestBackend.await(() -> server.store().member("OR1001").logs.stream()
                .anyMatch(entry -> entry.optString("message").contains("Bluetooth signal too weak (-90 dBm, needs -85 dBm)")));
    }

    @Test
    public void closingTheScreenStopsItsBluetoothScan() throws Exception {
        GateRadio.install(app, "ORMAIN01", -70);
        // The same adapter's scanner that GateRadio filled, so its active scans can be watched.
        ShadowBluetoothLeScanner scanner = Shadow.extract(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner());
        RemotesFragment tab = remotesTab();
        // Snapshots the scans already running, so the one started by refresh can be told apart.
        // Copies are taken because the scanner's list changes while the test reads it.
        List<ShadowBluetoothLeScanner.ScanParams> before = new ArrayList<>(scanner.getActiveScans());
        ViewModelProviders.of(tab.requireActivity()).get(RemotesViewModel.class).refresh();
        ShadowBluetoothLeScanner.ScanParams[] scan = new ShadowBluetoothLeScanner.ScanParams[1];
        TestBackend.await(() -> {
            for (ShadowBluetoothLeScanner.ScanParams active : new ArrayList<>(scanner.getActiveScans())) {
                if (!before.contains(active)) scan[0] = active;
            }
            return scan[0] != null;
        });
        // Timed from when the new scan was first seen.
        long started = System.currentTimeMillis();

        main.pause().stop().destroy();
        main = null;

        TestBackend.await(() -> !new ArrayList<>(scanner.getActiveScans()).contains(scan[0]));
        // a scan left running goes on to the end of its 5 s
        assertTrue(System.currentTimeMillis() - started < 4000);
    }

    @Test
    public void aDeviceHeardWithoutANameIsPassedOver() throws Exception {
        // A device with an empty name makes EnableRemote complete normally within 5 s;
        // blockingAwait returns true only on completion.
        assertTrue(new RemoteBleRepository(new BleRepository()).EnableRemote("", -60).blockingAwait(5, TimeUnit.SECONDS));
    }

    @Test
    public void anOnlineGateOpensWhereTheMemberIs() throws Exception {
        // Sets a fresh GPS fix before the tab opens.
        standAt(-25.7482, 28.2295);
        RemotesFragment tab = remotesTab();

        openOnline(tab, "1000101.2");

        assertEquals("Successful: Service Gate", snackbar(tab));
        assertEquals(1, accessEvents().size());
        assertEquals("1000101.2", accessEvents().get(0).getString("Barcode"));
        assertEquals("Online", accessEvents().get(0).getString("Mode"));
    }

    @Test
    public void anOutdatedAppIsAskedToUpdateInsteadOfOpening() throws Exception {
        // The version the package manager reports is changed before the activity starts, so the
        // app reads the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.2.0";
        standAt(-25.7482, 28.2295);
        RemotesFragment tab = remotesTab();

        openOnline(tab, "1000101.2");

        TestBackend.await(() -> AppHost.dialogTexts(tab.requireActivity()).contains(app.getString(R.string.app_update_available)));
        assertTrue(accessEvents().isEmpty());
    }

    @Test
    public void aScannedQrCodeOfAnAccessPointOpensIt() throws Exception {
        RemotesFragment tab = remotesTab();

        scan(child(tab, RemoteBarcodeFragment.class), R.id.cardBarcodeScan, "1000101.2");

        assertEquals("Successful: Service Gate", snackbar(tab));
        assertEquals("QR", accessEvents().get(0).getString("Mode"));
    }

    @Test
    public void anExpiredOfflineTokenStopsEveryTrigger() throws Exception {
        // 25 × 3 600 000 ms places the last contact fetch 25 hours before now.
        AppPreferences.getInstance().putLong(AppData.c_RequestContactByDeviceTokenTimestamp, System.currentTimeMillis() - 25 * 3600_000L);
        standAt(-25.7482, 28.2295);
        RemotesFragment tab = remotesTab();

        openOnline(tab, "1000101.2");

        TestBackend.await(() -> AppHost.dialogTexts(tab.requireActivity()).contains("Expired Access"));
        assertTrue(accessEvents().isEmpty());
    }

    @Test
    public void aVisitorsQrCodeChecksTheVisitorIn() throws Exception {
        Map<String, String> booking = new HashMap<>();
        booking.put("cellphone", "+27831234567");
        booking.put("comments", "Sipho Ndlovu");
        booking.put("symptom", "pre-book-Visitors");
        // The server returns a visitor PIN for the booking, which is then scanned to check the
        // visitor in.
        String pin = TestBackend.post(server.baseUrl() + "Cases/CreatePIN", booking).JSONObjectResult.getString("PIN");
        RemotesFragment tab = remotesTab();

        scan(child(tab, CheckInRemoteFragment.class), R.id.cardCheckInScan, pin);

        assertEquals("Successful: Sipho Ndlovu checked in", snackbar(tab));
    }

    @Test
    public void aPortalsSignInCodeSignsThePortalInAsTheMember() throws Exception {
        Map<String, String> portal = Collections.singletonMap("ClientConfigKey", "oakridge");
        // The server issues a sign-in code for the estate's portal; after the scan, its status
        // must name this member.
        String code = TestBackend.post(server.baseUrl() + "Portal/SignInCode", portal).JSONObjectResult.getString("Code");
        RemotesFragment tab = remotesTab();

        scan(child(tab, AuthRemoteFragment.class), R.id.cardPasswordlessAuth, code);

        assertEquals("Signed in to Oakridge Estate as Thandi Mokoena", snackbar(tab));
        Map<String, String> status = Collections.singletonMap("Code", code);
        assertEquals("OR1001", TestBackend.post(server.baseUrl() + "Portal/SignInStatus", status).JSONObjectResult.getString("SignedInAs"));
    }

    @Test
    public void clearingTheSearchListsEveryOnlineRemoteAgain() throws Exception {
        RemotesFragment tab = remotesTab();
        RecyclerView list = child(tab, OnlineRemoteFragment.class).getView().findViewById(R.id.rvOnlineRemotes);
        EditText search = tab.getView().findViewById(R.id.et_search_remotes);

        search.setText("Main");
        // No online remote matches "Main", and clearing the text brings back the single online
        // remote.
        assertEquals(0, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aScanConfirmedWithThePasscodeIsTimedFromTheScan() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // A secure keyguard lets the app start the passcode confirmation as an activity for a
        // result.
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        RemotesFragment tab = remotesTab();
        RemoteBarcodeFragment remote = child(tab, RemoteBarcodeFragment.class);
        // Turned on after the tab has opened, so it takes effect when the card is tapped.
        AppData.getInstance().setRemoteScanPasscodeMandatory(true);
        long tapped = System.currentTimeMillis();

        remote.getView().findViewById(R.id.cardBarcodeScan).performClick();
        ShadowActivity.IntentForResult[] passcode = new ShadowActivity.IntentForResult[1];
        // The first activity started for a result is the passcode check. It is answered OK, and
        // the scanner that follows is then answered.
        TestBackend.await(() -> (passcode[0] = shadowOf(remote.requireActivity()).getNextStartedActivityForResult()) != null);
        shadowOf(remote.requireActivity()).receiveResult(passcode[0].intent, Activity.RESULT_OK, new Intent());
        answerScan(remote.requireActivity(), "1000101.2");

        assertEquals("Successful: Service Gate", snackbar(tab));
        // The recorded RecognitionTime may not exceed the time since the tap, which shows it is
        // measured from the scan.
        assertTrue(accessEvents().get(0).getLong("RecognitionTime") <= System.currentTimeMillis() - tapped);
    }

    /**
     * Builds MainActivity, selects the tab titled Remotes, and waits until the
     * RemotesControllerFragment's container holds a fragment, which it returns. It replaces main,
     * so it should be called once per test.
     */
    private RemotesFragment remotesTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = main.get().findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Remotes".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RemotesControllerFragment) {
                TestBackend.await(() -> fragment.getChildFragmentManager().findFragmentById(R.id.container) != null);
                return (RemotesFragment) fragment.getChildFragmentManager().findFragmentById(R.id.container);
            }
        }
        throw new AssertionError("no Remotes tab");
    }

    private static <T extends Fragment> T child(RemotesFragment tab, Class<T> type) throws Exception {
        // Waits until a child of the type exists and has its view created.
        TestBackend.await(() -> find(tab, type) != null && find(tab, type).getView() != null);
        return find(tab, type);
    }

    private static <T extends Fragment> T find(RemotesFragment tab, Class<T> type) {
        for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** The row of the list that names the access point, once the list shows it. */
    private static View row(ViewGroup list, String name) throws Exception {
        View[] found = new View[1];
        TestBackend.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.tvRemoteName);
                if (name.contentEquals(title.getText())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Confirms opening the online access point, as the list's "Open Gate" dialog does. */
    private static void openOnline(RemotesFragment tab, String barcode) throws Exception {
        // Calls the view model directly, skipping the dialog.
        ViewModelProviders.of(child(tab, OnlineRemoteFragment.class)).get(OnlineRemotesViewModel.class).onAuthenticate(barcode);
    }

    /** Taps the card and answers the QR scanner it starts with the code and a photo of it. */
    private void scan(Fragment remote, int card, String contents) throws Exception {
        remote.getView().findViewById(card).performClick();
        answerScan(remote.requireActivity(), contents);
    }

    /** Answers the QR scanner the screen started with the code and a photo of it. */
    private void answerScan(Activity activity, String contents) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestBackend.await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The scanner started must be the CaptureActivity.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started[0].intent.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes an 8 × 8 PNG, so the result's barcode image path points to a real file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = new Intent()
                .putExtra(Intents.Scan.RESULT, contents)
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE")
                .putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, photo.getAbsolutePath());
        shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_OK, result);
    }

    /**
     * Simulates a GPS fix at the point with 15 m accuracy, stamped with the current time.
     */
    private void standAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(location).simulateLocation(fix);
    }

    /**
     * The server's live list, so each call shows what the app has sent so far.
     */
    private List<JSONObject> accessEvents() {
        return server.store().member("OR1001").accessEvents;
    }

    /** The text of the snackbar the screen shows, once it shows one. */
    private static String snackbar(Fragment tab) throws Exception {
        View decor = tab.requireActivity().getWindow().getDecorView();
        // Waits until a snackbar text view is attached to the window's decor view.
        TestBackend.await(() -> decor.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) decor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
