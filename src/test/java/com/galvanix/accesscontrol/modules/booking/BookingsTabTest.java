package com.galvanix.accesscontrol.modules.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.modules.booking.channels.advanced.AdvancedBookingActivity;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.InviteVisitorDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.EstateServer;

import static com.galvanix.accesscontrol.modules.booking.BookingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bookings tab of the running app, its invites and its active PINs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookingsTabTest {

    /**
     * Matches the first "PIN is " followed by five digits; "Your PIN is 30517." yields "30517".
     */
    private static final Pattern PIN = Pattern.compile("PIN is (\\d{5})");

    private EstateServer server;

    @Before
    public void startServer() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * find searches anywhere in the message. The failure text is the whole message, so a missing
     * PIN shows what was sent.
     */
    static String pinIn(String message) {
        Matcher matcher = PIN.matcher(message);
        assertTrue(message, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void theTabOffersTheAllowedQuickBookingsAndChannels() throws Exception {
        BookingsFragment bookings = bookingsTab(signIn(server, "OR1001"));
        View tab = bookings.getView();

        // Oakridge allows visitors and contractors, not pedestrians
        assertNotNull(find(tab, "Visitor"));
        assertNotNull(find(tab, "Contractor"));
        assertNull(find(tab, "Pedestrian"));
        RecyclerView channels = tab.findViewById(R.id.rvBookingChannels);
        // Three channel rows are expected in the recycler. Tapping Advanced Booking only records
        // the start intent, which is then read from the activity's shadow.
        assertEquals(3, channels.getAdapter().getItemCount());
        tap(tab, "Advanced Booking");

        Intent started = shadowOf(bookings.getActivity()).getNextStartedActivity();
        assertEquals(AdvancedBookingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aQuickBookingSharesTheServersNewPinBySms() throws Exception {
        BookingsFragment bookings = bookingsTab(signIn(server, "OR1001"));

        // The Visitor quick booking asks for a number first. Once that is confirmed, an action
        // sheet fragment tagged ActionDialogHelper appears, and its text-message button sends the
        // SMS.
        tap(bookings.getView(), "Visitor");
        enterNumber("0831234567");
        until(() -> sheetShown(bookings));
        tapInSheet(bookings, R.id.btnMessageTypeActionSheetTextMessage);

        Intent sms = nextStartedByApp();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        JSONObject booked = caseWithPin(server, "OR1001", pinIn(sms.getStringExtra("sms_body")));
        assertEquals("pre-book-Visitors", booked.getString("Symptom"));
        assertEquals("0831234567", booked.getString("Cellphone"));
    }

    /**
     * The sheet counts as shown once its fragment is in the activity's fragment manager. Its view
     * may still be pending, which is why tapInSheet runs after until.
     */
    private static boolean sheetShown(BookingsFragment bookings) {
        return bookings.getActivity().getSupportFragmentManager().findFragmentByTag("ActionDialogHelper") != null;
    }

    private static void tapInSheet(BookingsFragment bookings, int button) throws InterruptedException {
        Fragment sheet = bookings.getActivity().getSupportFragmentManager().findFragmentByTag("ActionDialogHelper");
        sheet.getView().findViewById(button).performClick();
        idle();
    }

    @Test
    public void aSharedVCardWithTwoContactsGivesTwoInvites() throws Exception {
        // Only register is used, because MainActivity must be built with the share intent as its
        // start intent.
        register(server, "OR1001");
        File card = File.createTempFile("contacts", ".vcf");
        // The card has CRLF line ends and is written as UTF-8, so the accented name checks that it
        // is decoded. Numbers are written with spaces, "082 555 0001", and must reach the SMS as
        // 0825550001.
        Files.write(card.toPath(), ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Zoë Khumalo\r\nTEL;TYPE=CELL:082 555 0001\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ravi Naidoo\r\nTEL;TYPE=CELL:082 555 0002\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card));
        // The ACTION_SEND intent is passed inside the DEEP_LINK_INTENT extra. The app then shows
        // one InviteVisitorDialog, tagged BookingModule, per contact in turn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("DEEP_LINK_INTENT", shared)).setup().get();

        String[] names = {"Zoë Khumalo", "Ravi Naidoo"};
        // the second invite offers every type again, not only the one chosen last
        String[] types = {"Visitors", "Contractors"};
        for (int i = 0; i < 2; i++) {
            // The idle lets the next dialog be added before it is looked up.
            idle();
            InviteVisitorDialog invite = (InviteVisitorDialog) main.getSupportFragmentManager().findFragmentByTag("BookingModule");
            assertNotNull("invite " + (i + 1), invite);
            View form = invite.getView();
            assertEquals(names[i], ((TextView) form.findViewById(R.id.tvContactName)).getText().toString());
            choose(form.findViewById(R.id.etVisitorType), types[i]);
            form.findViewById(R.id.btnInvite).performClick();

            Intent sms = nextStartedByApp();
            assertTrue(sms.getData().toString().endsWith("082555000" + (i + 1)));
            // Each invite's case keeps the contact's name as Comments and pre-book- plus the
            // chosen type as Symptom.
            JSONObject booked = caseWithPin(server, "OR1001", pinIn(sms.getStringExtra("sms_body")));
            assertEquals(names[i], booked.getString("Comments"));
            assertEquals("pre-book-" + types[i], booked.getString("Symptom"));
        }
        idle();
        // Once both contacts are invited, no invite dialog may remain.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("BookingModule"));
    }

    @Test
    public void activePinsAreTheMembersCurrentBookingsNewestFirst() throws Exception {
        BookingsFragment bookings = bookingsTab(signIn(server, "OR1001"));
        Map<String, String> form = new HashMap<>();
        form.put("cellphone", "0831234567");
        form.put("comments", "Thabo Mbeki");
        form.put("symptom", "pre-book-Visitors");
        String pin = TestBackend.post(server.baseUrl() + "Cases/CreatePIN", form).JSONObjectResult.getString("PIN");

        tap(bookings.getView(), "Active PINs");
        until(() -> pinsList(bookings) != null);

        // the seeded bookings were made 2 and 4 days ago; the other estate's PINs are not the member's
        assertEquals(Arrays.asList(pin, "30517", "61842"), texts(pinsList(bookings), R.id.tvBookingPin));
    }

    /**
     * The pins fragment sits in the child manager of the Bookings tab's parent fragment. Null is
     * returned until it exists and has a view, so until can poll this.
     */
    private static View pinsList(BookingsFragment bookings) {
        Fragment pins = bookings.getParentFragment().getChildFragmentManager().findFragmentByTag(BookingPinsFragment.TAG);
        return pins == null || pins.getView() == null ? null : pins.getView().findViewById(R.id.rv_active_pins);
    }

    @Test
    public void cancellingAnActivePinEndsItOnTheServerAndInTheList() throws Exception {
        BookingsFragment bookings = bookingsTab(signIn(server, "OR1001"));
        tap(bookings.getView(), "Active PINs");
        until(() -> pinsList(bookings) != null);

        // The long click goes to the row, the parent of the PIN's text view. It opens a
        // confirmation whose positive button cancels that PIN.
        View row = (View) find(pinsList(bookings), "30517").getParent();
        row.performLongClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);

        until(() -> texts(pinsList(bookings), R.id.tvBookingPin).equals(Collections.singletonList("61842")));
        assertNull(caseWithPin(server, "OR1001", "30517"));
    }
}
