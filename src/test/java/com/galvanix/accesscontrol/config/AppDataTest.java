package com.galvanix.accesscontrol.config;

import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.openitemsdk.config.AppPreferences;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import io.realm.Realm;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Test
    public void contactSettingsFromTheServerAreReadBackFromANewPreferencesInstance() throws Exception {
        EstateServer server = TestBackend.start();
        TestBackend.registerDevice(server, "OR1001");
        AtomicReference<HttpResponseResult> answer = new AtomicReference<>();
        // The Observable variant is subscribed directly; answer stays null until the reply
        // arrives, and await runs the main looper until then.
        HttpClientHelper.volleyPOSTFormDataWithObservable(
                APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken"), new HashMap<>()).subscribe(answer::set);
        TestBackend.await(() -> answer.get() != null);
        // The server is stopped as soon as the reply is in, so a failing assertion below leaves no
        // listener on the port.
        server.stop();
        JSONObject payload = answer.get().JSONObjectResult;
        assertEquals(200, payload.getInt("ReturnCode"));

        AppData.getInstance().parse(payload);

        // Initialising preferences again before new AppData() makes the reads go through storage.
        // A value that parse kept only in memory would fail here.
        AppPreferences.init(RuntimeEnvironment.getApplication());
        AppData read = new AppData();
        assertEquals("Thandi Mokoena", read.getMemberName());
        assertEquals(server.baseUrl(), read.getBaseUrl());
        assertEquals("+27100000911", read.getPrincipalPanicNr());
        assertTrue(read.getMobileAppInbox());
        assertTrue(read.getMobileAppPreBook());
        assertTrue(read.getMobileAppRemote());
        assertFalse(read.getMobileAppScan());
        assertEquals(2, read.getMobileAppGroupBookingsMin());
        assertEquals(10, read.getMobileAppGroupBookingsMax());
        assertEquals("+27100000222", read.getMobileAppSOSRoadsideNumber());
        // Try-with-resources closes this Realm instance, which the test opens on its own thread.
        // The two contracts are looked up by ShortName.
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(2, realm.where(AccessContracts.class).findAll().size());
            assertEquals("Main Gate", realm.where(AccessContracts.class).equalTo("ShortName", "ORMAIN01").findFirst().realmGet$CheckpointName());
        }
    }
}
