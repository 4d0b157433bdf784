package com.galvanix.accesscontrol;

import android.os.Looper;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gate.GateControllerStandIn;
import butterknife.internal.DebouncingOnClickListener;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on loopback and waits for the app's asynchronous work. */
public final class TestBackend {

    private static EstateServer running;

    private TestBackend() {
    }

    /**
     * A fresh stand-in on the port the app's settings name (R.string.licUrl, registration_url);
     * one a failed test left running is stopped first.
     */
    public static EstateServer start() throws Exception {
        enableClicks();
        if (running != null) running.stop();
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(200)) {
            try {
                running = new EstateServer(EstateServer.DEFAULT_PORT).start();
                return running;
            } catch (BindException inUse) {
                // another run on this machine has the port: wait for it
                if (System.currentTimeMillis() > end) throw inUse;
            }
        }
    }

    /** The gate controller stand-in on loopback port 7011, waiting while another run holds the port. */
    public static GateControllerStandIn startGateController() throws Exception {
        for (long end = System.currentTimeMillis() + 120_000; ; Thread.sleep(200)) {
            try {
                return new GateControllerStandIn(InetAddress.getLoopbackAddress()).start();
            } catch (BindException inUse) {
                if (System.currentTimeMillis() > end) throw inUse;
            }
        }
    }

    /**
     * ButterKnife ignores clicks until a runnable it posted after the last click has run; a test
     * that ended before its looper ran it would leave the next test's clicks ignored.
     */
    static void enableClicks() throws ReflectiveOperationException {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10);
    }

    /** The same, for work that the app repeats on its own clock (the remotes' scan every 10 s). */
    public static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A form POST through the app's HttpClientHelper, waited for. */
    public static HttpResponseResult post(String url, Map<String, String> form) throws InterruptedException {
        AtomicReference<HttpResponseResult> answer = new AtomicReference<>();
        HttpClientHelper.volleyPOSTFormData(url, form, answer::set);
        await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Registers this device for the member as the server's registration calls do (the one-time PIN
     * is read from the SMS the server would send) and stores the identity in AppData.
     */
    public static void registerDevice(EstateServer server, String membershipNumber) throws Exception {
        JSONObject member = server.store().member(membershipNumber).json;
        String estate = server.store().member(membershipNumber).estate.key;
        Map<String, String> form = new HashMap<>();
        form.put("ContactNumber", member.getString("ContactNumber"));
        form.put("ClientConfigKey", estate);
        assertEquals(200, post(server.baseUrl() + "Contacts/EnrollDeviceForOTP", form).JSONObjectResult.getInt("ReturnCode"));
        String hash = AccessControlApplication.generateRegistrationHash(membershipNumber);
        form.put("OTP", server.store().lastPinSentTo(member.getString("ContactNumber")));
        form.put("RegistrationHash", hash);
        JSONObject contract = post(server.baseUrl() + "Contacts/RequestClientContract", form).JSONObjectResult;
        assertEquals(200, contract.getInt("ReturnCode"));
        AppData data = AppData.getInstance();
        data.setMemberNumber(contract.getString("MembershipNumber"));
        data.setClientConfigKey(contract.getString("ClientConfigKey"));
        data.setBaseUrl(contract.getString("OpenItemServiceBaseUrl"));
        data.setRegistrationHash(hash);
        data.setIsRegistered(true);
    }
}
