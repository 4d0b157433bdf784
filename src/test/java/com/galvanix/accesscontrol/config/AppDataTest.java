package com.galvanix.accesscontrol.config;

import com.galvanix.openitemsdk.config.AppPreferences;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Test
    public void parsedContactSettingsAreReadBackFromANewPreferencesInstance() throws Exception {
        EstateServer server = new EstateServer(0);
        JSONObject payload = server.store().contactPayload(server.store().member("OR1001"));

        AppData.getInstance().parse(payload);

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
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(2, realm.where(AccessContracts.class).findAll().size());
            assertEquals("Main Gate", realm.where(AccessContracts.class).equalTo("ShortName", "ORMAIN01").findFirst().realmGet$CheckpointName());
        }
    }
}
