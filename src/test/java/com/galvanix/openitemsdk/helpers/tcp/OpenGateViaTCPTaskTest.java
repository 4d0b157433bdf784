/*
 * Runs OpenGateViaTCPTask under Robolectric against a local gate controller, then checks the
 * result code it reports and what it records on the current work item. Setup puts the device on a
 * connected Wi-Fi with a loopback-range address. It also fills the shared OpenItemData singleton
 * with a member number, the controller's address and a work item with a checkpoint barcode. Each
 * test runs the task through openGate, which blocks until the callback reports a code. Because
 * OpenItemData is shared, a test that changes its trigger address sets it back before asserting
 * further.
 */
package com.galvanix.openitemsdk.helpers.tcp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.CheckPointContract;
import com.galvanix.openitemsdk.workitemlist.WorkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import gate.GateControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenGateViaTCPTaskTest {
    /**
     * Connected Wi-Fi network info handed to every task; built again before each test.
     */
    private NetworkInfo wifi;
    /**
     * Its connection info is replaced by joinWifi, so a test can move the device to another
     * address partway through.
     */
    private WifiManager wifiManager;

    @Before
    public void onTheGuardHouseWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        joinWifi("127.0.0.20");
        OpenItemData.getInstance().setMemberNumber("HV2001");
        OpenItemData.getInstance().setLocalTriggerIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
        OpenItemData.getInstance().currentWorkItem = new WorkItem();
        // The barcode each pulse is expected to carry, as the pulses assertion checks.
        OpenItemData.getInstance().currentWorkItem.checkpointBarcode = "1000201.1";
    }

    /**
     * Swaps the Wi-Fi connection info so deviceIp becomes the device's own address; later calls
     * override earlier ones.
     */
    private void joinWifi(String deviceIp) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(deviceIp));
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /**
     * The AtomicInteger starts at 0, so await ends only once the callback has set a non-zero code,
     * and it also carries the code across threads.
     */
    private int openGate() throws InterruptedException {
        AtomicInteger result = new AtomicInteger();
        new OpenGateViaTCPTask(result::set, wifi, wifiManager).execute();
        TestBackend.await(() -> result.get() != 0);
        return result.get();
    }

    @Test
    public void bothCommandFormsPulseTheGateAtTheConfiguredController() throws Exception {
        GateControllerStandIn controller = TestBackend.startGateController();
        try {
            // First run has no gateCheckPoint on the work item.
            assertEquals(OpenGateViaTCPTask.Success, openGate());

            // Second run marks the gate checkpoint as CHECKPOINT_TYPE_GC; it must still succeed
            // against the same controller.
            CheckPointContract gcGate = new CheckPointContract();
            gcGate.realmSet$CheckpointType(CheckPointContract.CHECKPOINT_TYPE_GC);
            OpenItemData.getInstance().currentWorkItem.gateCheckPoint = gcGate;
            assertEquals(OpenGateViaTCPTask.Success, openGate());
        } finally {
            // Stopped in finally so a failed assertion does not leave the controller port bound,
            // which the third test binds itself.
            controller.stop();
        }
        // One pulse per run, in order, each with the full checkpoint barcode.
        assertEquals(Arrays.asList("1000201.1", "1000201.1"), controller.pulses);
        WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
        assertEquals(200, workItem.openGateResult.getInt("ReturnCode"));
        // The debug text starts with the barcode's part before the dot and then the work item's
        // guid.
        assertTrue(workItem.localTriggerInfo.getString("DebugInformation").startsWith("LOCALTRIG|1000201~ T_ID|" + workItem.workItemGuid));
    }

    @Test
    public void theGateFailsWhenNothingAnswersOrTheDeviceIsOnAnotherNetwork() throws Exception {
        // No controller is started, so connecting fails and the task reports Fail.
        OpenItemData.getInstance().setLocalTriggerIpAddress("127.0.0.2");
        assertEquals(OpenGateViaTCPTask.Fail, openGate());
        // Restored before asserting, so the shared singleton points at the loopback controller
        // even if the assertion fails.
        OpenItemData.getInstance().setLocalTriggerIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
        assertTrue(OpenItemData.getInstance().currentWorkItem.openGateResult.getString("Message").contains("SocketException"));

        GateControllerStandIn controller = TestBackend.startGateController();
        try {
            joinWifi("192.0.2.20");
            assertEquals(OpenGateViaTCPTask.Fail, openGate());
        } finally {
            controller.stop();
        }
        assertTrue(controller.pulses.isEmpty());
        assertTrue(OpenItemData.getInstance().currentWorkItem.openGateResult.getString("Message").contains("Not on the same network"));
    }

    @Test
    public void theConnectionTestFailsWhenTheControllerHangsUpWithoutAnAnswer() throws Exception {
        // A bare listener on the controller's port, bound to loopback only, that reads one line
        // and hangs up without replying.
        try (ServerSocket controller = new ServerSocket(GateControllerStandIn.PORT, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = controller.accept()) {
                    new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                } catch (IOException ignored) {
                }
            }).start();
            AtomicInteger result = new AtomicInteger();
            OpenGateViaTCPTask task = new OpenGateViaTCPTask(result::set, wifi, wifiManager);
            // Sets target and barcode on the task directly instead of taking them from
            // OpenItemData; this must happen before execute.
            task.setIPAndBarcode(InetAddress.getLoopbackAddress().getHostAddress(), "1000201", "pulse1", false);
            task.execute();
            TestBackend.await(() -> result.get() != 0);
            // A connection closed without an answer counts as Fail.
            assertEquals(OpenGateViaTCPTask.Fail, result.get());
        }
    }
}
