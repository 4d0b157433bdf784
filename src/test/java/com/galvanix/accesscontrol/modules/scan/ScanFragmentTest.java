/*
 * Checks the scan tab's lookups against a local test estate server, with the tab hosted in a bare
 * FragmentActivity. The setup method starts the server, registers device HV2002, commits
 * ScanFragment synchronously and keeps its one result view. Each test enters a code, either
 * through the scanner's result or by typing, and reads that view. One test fills Realm with PINs
 * and visitors before looking up; the other leaves Realm alone, so its codes are answered by the
 * server.
 */
package com.galvanix.accesscontrol.modules.scan;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.VisitorRealmContract;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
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
public class ScanFragmentTest {
    private EstateServer server;
    private FragmentActivity host;
    private TextView result;

    @Before
    public void aScanOnlyMembersTab() throws Exception {
        server = TestBackend.start();
        TestBackend.registerDevice(server, "HV2002");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow builds the fragment's view at once, so the lookup of the result view on the
        // next line finds it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScanFragment()).commitNow();
        result = host.findViewById(R.id.tv_scan_result);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void lookUp(String code) throws InterruptedException {
        ((EditText) host.findViewById(R.id.et_code)).setText(code);
        host.findViewById(R.id.btn_look_up).performClick();
        // Waits until the result no longer begins with "Looking", so the assertions read the
        // answer and not the in-progress text.
        TestBackend.await(() -> !result.getText().toString().startsWith("Looking"));
    }

    @Test
    public void aScannedPinOrIdNumberIsFoundInRealm() throws Exception {
        // Fills the default Realm with active PINs and visitors and waits until both tables have
        // rows. The instance is closed afterwards, but the stored rows stay for the fragment to
        // read.
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmHelper.loadActivePINS(realm, null, null);
            RealmHelper.refreshVisitorsFromLastEditDate(realm, null);
            TestBackend.await(() -> realm.where(CaseContract.class).findAll().size() > 0 && realm.where(VisitorRealmContract.class).findAll().size() > 0);
        }

        // Tapping scan starts the scanner for a result. Handing that intent back with RESULT_OK
        // and the scanner's result extra delivers "48213" to the fragment as a real scan would.
        host.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "48213"));

        // startsWith allows more lines after the visitor's name, and the full text is passed as
        // the failure message.
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("PIN 48213\nVisitor for 12 Acacia Lane\nSipho Ndlovu"));

        // A 13-digit ID number typed into the field resolves to the same visitor, this time
        // reported by ID.
        lookUp("8001015009087");
        assertEquals("Visitor Sipho Ndlovu\nID 8001015009087", result.getText().toString());
    }

    @Test
    public void codesNotInRealmAreAnsweredByTheServer() throws Exception {
        // Realm was not filled in this test, so both codes reach the server: one is an inactive
        // PIN and the other matches nothing.
        lookUp("77154");
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("PIN 77154 is not active\nPlumber for unit 4"));

        lookUp("NOPE-1");
        assertEquals("Nothing on this estate has the code NOPE-1.", result.getText().toString());
    }
}
