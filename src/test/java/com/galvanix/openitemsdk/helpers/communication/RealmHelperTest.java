package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.accesscontrol.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import server.EstateServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RealmHelperTest {

    @Test
    public void activePinsLoadedFromTheServerAreQueriedBack() throws Exception {
        EstateServer server = TestBackend.start();
        try (Realm realm = Realm.getDefaultInstance()) {
            TestBackend.registerDevice(server, "HV2001");

            RealmHelper.loadActivePINS(realm, null, null);

            TestBackend.await(() -> realm.where(CaseContract.class).findAll().size() > 0);
            // the seeded contractor PIN expired days ago: only the visitor's PIN is active
            assertEquals(1, realm.where(CaseContract.class).findAll().size());
            CaseContract pin = realm.where(CaseContract.class).equalTo("PIN", "48213").findFirst();
            assertEquals("pre-book-Visitors", pin.realmGet$Symptom());
            assertEquals("+27831112222", pin.realmGet$Cellphone());
        } finally {
            server.stop();
        }
    }
}
