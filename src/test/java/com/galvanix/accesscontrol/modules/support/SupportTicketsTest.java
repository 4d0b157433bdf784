/*
 * Exercises a registered member's Support tab against a test estate server: the ticket and contact
 * lists, creating a ticket, replying to a ticket, and opening a ticket from a link. Before each
 * test the stored SupportTicket rows are deleted, the server is started, device OR1001 is
 * registered and its contact is loaded into AppData. After each test the hosted activities are
 * closed and the server is stopped. The tab's current screen is the child in the container of the
 * added SupportControllerFragment, and the tests wait on that screen and on the server's ticket
 * list.
 */
package com.galvanix.accesscontrol.modules.support;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.AppHost;
import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Support tab of Oakridge member OR1001: one seeded ticket awaiting the member, four contacts. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketsTest {

    /**
     * GUID of the ticket the server seeds for this member, used for the detail request and for the
     * link.
     */
    private static final String SEEDED = "5e7a11c3-0001-4b00-8000-00000000c001";

    private EstateServer server;
    private MainActivity activity;

    @Before
    public void register() throws Exception {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Deletes tickets an earlier test stored in Realm, so each test starts from the
            // server's single seeded ticket, and the link test finds nothing stored.
            realm.executeTransaction(r -> r.delete(SupportTicket.class));
        }
        server = TestBackend.start();
        TestBackend.registerDevice(server, "OR1001");
        // The contact reply is parsed into AppData before any activity is built.
        AppData.getInstance().parse(TestBackend.post(server.baseUrl() + "Contacts/GetContactByDeviceToken", new HashMap<>()).JSONObjectResult);
    }

    @After
    public void stop() {
        // Hosted activities are closed before the server they talk to is stopped.
        AppHost.closeAll();
        server.stop();
    }

    @Test
    public void listsTheTicketsAndContactsAndOpensAContactByItsKind() throws Exception {
        RecyclerView tickets = openTab();
        // The seeded ticket is row 0 and is awaiting the member.
        assertEquals("Access", text(tickets.getChildAt(0), R.id.tvTicketType));
        assertEquals("Awaiting Member", text(tickets.getChildAt(0), R.id.tvTicketState));
        assertEquals("Our estate office answers tickets on weekdays.", text(screen().getView(), R.id.tvSupportDescription));

        RecyclerView contacts = screen().getView().findViewById(R.id.recycler_contacts);
        // Contacts fill in separately from tickets, so the test waits for all four rows before
        // reading them.
        TestBackend.await(() -> contacts.getChildCount() == 4);
        assertEquals(activity.getString(R.string.icon_phone), text(contacts.getChildAt(0), R.id.tvIcon));
        // The second contact shows an image icon instead of a text glyph.
        assertEquals(View.VISIBLE, contacts.getChildAt(1).findViewById(R.id.ivIcon).getVisibility());
        assertEquals(activity.getString(R.string.icon_email), text(contacts.getChildAt(3), R.id.tvIcon));
        // Tapping the second contact starts an ACTION_VIEW intent for its chat link.
        tap(contacts, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://wa.me/27100000444", opened.getDataString());
    }

    @Test
    public void aNewTicketIsSubmittedAndListed() throws Exception {
        openTab();
        AddTicketFragment form = openForm();
        // Picks position 1 in the type list, which the list below shows as Billing.
        chooseType(form, 1);
        ((EditText) form.getView().findViewById(R.id.etDescription)).setText("Please resend my levy statement.");
        form.getView().findViewById(R.id.btn_action).performClick();

        // After submitting, the form returns to the list, which then holds two rows with the new,
        // open ticket first.
        TestBackend.await(() -> screen() instanceof SupportTicketsFragment && ticketRows().getChildCount() == 2
                && "Open".equals(text(ticketRows().getChildAt(0), R.id.tvTicketState)));
        assertEquals("Billing", text(ticketRows().getChildAt(0), R.id.tvTicketType));
        // The server also lists the new ticket first.
        assertEquals("Please resend my levy statement.", serverTickets().get(0).getString("Description"));
    }

    @Test
    public void anEmptyDescriptionIsRefusedByTheFormAndABlankOneByTheServer() throws Exception {
        openTab();
        AddTicketFragment form = openForm();
        chooseType(form, 0);
        View submit = form.getView().findViewById(R.id.btn_action);
        // With nothing typed, the form itself refuses: it shows the invalid-form marker and sets
        // "Required" as the field's error.
        submit.performClick();
        TestBackend.await(() -> form.getView().findViewById(R.id.tvInvalidForm).getVisibility() == View.VISIBLE);
        assertEquals("Required", String.valueOf(((EditText) form.getView().findViewById(R.id.etDescription)).getError()));

        ((EditText) form.getView().findViewById(R.id.etDescription)).setText("   ");
        submit.performClick();
        TestBackend.await(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Failed to create ticket. Please retry.", text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        assertTrue(screen() instanceof AddTicketFragment);
        // Neither attempt created a ticket, so the server still holds only the seeded one.
        assertEquals(1, serverTickets().size());
    }

    @Test
    public void aReplyIsPostedAndShownInTheConversation() throws Exception {
        // Opens the seeded ticket, which shows one reply.
        tap(openTab(), 0);
        TestBackend.await(() -> screen() instanceof TicketDetailFragment && replies().getChildCount() == 1);

        ((EditText) screen().getView().findViewById(R.id.etReply)).setText("New battery, still no luck.");
        screen().getView().findViewById(R.id.btnSend).performClick();

        TestBackend.await(() -> replies().getChildCount() == 2);
        assertEquals("New battery, still no luck.", text(replies().getChildAt(1), R.id.tvReplyMessage));
        // After the member replies, the ticket's state changes from Awaiting Member to Open.
        assertEquals("Open", text(screen().getView(), R.id.tvTicketState));
        HashMap<String, String> form = new HashMap<>();
        form.put("TicketGUID", SEEDED);
        // The server's details for the seeded ticket now list both replies.
        assertEquals(2, TestBackend.post(server.baseUrl() + "SupportTickets/Details", form).JSONObjectResult.getJSONArray("Replies").length());
    }

    @Test
    public void aReplyTheServerFailsOnIsReportedAndKeptInTheBox() throws Exception {
        // Replaces the reply handler with one that throws, so every reply fails on the server.
        server.on("SupportTickets/Reply", request -> {
            throw new IllegalStateException("database unavailable");
        });
        tap(openTab(), 0);
        TestBackend.await(() -> screen() instanceof TicketDetailFragment && replies().getChildCount() == 1);

        EditText reply = screen().getView().findViewById(R.id.etReply);
        reply.setText("New battery, still no luck.");
        screen().getView().findViewById(R.id.btnSend).performClick();

        TestBackend.await(() -> activity.findViewById(R.id.snackbar_text) != null);
        // After the failure the typed text stays in the box, and no reply row is added.
        assertEquals("New battery, still no luck.", reply.getText().toString());
        assertEquals(1, replies().getChildCount());
    }

    @Test
    public void aSupportTicketLinkOpensThatTicketBeforeTheListIsStored() throws Exception {
        // Opens the app through a link naming the seeded ticket. Because Realm was emptied before
        // the test, the detail has to come from the server.
        activity = (MainActivity) AppHost.open("https://oakridge.example.org/SupportTickets/" + SEEDED).settle(3000);

        TestBackend.await(() -> screen() instanceof TicketDetailFragment && replies().getChildCount() == 1);
        assertEquals("My remote stopped opening the service gate.", text(screen().getView(), R.id.tvTicketDescription));
    }

    private RecyclerView openTab() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Builds a fresh MainActivity, switches to the Support tab by its label, and waits until
        // the list shows the seeded ticket.
        activity.setCurrentTab(activity.getString(R.string.lblSupportTickets));
        TestBackend.await(() -> screen() instanceof SupportTicketsFragment && ticketRows().getChildCount() == 1);
        return ticketRows();
    }

    private AddTicketFragment openForm() throws Exception {
        screen().getView().findViewById(R.id.btnAddTicket).performClick();
        // Waits until the form is the current screen and its view exists.
        TestBackend.await(() -> screen() instanceof AddTicketFragment && screen().getView() != null);
        return (AddTicketFragment) screen();
    }

    /** Picks a query type from the form's drop-down as a tap on its row would. */
    private static void chooseType(AddTicketFragment form, int position) {
        AutoCompleteTextView types = form.getView().findViewById(R.id.query_type_spinner);
        types.showDropDown();
        // Idles after showing the drop-down so the popup exists before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
    }

    /** The screen the Support tab shows. */
    private Fragment screen() {
        // Returns null when no controller fragment is added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportControllerFragment && fragment.isAdded())
                return fragment.getChildFragmentManager().findFragmentById(R.id.container);
        }
        return null;
    }

    private RecyclerView ticketRows() {
        return screen().getView().findViewById(R.id.recycler_tickets);
    }

    private LinearLayout replies() {
        return screen().getView().findViewById(R.id.lReplies);
    }

    private List<JSONObject> serverTickets() throws Exception {
        JSONObject list = TestBackend.post(server.baseUrl() + "SupportTickets/List", new HashMap<>()).JSONObjectResult;
        List<JSONObject> tickets = new ArrayList<>();
        for (int i = 0; i < list.getJSONArray("Tickets").length(); i++) tickets.add(list.getJSONArray("Tickets").getJSONObject(i));
        return tickets;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger's tap on a row of the list. */
    private static void tap(RecyclerView list, int position) {
        // Touches the middle of the row with a down event and then an up event 50 ms later, both
        // dispatched to the list, so the row's own touch and click handling runs. The row has to
        // be laid out for findViewByPosition to return it.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
