package com.galvanix.accesscontrol.modules.booking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.modules.booking.channels.advanced.AdvancedBookingActivity;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.core.ContactPickerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.EstateServer;

import static com.galvanix.accesscontrol.modules.booking.BookingScreens.*;
import static com.galvanix.accesscontrol.modules.booking.BookingsTabTest.pinIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advanced booking screen, opened from the Bookings tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdvancedBookingTest {

    private EstateServer server;
    private MainActivity main;

    @Before
    public void signInAsMember() throws Exception {
        server = TestBackend.start();
        main = signIn(server, "OR1001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Under Robolectric the tap only records the start intent. The activity is therefore built
     * from that intent and taken through setup by hand. choose fires each dropdown's item listener
     * as a real pick would.
     */
    private AdvancedBookingActivity open(String visitor, String type, String delivery) throws InterruptedException {
        tap(bookingsTab(main).getView(), "Advanced Booking");
        AdvancedBookingActivity booking = Robolectric.buildActivity(AdvancedBookingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        choose(booking.findViewById(R.id.etAdvancedBookingVisitor), visitor);
        choose(booking.findViewById(R.id.etAdvancedBookingVisitorType), type);
        choose(booking.findViewById(R.id.etAdvancedBookingDeliveryMethod), delivery);
        return booking;
    }

    /**
     * The idle after clicking Done lets the number dialog show, so enterNumber finds it as the
     * latest dialog.
     */
    private static void book(Activity booking, String number) throws InterruptedException {
        booking.findViewById(R.id.done).performClick();
        idle();
        enterNumber(number);
    }

    @Test
    public void aTypedNumberGetsTheServersPinMessageBySms() throws Exception {
        // SMS delivery is started from the application context, so nextStartedByApp reads the
        // application's shadow rather than the activity's.
        AdvancedBookingActivity booking = open("Enter Number", "Contractor", "SMS");
        book(booking, "0831234567");

        Intent sms = nextStartedByApp();
        assertEquals("sms:0831234567", sms.getDataString());
        // The PIN is parsed from the SMS body and used to find the case the server issued. For
        // 0831234567 the case's Cellphone must be that number and its Symptom
        // pre-book-Contractors.
        JSONObject booked = caseWithPin(server, "OR1001", pinIn(sms.getStringExtra("sms_body")));
        assertEquals(booked.getString("MessageBody"), sms.getStringExtra("sms_body"));
        assertEquals("pre-book-Contractors", booked.getString("Symptom"));
        assertEquals("0831234567", booked.getString("Cellphone"));
        assertTrue(booking.isFinishing());
    }

    @Test
    public void aSecondShareFromTheSameScreenIsANewPin() throws Exception {
        // For Sharing, the activity starts a chooser, and the share intent sits in its
        // EXTRA_INTENT. The loop books 0831234560 and then 0831234561 from the same screen.
        AdvancedBookingActivity booking = open("Enter Number", "Visitor", "Sharing");
        String[] pins = new String[2];
        for (int i = 0; i < 2; i++) {
            book(booking, "083123456" + i);
            // getNextStartedActivity consumes the intent, so the second pass sees only the second
            // share.
            until(() -> shadowOf(booking).peekNextStartedActivity() != null);
            Intent shared = shadowOf(booking).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            pins[i] = pinIn(shared.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("083123456" + i, caseWithPin(server, "OR1001", pins[i]).getString("Cellphone"));
        }
        assertNotEquals(pins[0], pins[1]);
    }

    @Test
    public void aMessengerThatIsNotInstalledGetsTheAppsMessage() throws Exception {
        // Robolectric's package manager reports no installed messenger, so the WhatsApp path shows
        // the app's own not-installed string.
        book(open("Enter Number", "Visitor", "WhatsApp"), "0831234567");

        until(() -> latestDialogText().contains(main.getString(R.string.whatsapp_not_installed)));
    }

    /**
     * The Group Booking flow: a notice about private events is confirmed, then the date picker.
     * The contact picker is then started for a result, and receiveResult returns the given
     * contacts in RESULT_CONTACT_DATA as the picker would.
     */
    private AdvancedBookingActivity pickGroup(Contact... picked) throws InterruptedException {
        AdvancedBookingActivity booking = open("Group Booking", "Visitor", "SMS");
        booking.findViewById(R.id.done).performClick();
        idle();
        assertTrue(latestDialogText().contains("Group bookings are for private events only."));
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE); // today, in the date picker
        ShadowActivity.IntentForResult picker = shadowOf(booking).getNextStartedActivityForResult();
        assertEquals(ContactPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(booking).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(ContactPickerActivity.RESULT_CONTACT_DATA, new ArrayList<>(Arrays.asList(picked))));
        idle();
        return booking;
    }

    /**
     * Each test contact has one number with the given phone type.
     */
    private static Contact contact(String name, String number, int type) {
        return new Contact(name, Collections.singletonMap(number, type));
    }

    @Test
    public void aGroupBookingBooksEachPickedContact() throws Exception {
        int before = server.store().member("OR1001").estate.cases.size();
        // One mobile and one home number are picked, so a home number must be booked too.
        AdvancedBookingActivity booking = pickGroup(
                contact("Ayanda Zulu", "0825550011", Phone.TYPE_MOBILE),
                contact("Lindiwe Sithole", "0825550022", Phone.TYPE_HOME));

        until(() -> latestDialogText().contains("Group booking at Oakridge Estate"));
        String shown = latestDialogText();
        // New cases are taken as the last two in the estate's list. The dialog must show each as
        // its Comments, then ": PIN ", then its PIN.
        assertEquals(before + 2, server.store().member("OR1001").estate.cases.size());
        for (JSONObject row : server.store().member("OR1001").estate.cases.subList(before, before + 2)) {
            assertTrue(shown.contains(row.getString("Comments") + ": PIN " + row.getString("PIN")));
        }
        // then the member's bookings are listed under the form: the two seeded and the two new
        ListView recent = booking.findViewById(R.id.lstBookingsEvents);
        // The list is filled from the server after the booking. It must reach 4 rows before the
        // test passes.
        until(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 4);
    }

    @Test
    public void aGroupSmallerThanTheEstateAllowsIsRefused() throws Exception {
        int before = server.store().member("OR1001").estate.cases.size();
        // A single contact is below the minimum of 2 named in the message, so nothing may be
        // booked.
        AdvancedBookingActivity booking = pickGroup(contact("Ayanda Zulu", "0825550011", Phone.TYPE_MOBILE));

        assertTrue(latestDialogText().contains("Please select between 2 and 10 contacts."));
        press(DialogInterface.BUTTON_POSITIVE);
        // After the refusal is confirmed, the contact picker is started again for a new choice.
        assertNotNull(shadowOf(booking).getNextStartedActivityForResult());
        assertEquals(before, server.store().member("OR1001").estate.cases.size());
    }
}
