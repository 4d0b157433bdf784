/*
 * Runs MainActivity against a fresh in-process estate server for a registered member and drives
 * the Inbox tab. It covers filter counts, receipts, mark-as-read, delete by selection and from the
 * message screen, the sign-out reply for a removed device, selection stability, the category menu,
 * and a reply arriving after destruction. Each test starts with an empty Realm inbox table, and
 * setup waits until all six messages are shown. The helpers measure and lay out the recycler views
 * at fixed sizes so that findViewHolderForAdapterPosition has holders to return. TestBackend.await
 * polls for results that arrive from network threads.
 */
package com.galvanix.accesscontrol.modules.inbox;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;
import server.EstateServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Inbox tab of a registered member of Oakridge (OR1001, six seeded messages, one read). */
@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    private EstateServer server;
    /**
     * The server-side record of the member; its messages list shows what the app's actions changed
     * on the server.
     */
    private Store.Member member;
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private InboxFragment inboxFragment;
    private View inbox;
    private RecyclerView list;

    @Before
    public void openInbox() throws Exception {
        // Removes InboxMessage rows left in the default Realm by an earlier test, so the six
        // counted below all come from this server.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(InboxMessage.class));
        }
        server = TestBackend.start();
        TestBackend.registerDevice(server, "OR1001");
        member = server.store().member("OR1001");
        // Posts to the contact lookup and parses the JSON reply into AppData before the activity
        // is built.
        AppData.getInstance().parse(TestBackend.post(server.baseUrl() + "Contacts/GetContactByDeviceToken", new HashMap<>()).JSONObjectResult);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof InboxFragment) inbox = (inboxFragment = (InboxFragment) fragment).getView();
        list = inbox.findViewById(R.id.recycler_inbox);
        // Waits until all six messages are in the adapter and at least one row is attached.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 0);
    }

    @After
    public void stop() {
        // Some tests destroy the activity themselves, so it is torn down only if it is still
        // alive.
        if (!main.get().isDestroyed()) main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void listIsFilledFromTheServerWithUnreadCountsAndReceipts() throws Exception {
        // Six messages with one read leave five unread for All; the categories split them 2 + 1 +
        // 1 + 1 = 5.
        assertEquals("[All (5), Urgent (2), Courtesy (1), General (1), Promotions (1)]", filterLabels().toString());
        assertEquals("Spring market", ((TextView) row(0).findViewById(R.id.tv_subject)).getText().toString());
        // The app reports a receipt for each message, so all six server rows end up with
        // IsReceived set.
        TestBackend.await(() -> received() == 6);
    }

    @Test
    public void markAsReadOfASelectionReachesTheServerAndTheRow() throws Exception {
        // A long click starts selection mode with this row selected.
        row(0).findViewById(R.id.inbox_message).performLongClick();
        inbox.findViewById(R.id.tv_mark_as_read).performClick();
        // The sixth server message is the promotion shown in row 0.
        JSONObject promotion = member.messages.get(5);
        TestBackend.await(() -> promotion.optBoolean("IsRead"));
        // The row's unread marker hides once the read state comes back.
        TestBackend.await(() -> row(0).findViewById(R.id.iv_unread).getVisibility() == View.INVISIBLE);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.where(InboxMessage.class).equalTo("messageGuid", promotion.getString("ContactMessageGuid")).findFirst().realmGet$isRead());
        }
        // The Promotions filter stays listed after its only unread message is read.
        TestBackend.await(() -> filterLabels().contains("Promotions"));
    }

    @Test
    public void deleteOfASelectionRemovesItOnTheServerAndFromTheList() throws Exception {
        row(0).findViewById(R.id.inbox_message).performLongClick();
        row(1).findViewById(R.id.inbox_message).performLongClick();
        // Two long clicks select two rows, and the action bar appears while a selection exists.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.inbox_action_bar).getVisibility());
        inbox.findViewById(R.id.tv_delete).performClick();
        // Both sides drop from 6 to 4: two deleted on the server and two gone from the adapter.
        TestBackend.await(() -> member.messages.size() == 4 && list.getAdapter().getItemCount() == 4);
        // With the top two gone, the third message moves up to row 0.
        assertEquals("Visitor arrived", ((TextView) row(0).findViewById(R.id.tv_subject)).getText().toString());
    }

    @Test
    public void tappingARowOpensTheMessageWhoseDeleteIsSentWhenTheInboxResumes() throws Exception {
        // Robolectric only records the started intent, so the message screen is built by hand from
        // it.
        row(1).findViewById(R.id.inbox_message).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
        assertEquals("Water outage", ((TextView) message.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("Water will be off on Saturday from 08:00 to 12:00.", ((TextView) message.findViewById(R.id.tv_message_body)).getText().toString());

        shadowOf(message).clickMenuItem(R.id.menu_message_delete);
        // Runs the pending main-thread work so the confirm dialog fragment is added and shown.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) message.getSupportFragmentManager().findFragmentByTag("ActionDialog");
        confirm.getDialog().findViewById(R.id.btnActionDialogPrimaryAction).performClick();
        // Confirming finishes the message screen, but the inbox sends the delete only when it
        // resumes, which the pause and resume below trigger.
        assertTrue(message.isFinishing());
        main.pause().resume();
        // 6 − 1 = 5 on the server and in the list.
        TestBackend.await(() -> member.messages.size() == 5 && list.getAdapter().getItemCount() == 5);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The Realm is opened on the test thread and queried inside the lambda, which await
            // evaluates on that same thread.
            TestBackend.await(() -> realm.where(InboxMessage.class).findAll().size() == 5);
        }
    }

    @Test
    public void aRefreshForARemovedDeviceShowsOneSignOutDialog() throws Exception {
        // With no devices left, the server no longer knows this registration, so the refresh on
        // resume gets the signed-out reply.
        member.devices.clear();
        main.pause().resume();
        TestBackend.await(() -> signOutDialogs() > 0);
        // Exactly one dialog must show, even if more than one request gets the signed-out reply.
        assertEquals(1, signOutDialogs());
    }

    /**
     * Counts the showing dialogs whose message text equals the server's signed-out Message;
     * dialogs without a message view are skipped.
     */
    private int signOutDialogs() {
        String message = EstateServer.signedOut().optString("Message");
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) count++;
        }
        return count;
    }

    @Test
    public void aSelectionStaysWithItsMessageWhenANewOneArrivesAbove() throws Exception {
        row(0).findViewById(R.id.inbox_message).performLongClick();
        // Server threads read the member's list, so it is changed under the store's lock. The new
        // row copies message 3 with a new GUID, subject and a later creation date, so it sorts
        // above the rest.
        synchronized (server.store()) {
            member.messages.add(new JSONObject(member.messages.get(3).toString())
                    .put("ContactMessageGuid", "9a41c0de-0001-4a00-8000-00000000a007")
                    .put("Subject", "Pool closed")
                    .put("CreationDate", "2026-12-06T08:00:00"));
        }
        inboxFragment.fetchMessages(true, false);
        // Seven rows means the new message arrived while the selection from the long click was
        // kept.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 7);
        // The delete must take the row selected before the arrival, not whatever now sits at
        // position 0. So 7 − 1 = 6, and the new message stays on top.
        inbox.findViewById(R.id.tv_delete).performClick();
        TestBackend.await(() -> member.messages.size() == 6 && list.getAdapter().getItemCount() == 6);
        assertEquals("Pool closed", ((TextView) row(0).findViewById(R.id.tv_subject)).getText().toString());
    }

    @Test
    public void readAllAndDeleteAllOfTheUrgentCategoryTakeItsMessages() throws Exception {
        RecyclerView bar = inbox.findViewById(R.id.recycle_filter);
        // Called for its side effect of laying out the bar, so a holder exists for position 1,
        // which is Urgent.
        filterLabels();
        bar.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_inbox_filter).performClick();
        // The two urgent messages are the only rows left under the filter.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 2);

        chooseFromMenu(R.id.menu_inbox_read);
        // Server messages 0 and 1 are the two urgent ones.
        TestBackend.await(() -> member.messages.get(0).optBoolean("IsRead") && member.messages.get(1).optBoolean("IsRead"));

        chooseFromMenu(R.id.menu_inbox_delete);
        // Lets the confirm dialog fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionDialog");
        confirm.getDialog().findViewById(R.id.btnActionDialogPrimaryAction).performClick();
        // After the delete the Urgent filter shows no rows.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void markAsReadAnsweredAfterTheInboxClosedIsTakenQuietly() throws Exception {
        // The activity is destroyed right after mark-as-read is sent, so the server's reply
        // reaches a closed inbox. The server still records the read, and the loading view ends up
        // hidden.
        row(0).findViewById(R.id.inbox_message).performLongClick();
        // Taken before destruction; the view object stays reachable afterwards.
        View loading = inbox.findViewById(R.id.progress_loading);
        inbox.findViewById(R.id.tv_mark_as_read).performClick();
        main.pause().stop().destroy();
        TestBackend.await(() -> member.messages.get(5).optBoolean("IsRead"));
        TestBackend.await(() -> loading.getVisibility() == View.GONE);
    }

    /** Taps the search box's menu icon and picks the item. */
    private void chooseFromMenu(int item) {
        View box = inbox.findViewById(R.id.et_search_inbox);
        // Lays out the whole inbox at 1080 × 1920 so the search box has a size to aim the touch
        // at.
        inbox.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        inbox.layout(0, 0, 1080, 1920);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            box.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, box.getWidth() - 5, box.getHeight() / 2f, 0));
        // The menu opens as the application's latest popup window, whose content is a ListView of
        // MenuItemImpl entries.
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter items = menu.getAdapter();
        // Clicks every position whose item id matches; ids are matched, not titles.
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItemImpl) items.getItem(i)).getItemId() == item) menu.performItemClick(null, i, 0);
    }

    private View row(int position) {
        // Measuring and laying out at a fixed size creates holders for the visible positions. A
        // position outside the laid-out area returns a null holder and throws here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> filterLabels() {
        RecyclerView bar = inbox.findViewById(R.id.recycle_filter);
        // The 4000 px width leaves room for every filter chip to get a holder, so all labels can
        // be read.
        bar.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 4000, 200);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getItemCount(); i++)
            labels.add(((TextView) bar.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_inbox_filter)).getText().toString());
        return labels;
    }

    private int received() {
        int count = 0;
        // optBoolean gives false when IsReceived is absent, so rows without the field are not
        // counted.
        for (JSONObject row : member.messages) if (row.optBoolean("IsReceived")) count++;
        return count;
    }
}
