/*
 * Checks that RealmHelper and the main screen store server data in the default Realm for a
 * registered member of a second estate. Each test starts its own server, opens Realm in
 * try-with-resources and stops the server in finally, so neither outlives the test. Waits poll the
 * Realm until the asynchronous loads have written their rows.
 */
package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import server.EstateServer;
import server.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RealmHelperTest {

    @Test
    public void activePinsLoadedFromTheServerAreQueriedBack() throws Exception {
        EstateServer server = TestBackend.start();
        try (Realm realm = Realm.getDefaultInstance()) {
            TestBackend.registerDevice(server, "HV2001");

            // The other two arguments are null, so the outcome is read from the Realm instead.
            RealmHelper.loadActivePINS(realm, null, null);

            // Waits for the first row to arrive; the count below then checks that no further rows
            // were stored.
            TestBackend.await(() -> realm.where(CaseContract.class).findAll().size() > 0);
            // the seeded contractor PIN expired days ago: only the visitor's PIN is active
            assertEquals(1, realm.where(CaseContract.class).findAll().size());
            CaseContract pin = realm.where(CaseContract.class).equalTo("PIN", "48213").findFirst();
            // The stored PIN keeps the case type and phone number exactly as the server sent them.
            assertEquals("pre-book-Visitors", pin.realmGet$Symptom());
            assertEquals("+27831112222", pin.realmGet$Cellphone());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theGuardHeartbeatStoresTheServersVisitorSchedulesAndUsers() throws Exception {
        EstateServer server = TestBackend.start();
        try (Realm realm = Realm.getDefaultInstance()) {
            TestBackend.registerDevice(server, "HV2001");
            Store.Estate estate = server.store().estate("harbourview");
            // The extra schedule and user are added before the contact is parsed, so the heartbeat
            // started by the main screen can return them.
            estate.visitorSchedules.add(new JSONObject().put("VisitorScheduleGuid", "5c4ed001-0000-4000-8000-0000000000a2")
                    .put("VisitorName", "Pieter Nel").put("StartDate", "2026-12-01T00:00:00").put("EndDate", "2027-06-30T23:59:59"));
            estate.users.add(new JSONObject().put("UserGuid", "0e5e7001-0000-4000-8000-0000000000a2")
                    .put("DisplayName", "Ayanda Mthembu").put("UserTypeID", 3).put("LastEditDate", "2026-12-15T09:30:00"));
            // the server's HasBiometricVisitorSchedules and HasUserRegister, then the main screen
            // that starts the heartbeat
            AppData.getInstance().parse(server.store().contactPayload(server.store().member("HV2001")));
            Robolectric.buildActivity(MainActivity.class).setup();

            // Both the schedule and the user must be stored before the schedule's name is read
            // back.
            TestBackend.await(() -> realm.where(VisitorScheduleContract.class).equalTo("VisitorScheduleGuid", "5c4ed001-0000-4000-8000-0000000000a2").findFirst() != null
                    && realm.where(UserContract.class).equalTo("UserGuid", "0e5e7001-0000-4000-8000-0000000000a2").findFirst() != null);
            assertEquals("Pieter Nel", realm.where(VisitorScheduleContract.class).equalTo("VisitorScheduleGuid", "5c4ed001-0000-4000-8000-0000000000a2").findFirst().VisitorName);
        } finally {
            server.stop();
        }
    }
}
