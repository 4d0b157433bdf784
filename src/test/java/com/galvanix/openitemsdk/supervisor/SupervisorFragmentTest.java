/*
 * Checks the supervisor tab from start to finish. Active PINs are loaded from a test estate server
 * into the default Realm, and SupervisorFragment lists them. Tapping a PIN opens
 * VoiceClearanceActivity, which passes the holder's number to the dialler and finishes. The server
 * is stopped as soon as the Realm holds cases, so the fragment works from stored data alone.
 */
package com.galvanix.openitemsdk.supervisor;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.workitemlist.VoiceClearanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupervisorFragmentTest {

    @Test
    public void tappingAnActivePinCallsItsHolderThroughTheDialler() throws Exception {
        EstateServer server = TestBackend.start();
        try (Realm realm = Realm.getDefaultInstance()) {
            TestBackend.registerDevice(server, "HV2001");
            RealmHelper.loadActivePINS(realm, null, null);
            // The load returns before its data is stored, so the test waits until at least one
            // CaseContract row exists.
            TestBackend.await(() -> realm.where(CaseContract.class).findAll().size() > 0);
        } finally {
            server.stop();
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SupervisorFragment()).commitNow();

        ListView pins = host.findViewById(R.id.lv_cases);
        // Each row joins the PIN and holder, the visit and the phone number with newlines.
        assertEquals("PIN 48213: Sipho Ndlovu\nVisitor for 12 Acacia Lane\n+27831112222", pins.getAdapter().getItem(0));
        pins.performItemClick(null, 0, 0);
        // The click only records an intent on the host; building the activity from that intent
        // runs it with the same extras.
        VoiceClearanceActivity call = Robolectric.buildActivity(VoiceClearanceActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        Intent dialler = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialler.getAction());
        // The dial URI carries the number exactly as the list showed it.
        assertEquals("+27831112222", dialler.getData().getSchemeSpecificPart());
        assertTrue(call.isFinishing());
    }
}
