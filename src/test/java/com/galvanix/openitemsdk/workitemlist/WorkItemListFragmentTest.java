/*
 * Exercises the guard's work item flow against a test estate server. guardDevice registers a
 * member, parses its settings into AppData and puts the device on a connected Wi-Fi. startWorkItem
 * opens WorkItemListFragment inside GuardScreen, waits for the one server-defined kind and
 * launches its form, and pickFirst answers a pick list the form starts for a result. The first
 * test fills and completes a form, then checks the recorded values, the gate pulse and the cleared
 * current work item. The second walks the form's checks dialog by dialog until the warning is
 * overridden.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OpenItemInputControl;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gate.GateControllerStandIn;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkItemListFragmentTest {

    /** Registers a guard of Harbour View, reads its settings and puts the device on the gate's Wi-Fi. */
    private static EstateServer guardDevice() throws Exception {
        EstateServer server = TestBackend.start();
        TestBackend.registerDevice(server, "HV2001");
        AtomicReference<HttpResponseResult> answer = new AtomicReference<>();
        // Posts an empty form body; the reply is the contact for the registered device, whose
        // settings later screens read from AppData.
        HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken"), new HashMap<>()).subscribe(answer::set);
        // The observable answers asynchronously, so wait until a result has been set.
        TestBackend.await(() -> answer.get() != null);
        AppData.getInstance().parse(answer.get().JSONObjectResult);

        Context app = RuntimeEnvironment.getApplication();
        // Both a connected Wi-Fi NetworkInfo and a Wi-Fi address are set, so the device counts as
        // on Wi-Fi either way it is checked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Same loopback range as the gate controller, so the first test's gate pulse can reach it.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.20"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        return server;
    }

    /** The main screen's part in loading: it shows the progress of the tab's Realm loads. */
    public static class GuardScreen extends FragmentActivity implements IAsyncActivity {
        /**
         * Null until setDialog is called; updateDialogWithMessage needs it set first.
         */
        private ProgressDialog dialog;

        /**
         * A new WeakReference on each call, so holders do not keep the content view alive.
         */
        public WeakReference<View> getWeakContentView() {
            return new WeakReference<>(getContentView());
        }

        public View getContentView() {
            // The frame the tab is added into.
            return findViewById(android.R.id.content);
        }

        public ProgressDialog getDialog() {
            return dialog;
        }

        public void setDialog(ProgressDialog value) {
            dialog = value;
        }

        public APIHelper getApi() {
            return null;
        }

        public Context getContext() {
            return this;
        }

        public void updateDialogWithMessage(String message) {
            dialog.setMessage(message);
        }
    }

    /** Opens the work item tab, waits for the server's work item kinds and starts the first. */
    private static LookupItemMultiSelectActivity startWorkItem() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(GuardScreen.class).setup().get();
        WorkItemListFragment tab = new WorkItemListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The fragment's root view is itself the list of work item kinds.
        ListView kinds = (ListView) tab.getView();
        // Kinds arrive from the server after the fragment is added, so wait until exactly one is
        // listed.
        TestBackend.await(() -> kinds.getAdapter().getCount() == 1);
        assertEquals("Vehicle check", kinds.getAdapter().getItem(0));
        kinds.performItemClick(null, 0, 0);
        // Builds the activity the click asked for from the host's recorded intent, so the form
        // gets the same extras.
        return Robolectric.buildActivity(LookupItemMultiSelectActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Picks the first row of the pick list the form opened and hands the choice back to the form. */
    private static void pickFirst(Activity form) throws Exception {
        // The form must have started the pick list for a result; the request's component names
        // which activity to build.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // The class is looked up by name from the intent, so any pick list activity works here.
        Activity list = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName()), request.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_items);
        // Row views only appear after layout, so each poll measures and lays out the list in a
        // 1000 by 2000 area until a row exists.
        TestBackend.await(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            return rows.getChildCount() > 0;
        });
        // Choosing a row sets the pick list's result.
        rows.getChildAt(0).performClick();
        // Hands that result to the form by hand, since the two activities were built separately.
        shadowOf(form).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void aGuardCompletesAWorkItemItsGateIsPulsedAndTheServerRecordsIt() throws Exception {
        EstateServer server = guardDevice();
        GateControllerStandIn gate = TestBackend.startGateController();
        try {
            LookupItemMultiSelectActivity form = startWorkItem();
            assertEquals("Vehicle check", ((TextView) form.findViewById(R.id.tv_work_item_title)).getText().toString());
            LinearLayout rows = form.findViewById(R.id.lin_repeater);
            // Four inputs in order: lights, registration, passengers and vehicle type, matching
            // the recorded keys below.
            assertEquals(4, rows.getChildCount());

            // Select all answers the first row, which is then recorded as LIGHTS Yes.
            form.findViewById(R.id.button_selectall).performClick();
            ((OpenItemInputControl) rows.getChildAt(1)).setValue("CA 12345");
            ((OpenItemInputControl) rows.getChildAt(2)).setValue("2");
            ((ViewGroup) ((ViewGroup) rows.getChildAt(3)).getChildAt(1)).getChildAt(0).performClick();
            // The vehicle type row's inner button opened a pick list; its first entry is recorded
            // as VEHICLE_TYPE Sedan.
            pickFirst(form);
            // Opens a second pick list; afterwards the button shows the chosen principal and the
            // record carries its ID.
            form.findViewById(R.id.btn_principal).performClick();
            pickFirst(form);
            form.findViewById(R.id.btn_complete).performClick();

            // Completion runs asynchronously, so the test waits below for the server to hold the
            // item.
            List<JSONObject> recorded = server.store().member("HV2001").workItems;
            TestBackend.await(() -> !recorded.isEmpty());
            JSONObject values = recorded.get(0).getJSONObject("Values");
            assertEquals("Yes", values.getString("LIGHTS"));
            assertEquals("CA 12345", values.getString("REGISTRATION"));
            assertEquals("2", values.getString("PASSENGERS"));
            assertEquals("Sedan", values.getString("VEHICLE_TYPE"));
            assertEquals("Johan Smit", ((TextView) form.findViewById(R.id.btn_principal)).getText().toString());
            assertEquals("HV-P-30", recorded.get(0).getString("PrincipalID"));
            // The recorded item already carries the gate's answer, so the pulse finished before
            // the item was sent.
            assertEquals(200, recorded.get(0).getJSONObject("OpenGateResult").getInt("ReturnCode"));
            assertEquals(Collections.singletonList("1000201.1"), gate.pulses);
            // The form finishes on its own and clears the shared current work item, so the next
            // item starts empty.
            TestBackend.await(form::isFinishing);
            assertNull(OpenItemData.getInstance().currentWorkItem);
        } finally {
            // Both servers stop even when an assertion fails, leaving their ports free for the
            // next test.
            gate.stop();
            server.stop();
        }
    }

    private static String latestDialogMessage() {
        // Runs pending main-looper work so the dialog the click posted exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so it does not stay over the form for the next click.
        dialog.dismiss();
        return message;
    }

    @Test
    public void theFormsChecksHoldBackCompletionUntilTheWarningIsOverridden() throws Exception {
        EstateServer server = guardDevice();
        try {
            LookupItemMultiSelectActivity form = startWorkItem();
            LinearLayout rows = form.findViewById(R.id.lin_repeater);
            // With nothing filled in, the first required field is reported.
            form.findViewById(R.id.btn_complete).performClick();
            assertEquals("Please complete Lights working", latestDialogMessage());

            ((OpenItemInputControl) rows.getChildAt(0)).setValue("No");
            ((OpenItemInputControl) rows.getChildAt(1)).setValue("ca-1");
            ((OpenItemInputControl) rows.getChildAt(2)).setValue("2");
            ((OpenItemInputControl) rows.getChildAt(3)).setValue("Bakkie");
            // Every field is filled, but the registration fails its check, and that message comes
            // before any warning.
            form.findViewById(R.id.btn_complete).performClick();
            assertEquals("Enter the registration as on the licence disc.", latestDialogMessage());

            ((OpenItemInputControl) rows.getChildAt(1)).setValue("CA 12345");
            // Once the registration is valid, only the warning about lights set to No remains,
            // shown with reject and override buttons.
            form.findViewById(R.id.btn_complete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            // The reject button's label names the work item kind.
            assertEquals("Reject Vehicle check", warning.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            // The neutral button overrides the warning and completes the item anyway.
            warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

            List<JSONObject> recorded = server.store().member("HV2001").workItems;
            TestBackend.await(() -> !recorded.isEmpty());
            // The record flags the bypass and keeps the warning text, ending in a newline, under
            // Values.
            assertTrue(recorded.get(0).getBoolean("IsValidationBypassed"));
            assertEquals("Lights working: the vehicle may not enter like this.\n", recorded.get(0).getJSONObject("Values").getString("validationMessage"));
        } finally {
            server.stop();
        }
    }
}
