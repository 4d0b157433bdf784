/*
 * Drives the Regulars tab of the main screen under Robolectric against a local test server seeded
 * with three regulars for one member, and checks both what the list shows and what the server
 * stores. Before each test, openTab clears cached regulars and schedules from Realm, starts the
 * server, registers the device, loads the member's contact data, opens the main screen, selects
 * the tab by its label and waits until three rows are drawn. The helpers read rows from whichever
 * child fragment currently fills the tab's container, and listed asks the server directly, so
 * assertions do not depend on the app's cache.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvanix.accesscontrol.AppHost;
import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.channels.regulars.RegularsFragment;
import com.galvanix.openitemsdk.models.RegularVisitorContract;
import com.galvanix.openitemsdk.models.RegularVisitorScheduleContract;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;
import server.EstateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Regulars tab of Oakridge member OR1001 (seeded: Grace with a schedule, Johan without, Nomsa pending). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegularsTabTest {

    private EstateServer server;
    private ActivityController<MainActivity> main;
    /**
     * Found by type among the activity's fragments once the tab is selected; it stays null if no
     * RegularsFragment is attached, and every helper that goes through screen then fails.
     */
    private RegularsFragment tab;

    @Before
    public void openTab() throws Exception {
        // Cached regulars and schedules are deleted first, so the list can only reach three rows
        // from what this test's server returns.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.delete(RegularVisitorContract.class);
                r.delete(RegularVisitorScheduleContract.class);
            });
        }
        server = TestBackend.start();
        TestBackend.registerDevice(server, "OR1001");
        // The member's contact payload is parsed before the activity is built, so MainActivity
        // starts with that member's settings already loaded.
        AppData.getInstance().parse(server.store().contactPayload(server.store().member("OR1001")));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = main.get().findViewById(R.id.tabs);
        // Tabs are matched on their label text, not their position; if no tab reads Regulars,
        // nothing is selected and the lookup below leaves tab null.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("Regulars".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        // Waits for the selection to take effect before the fragment manager is searched for the
        // tab's fragment.
        AppHost.idle(200);
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments())
            if (fragment instanceof RegularsFragment) tab = (RegularsFragment) fragment;
        // The three rows are the seeded regulars. Polling is needed because the list is filled by
        // an asynchronous server call.
        TestBackend.await(() -> rows().size() == 3);
    }

    @After
    public void stop() {
        // Some tests destroy the activity themselves, so teardown only runs while it is still
        // alive.
        if (!main.get().isDestroyed()) main.pause().stop().destroy();
        server.stop();
    }

    private Fragment screen() {
        // The tab swaps child fragments in this container (the list, a visitor form or a
        // schedule), so each call looks up the current one instead of keeping a reference.
        return tab.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        return screen().getView().findViewById(R.id.rvVisitors);
    }

    /** The rows shown, as "name:schedule or status". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Returns an empty list while another screen is shown or the list's view is not yet
        // created, so await predicates can poll it without throwing.
        if (!(screen() instanceof VisitorsFragment) || screen().getView() == null) return rows;
        RecyclerView list = list();
        // Only the RecyclerView's attached child views are read, not the adapter's items.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // For example, a row whose name text is A and whose schedule text is Not Active
            // becomes A:Not Active.
            rows.add(((TextView) row.findViewById(R.id.tvVisitorName)).getText() + ":" + ((TextView) row.findViewById(R.id.tvVisitorSchedule)).getText());
        }
        return rows;
    }

    private View row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvVisitorName)).getText())) return row;
        }
        // The failure message includes the rows that were listed instead.
        throw new AssertionError(name + " is not listed: " + rows());
    }

    /** The visitor as the server lists it now (null when it is gone). */
    private JSONObject listed(String name) throws Exception {
        // The form is empty, so the request carries no filter of its own.
        HashMap<String, String> form = new HashMap<>();
        JSONArray visitors = TestBackend.post(server.baseUrl() + "Visitors/Regulars", form).JSONArrayResult;
        for (int i = 0; i < visitors.length(); i++)
            if (name.equals(visitors.getJSONObject(i).getString("VisitorName"))) return visitors.getJSONObject(i);
        return null;
    }

    private void tap(View view) throws InterruptedException {
        view.performClick();
        // Each tap waits so that click handlers, fragment transactions and dialogs have run before
        // the test reads the screen.
        AppHost.idle(300);
    }

    private static AlertDialog dialog() {
        // This is the latest dialog shown, so it must be called after the dialog in question has
        // appeared; otherwise an earlier one is returned.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theListIsFilledFromTheServerAndSearched() throws Exception {
        // The order and status texts come from the seed: the scheduled regular shows its days, the
        // one without a schedule shows Not Active, and the pending one asks for identity
        // information.
        assertTrue(rows().toString(), rows().get(0).startsWith("Grace Dlamini:Mon Wed Fri"));
        assertEquals("Johan Botha:Not Active", rows().get(1));
        assertEquals("Nomsa Khumalo:Require Identity Information", rows().get(2));

        ((EditText) screen().getView().findViewById(R.id.etSearch)).setText("BOT");
        TestBackend.await(() -> rows().size() == 1);
        // The search matches part of a name regardless of case, so upper-case BOT still narrows
        // the list to that one row.
        assertEquals("Johan Botha:Not Active", rows().get(0));
    }

    @Test
    public void aNewRegularGetsAWeekdayScheduleSavedOnTheServer() throws Exception {
        // On the list, the floating button opens the add form, which then takes over the
        // container.
        tap(screen().getView().findViewById(R.id.fab));
        View form = screen().getView();
        ((EditText) form.findViewById(R.id.etVisitorName)).setText("Lindiwe Zulu");
        ((EditText) form.findViewById(R.id.etContactNumber)).setText("0831230009");
        ((EditText) form.findViewById(R.id.etPersonIdentifier)).setText("9002020800087");
        tap(form.findViewById(R.id.btnSaveVisitor));
        // The saved regular appears in the list with the status Never.
        TestBackend.await(() -> rows().contains("Lindiwe Zulu:Never"));

        tap(row("Lindiwe Zulu"));
        View schedule = screen().getView();
        // Repeat days are picked in a dialog; each day view is clicked once to switch it on.
        tap(schedule.findViewById(R.id.dVisitorRepeat));
        for (int day : new int[]{R.id.ScheduleMonday, R.id.ScheduleTuesday, R.id.ScheduleWednesday, R.id.ScheduleThursday, R.id.ScheduleFriday})
            dialog().findViewById(day).performClick();
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The chosen days are written back as short names joined by a comma and a space.
        assertEquals("Mon, Tue, Wed, Thu, Fri", ((TextView) schedule.findViewById(R.id.dVisitorRepeat)).getText().toString());
        ((EditText) schedule.findViewById(R.id.dVehicleRegno)).setText("ND 456-789");
        tap(schedule.findViewById(R.id.btnSubmitRequest));
        // A repeating schedule of one day is refused: the end date is moved a week on.
        shadowOf(dialog()).clickOnItem(0);
        // The next AlertDialog may not be up straight after the choice, so the test polls until
        // one is showing.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());
        assertEquals("Notify Regular", shadowOf(dialog()).getTitle().toString());
        // Declining the notification prompt still leaves the schedule saved.
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));

        // In the row, five weekdays are summed up as Weekdays, followed by the date range.
        TestBackend.await(() -> rows().toString().contains("Lindiwe Zulu:Weekdays Today until"));
        JSONObject saved = listed("Lindiwe Zulu").getJSONObject("Schedule");
        // The server keeps one flag per day plus Repeat; the picked days are set and the weekend
        // days are not.
        assertTrue(saved.getBoolean("Monday") && saved.getBoolean("Friday") && saved.getBoolean("Repeat"));
        assertFalse(saved.getBoolean("Saturday") || saved.getBoolean("Sunday"));
        assertEquals("ND 456-789", saved.getString("VehicleRegNo"));
        // the stored registration is shown when the schedule is opened again
        tap(row("Lindiwe Zulu"));
        // The registration is read back into the schedule form when that form is opened again.
        assertEquals("ND 456-789", ((EditText) screen().getView().findViewById(R.id.dVehicleRegno)).getText().toString());
    }

    @Test
    public void aDeleteOfASelectionRemovesTheScheduleOrTheRegular() throws Exception {
        // Long clicks put both rows into a selection, and the same floating button then deletes
        // instead of adding.
        row("Grace Dlamini").performLongClick();
        row("Johan Botha").performLongClick();
        tap(screen().getView().findViewById(R.id.fab));

        // The outcome differs by row. The regular with a schedule loses only the schedule and
        // stays listed as Not Active, while the one without a schedule is removed, which leaves
        // two rows.
        TestBackend.await(() -> rows().size() == 2 && rows().contains("Grace Dlamini:Not Active"));
        assertTrue(listed("Grace Dlamini").isNull("Schedule"));
        assertEquals(null, listed("Johan Botha"));
    }

    @Test
    public void aDeleteAnsweredAfterTheScreenIsClosedIsDropped() throws Exception {
        row("Johan Botha").performLongClick();
        // The delete is sent and the activity is destroyed at once, without waiting, so the
        // server's reply arrives after the screen is gone.
        screen().getView().findViewById(R.id.fab).performClick();
        main.pause().stop().destroy();
        // Crashlytics entries logged so far are counted, so that only those logged afterwards are
        // checked.
        int reports = ShadowLog.getLogsForTag("Crashlytics").size();

        // listed throws checked exceptions, which the await predicate cannot, so they are rethrown
        // as AssertionError.
        TestBackend.await(() -> {
            try {
                return listed("Johan Botha") == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // one more round trip, so the app's own answer has been handed to the closed screen
        listed("Grace Dlamini");
        // Any NullPointerException reported after the screen closed fails the test; reports of
        // other kinds are allowed.
        for (ShadowLog.LogItem report : ShadowLog.getLogsForTag("Crashlytics").subList(reports, ShadowLog.getLogsForTag("Crashlytics").size()))
            assertFalse(report.msg, report.throwable instanceof NullPointerException);
    }

    @Test
    public void aPickedStartDateKeepsItsDayBehindUtc() throws Exception {
        // TimeZone.setDefault changes the zone for the whole JVM, so the old zone is saved here
        // and restored in finally.
        TimeZone zone = TimeZone.getDefault();
        // The picker's selection is UTC midnight in milliseconds, so it is formatted in UTC to get
        // the calendar day that was picked.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Honolulu is ten hours behind UTC, so midnight UTC of a day is 14:00 of the previous
            // day there; formatted in local time, the field would show a day early.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
            tap(row("Grace Dlamini"));
            EditText start = screen().getView().findViewById(R.id.etStartDate);
            tap(start);
            String picked = utc.format(new Date(datePicker().getSelection()));
            tap(datePicker().getDialog().findViewById(com.google.android.material.R.id.confirm_button));
            assertEquals(picked, start.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private MaterialDatePicker<Long> datePicker() {
        // The picker is a child of the tab fragment; isAdded skips pickers that have already been
        // dismissed.
        for (Fragment fragment : tab.getChildFragmentManager().getFragments())
            if (fragment instanceof MaterialDatePicker && fragment.isAdded()) return (MaterialDatePicker<Long>) fragment;
        throw new AssertionError("no date picker");
    }

    @Test
    public void theActivateToggleGivesARegularASchedule() throws Exception {
        Switch toggle = row("Johan Botha").findViewById(R.id.swActivate);
        // Only a regular without a schedule shows the activate switch; for the scheduled one it is
        // hidden.
        assertEquals(View.GONE, row("Grace Dlamini").findViewById(R.id.swActivate).getVisibility());
        tap(toggle);

        // Switching it on creates a schedule on the server, after which the row reads Never and
        // the switch is hidden.
        TestBackend.await(() -> rows().contains("Johan Botha:Never"));
        assertEquals(View.GONE, row("Johan Botha").findViewById(R.id.swActivate).getVisibility());
        assertFalse(listed("Johan Botha").isNull("Schedule"));
    }

    @Test
    public void aPendingVisitorIsCompletedWithTheIdNumber() throws Exception {
        tap(row("Nomsa Khumalo"));
        View form = screen().getView();
        assertEquals("Nomsa Khumalo", ((EditText) form.findViewById(R.id.etVisitorName)).getText().toString());
        tap(form.findViewById(R.id.btnSaveVisitor));
        // Saving without an ID number sets an error on the ID field.
        assertEquals("Please enter the visitor's ID number", ((EditText) form.findViewById(R.id.etPersonIdentifier)).getError().toString());

        ((EditText) form.findViewById(R.id.etPersonIdentifier)).setText("9505050800081");
        tap(form.findViewById(R.id.btnSaveVisitor));
        // Once the ID number is given, the pending visitor is listed as Not Active.
        TestBackend.await(() -> rows().contains("Nomsa Khumalo:Not Active"));
        assertEquals("9505050800081", listed("Nomsa Khumalo").getString("PersonIdentifier"));
    }

    @Test
    public void aScheduleLongerThanTheEstateAllowsIsNotSaved() throws Exception {
        // The estate's limit is lowered to 30 days so that the seeded schedule, submitted
        // unchanged, exceeds it.
        AppData.getInstance().setMobileAppRegularsMaxDurationDays(30);
        // The stored end date is read first so it can be compared after the refused submit.
        String end = listed("Grace Dlamini").getJSONObject("Schedule").getString("EndDate");
        tap(row("Grace Dlamini"));
        tap(screen().getView().findViewById(R.id.btnSubmitRequest));

        // A refused schedule leaves the schedule screen in place with a Schedule Too Long dialog,
        // and the server's end date is unchanged.
        assertTrue(screen() instanceof ScheduleFragment);
        assertEquals("Schedule Too Long", shadowOf(dialog()).getTitle().toString());
        assertEquals(end, listed("Grace Dlamini").getJSONObject("Schedule").getString("EndDate"));
    }

    @Test
    public void aRefreshThatCannotReachTheServerStillEnds() throws Exception {
        SwipeRefreshLayout refresh = screen().getView().findViewById(R.id.srVisitors);
        // The server is stopped before pausing and resuming the screen makes it reload, so that
        // reload cannot connect.
        server.stop();
        refresh.setRefreshing(true);
        main.pause().resume();

        // The refresh spinner must still be cleared after the failed request, and the three rows
        // already shown stay.
        TestBackend.await(() -> !refresh.isRefreshing());
        assertEquals(3, rows().size());
    }
}
