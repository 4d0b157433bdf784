/*
 * Launches the app from LaunchActivity against a fresh estate server and drives registration. A
 * seeded number, given the PIN the server sent, lands on MainActivity with AppData filled. An
 * empty number and a wrong PIN are refused, and the support screen reached from registration mails
 * the estate of the submitted number. submitNumber types the number, taps register and waits until
 * a new fragment appears, either the PIN dialog or the refusal. enterPin then types into that
 * OTPDialog and idles while the app acts on it.
 */
package com.galvanix.accesscontrol.modules.registration;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.AppHost;
import com.galvanix.accesscontrol.LaunchActivity;
import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.OTPDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Written with spaces as a user types it; the server records sent PINs under the same string,
     * which lastPinSentTo looks up.
     */
    private static final String NUMBER = "082 123 4567";

    private EstateServer server;
    private AppHost host;

    @Before
    public void openRegistration() throws Exception {
        server = TestBackend.start();
        host = AppHost.launch(LaunchActivity.class);
        // settle waits up to the given time and returns the top activity; an unregistered launch
        // must end on registration.
        assertTrue(host.settle(3000) instanceof RegistrationActivity);
    }

    @After
    public void stopServer() {
        // Closes the app's activities before stopping the server they talk to.
        AppHost.closeAll();
        server.stop();
    }

    @Test
    public void aSeededMemberRegistersWithThePinTheServerTexted() throws Exception {
        Activity registration = submitNumber(NUMBER);

        enterPin(registration, server.store().lastPinSentTo(NUMBER));

        assertTrue(host.settle(3000) instanceof MainActivity);
        AppData data = AppData.getInstance();
        assertTrue(data.getIsRegistered());
        assertEquals("OR1001", data.getMemberNumber());
        assertEquals("oakridge", data.getClientConfigKey());
        assertEquals(server.baseUrl(), data.getBaseUrl());
        // The registration hash is derived from the member number, and the server must list the
        // same hash among the member's devices.
        assertEquals(AccessControlApplication.generateRegistrationHash("OR1001"), data.getRegistrationHash());
        assertTrue(server.store().member("OR1001").devices.contains(data.getRegistrationHash()));
    }

    @Test
    public void anEmptyNumberAndAWrongPinAreRefused() throws Exception {
        // An empty number still adds a fragment, the refusal dialog, so submitNumber returns
        // normally.
        Activity registration = submitNumber("");
        assertTrue(AppHost.dialogTexts(registration).contains(registration.getString(R.string.registration_number_required)));

        submitNumber(NUMBER);
        String pin = server.store().lastPinSentTo(NUMBER);
        // Picks a PIN certain to differ from the sent one: 11111 if the real PIN is 00000,
        // otherwise 00000.
        enterPin(registration, pin.equals("00000") ? "11111" : "00000");

        assertTrue(AppHost.dialogTexts(registration).contains("The one-time PIN is not correct."));
        assertFalse(AppData.getInstance().getIsRegistered());
    }

    @Test
    public void theSupportRequestAlsoGoesToTheEstateChosenInRegistration() throws Exception {
        Activity registration = submitNumber(NUMBER);
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        // Registers a mail app with a mailto SENDTO filter, so the support screen has an app to
        // send through.
        shadowOf(registration.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(registration.getPackageManager()).addIntentFilterForActivity(mail, mailto);

        registration.findViewById(R.id.tv_registration_support).performClick();
        Activity support = host.settle(500);
        AutoCompleteTextView estate = support.findViewById(R.id.actv_registration_support_estate);
        // The estate field is filled from the number submitted earlier.
        assertEquals("Oakridge Estate", estate.getText().toString());
        ((EditText) support.findViewById(R.id.et_registration_support_message)).setText("My PIN never arrived.");
        // Waits for the estate list to load before sending.
        TestBackend.await(() -> estate.getAdapter().getCount() > 0);
        support.findViewById(R.id.btn_registration_support_send).performClick();

        TestBackend.await(() -> shadowOf(support).peekNextStartedActivityForResult() != null);
        // The started activity is a chooser whose EXTRA_INTENT is the compose intent; its
        // EXTRA_EMAIL must include the estate's registration address.
        Intent compose = shadowOf(support).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Arrays.asList(compose.getStringArrayExtra(Intent.EXTRA_EMAIL)).contains("registrations@oakridge.example.org"));
    }

    private Activity submitNumber(String number) throws InterruptedException {
        Activity registration = host.top();
        ((EditText) registration.findViewById(R.id.et_registration_mobile_number)).setText(number);
        // Counts the fragments before the tap. The loop then idles 100 ms at a time until one more
        // exists, and fails after 20 s.
        int dialogs = ((FragmentActivity) registration).getSupportFragmentManager().getFragments().size();
        registration.findViewById(R.id.btn_registration_register).performClick();
        // the server's reply shows the one-time PIN dialog, or the refusal
        for (long end = System.currentTimeMillis() + 20_000; ((FragmentActivity) registration).getSupportFragmentManager().getFragments().size() <= dialogs; ) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            AppHost.idle(100);
        }
        return registration;
    }

    private static void enterPin(Activity registration, String pin) throws InterruptedException {
        for (Fragment fragment : ((FragmentActivity) registration).getSupportFragmentManager().getFragments()) {
            // Types the PIN into each OTPDialog the screen holds.
            if (fragment instanceof OTPDialog) ((OTPDialog) fragment).getInput().setText(pin);
        }
        // Gives the app 1.5 s to act on the typed PIN.
        AppHost.idle(1500);
    }
}
