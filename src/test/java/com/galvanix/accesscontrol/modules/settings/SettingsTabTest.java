/*
 * Checks the Settings tab: which rows a member sees, and what the vehicle, permission and location
 * rows do. Each test calls open, which starts a test estate server, registers a device for a
 * membership number, loads that member's contact into AppData and hosts SettingsControllerFragment
 * in a bare AppCompatActivity. Rows are found by laying out the RecyclerView and matching the
 * texts in its children. The main looper is idled after each action so that posted work runs.
 * Server-side effects are read back through the server's Store.
 */
package com.galvanix.accesscontrol.modules.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.EstateServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private EstateServer server;
    private AppCompatActivity activity;

    @After
    public void stopServer() {
        // The server is created inside open, so a test that fails before calling open leaves it
        // null.
        if (server != null) server.stop();
    }

    @Test
    public void aGuardGetsPermissionsAndStorage() throws Exception {
        // The mounted state and the storage stats are registered before open, so the Storage row
        // reads them when it is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 375000, 375000);
        open("HV2001");
        assertEquals(Arrays.asList("Permissions", "Storage"), rowTitles());
        // 375000 available blocks of Robolectric's default 4096 bytes come to 1,536,000,000 bytes.
        // In 1,048,576-byte megabytes, rounded down, that is 1,464.
        assertTrue(texts(activity.findViewById(R.id.recycler_settings)).contains("Available Space: 1,464MB"));
    }

    @Test
    public void aResidentGetsLocationPermissionsVehiclesAndTheManual() throws Exception {
        // The manual link is set before open, and the resident's rows then end with User Manual.
        AppData.getInstance().setMobileAppAndroidUserManual("https://oakridge.example.org/docs/Resident+Guide.pdf");
        open("OR1001");
        assertEquals(Arrays.asList("Active Location", "Permissions", "Registered Vehicles", "User Manual"), rowTitles());
    }

    @Test
    public void aScannedLicenceDiscAddsTheVehicleToTheList() throws Exception {
        open("OR1001");
        RecyclerView list = openVehicles();

        // Scans a disc whose declared length matches its text, so the scan should be accepted.
        scan(disc("CA 987-654"));

        // Waits for the seeded vehicle plus the scanned one. The list is then laid out so that
        // both rows exist as child views.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        List<String> shown = texts(list);
        // Make and model are shown joined by a space, and the colour and registration are shown as
        // scanned.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("VOLKSWAGEN POLO VIVO", "White / Wit", "CA 987-654")));
        // The server stores the new vehicle after the seeded one, at index 1.
        JSONArray stored = member("OR1001").json.getJSONArray("Vehicles");
        assertEquals("CA 987-654", stored.getJSONObject(1).getString("VehicleRegNo"));
    }

    @Test
    public void aCodeThatIsNoLicenceDiscIsRefusedAndLogged() throws Exception {
        open("OR1001");
        RecyclerView list = openVehicles();
        String link = "https://example.org/pay?reference=OR1001-2024-000000000000000000000000000000000000000000000000000000";
        // Changes the leading digit of the length field from 0 to 1. The declared length then no
        // longer matches the text, while every other field stays as in a valid disc.
        String wrongLength = disc("CA 987-654").replace("%MVL1CC09%0", "%MVL1CC09%1");

        scan(link);
        scan(wrongLength);

        Store.Member member = member("OR1001");
        // Each refused scan is logged on the server in scan order, with the scanned text as the
        // message.
        TestBackend.await(() -> member.logs.size() == 2);
        assertEquals("AddVehicleException", member.logs.get(0).getString("type"));
        assertEquals(link, member.logs.get(0).getString("message"));
        assertEquals(wrongLength, member.logs.get(1).getString("message"));
        // The refused path must also close the progress dialog it opened.
        assertFalse("the progress dialog is left open", ShadowDialog.getLatestDialog().isShowing());
        // Neither scan adds a vehicle: both the server and the list still hold only the seeded
        // one.
        assertEquals(1, member.json.getJSONArray("Vehicles").length());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void thePermissionListLetsGoOfItsViewWhileItsTabIsAway() throws Exception {
        open("OR1001");
        tapRow("Permissions");
        RecyclerView.Adapter<?> permissions = ((RecyclerView) activity.findViewById(R.id.recycler_permissions)).getAdapter();
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // the tab pager detaches a tab that is out of sight
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // While the tab is detached its views are gone, and the adapter must have no observers
        // left, so no old RecyclerView still holds it.
        assertFalse(permissions.hasObservers());

        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // On reattach, the rebuilt list is given the same adapter instance rather than a new one.
        assertSame(permissions, ((RecyclerView) activity.findViewById(R.id.recycler_permissions)).getAdapter());
    }

    @Test
    public void theActiveLocationIsSavedOnTheServerOnlyOnceThereIsAFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and GPS is enabled before the tab opens, so at the first tap
        // the only thing missing is a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open("OR1001");
        tapRow("Active Location");
        View button = activity.findViewById(R.id.btn_active_location);

        // With no fix yet, the tap saves nothing and shows the unavailable toast.
        button.performClick();
        idle();
        assertEquals("Location Unavailable.", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-25.7512);
        fix.setLongitude(28.2317);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers one GPS fix stamped with the current wall and elapsed-realtime clocks, then
        // idles so listeners receive it before the second tap.
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        button.performClick();

        JSONObject contact = member("OR1001").json;
        // Latitude and longitude are saved joined by a comma, both on the server's contact and in
        // AppData; each one is awaited.
        TestBackend.await(() -> contact.optString("Location").equals("-25.7512,28.2317"));
        TestBackend.await(() -> "-25.7512,28.2317".equals(AppData.getInstance().getActiveLocation()));
    }

    /** The registered device with the member's settings from the server, showing the Settings tab. */
    private void open(String membershipNumber) throws Exception {
        server = TestBackend.start();
        TestBackend.registerDevice(server, membershipNumber);
        // Posts to the device-token endpoint and parses the reply into AppData, so the fragment
        // builds its rows from this member's settings.
        AppData.getInstance().parse(TestBackend.post(
                APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken"), new HashMap<>()).JSONObjectResult);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingsControllerFragment()).commitNow();
        // Runs the work the fragment posts while it is created, so its rows are in place before
        // the test reads them.
        idle();
    }

    private RecyclerView openVehicles() throws InterruptedException {
        tapRow("Registered Vehicles");
        RecyclerView list = activity.findViewById(R.id.recycler_vehicles);
        // Waits until the adapter is set and holds the one seeded vehicle.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return list;
    }

    /** Taps add, continues in the dialog, and hands the scanner's result back as ZXing's CaptureActivity does. */
    private void scan(String contents) throws Exception {
        activity.findViewById(R.id.floating_action_button).performClick();
        idle();
        // The add button shows a dialog tagged ActionDialog, and its primary action starts the
        // scanner.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionDialog");
        dialog.requireView().findViewById(R.id.btnActionDialogPrimaryAction).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started activity must be ZXing's CaptureActivity. The reply then carries the text
        // and a barcode image path, in the same way that activity returns them.
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        Intent result = new Intent(Intents.Scan.ACTION)
                .putExtra(Intents.Scan.RESULT, contents)
                .putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, barcodeImage());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }

    private String barcodeImage() throws Exception {
        // Writes a real 960 by 640 JPEG at quality 90 into the cache directory, so the returned
        // path points to an existing image file.
        File file = new File(activity.getCacheDir(), "barcode.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** A South African vehicle licence disc's barcode text; its second field is its own length. */
    private static String disc(String registration) {
        String text = "%MVL1CC09%LLLL%0154%1%4025T0HK%" + registration + "%BCD123F%Hatch back / Luikrug%VOLKSWAGEN%POLO VIVO%"
                + "White / Wit%AAVZZZ6RZEU012345%CWW123456%2026-11-30%";
        // The four-character placeholder is replaced by the length zero-padded to four digits, so
        // the text's length does not change and the embedded number equals the final length. For
        // example, a 123-character text would carry 0123.
        return text.replace("LLLL", String.format("%04d", text.length()));
    }

    private Store.Member member(String membershipNumber) {
        return server.store().member(membershipNumber);
    }

    private void tapRow(String title) {
        RecyclerView rows = activity.findViewById(R.id.recycler_settings);
        // RecyclerView creates its child views only during layout, so the rows are measured and
        // laid out before they are searched.
        layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Clicks every row whose texts include the title, then idles so the screen it opens is
            // built.
            if (texts(rows.getChildAt(i)).contains(title)) rows.getChildAt(i).performClick();
        }
        idle();
    }

    private List<String> rowTitles() {
        RecyclerView rows = activity.findViewById(R.id.recycler_settings);
        layout(rows);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_settings_title);
            // A row without a title view falls back to its first text.
            titles.add(title != null ? title.getText().toString() : texts(rows.getChildAt(i)).get(0));
        }
        return titles;
    }

    private static void layout(View view) {
        // An exact 1080 by 1920 measure and layout gives the list a phone-sized area in which to
        // bind rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects texts depth first: a TextView adds its own text, and a ViewGroup adds its
        // children's texts in child order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static void idle() {
        // Runs every task queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
