package com.galvanix.accesscontrol.modules.booking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.AppHost;
import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.TestBackend;
import com.galvanix.accesscontrol.config.AppData;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.EstateServer;

import static org.robolectric.Shadows.shadowOf;

/** What a member does on the booking screens, for the booking tests. */
final class BookingScreens {

    private BookingScreens() {
    }

    /** Registers the device for the member and takes the estate's settings, as the app's start does. */
    static void register(EstateServer server, String member) throws Exception {
        TestBackend.registerDevice(server, member);
        AppData.getInstance().parse(server.store().contactPayload(server.store().member(member)));
    }

    /** Registers and opens the main screen. */
    static MainActivity signIn(EstateServer server, String member) throws Exception {
        register(server, member);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static BookingsFragment bookingsTab(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        idle();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof BookingsControllerFragment) {
                return (BookingsFragment) tab.getChildFragmentManager().findFragmentById(R.id.container);
            }
        }
        throw new AssertionError("no Bookings tab");
    }

    /** Lets a little looper time pass (dialogs, layout passes, replies already in). */
    static void idle() throws InterruptedException {
        AppHost.idle(200);
    }

    /** Lets looper time pass until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            AppHost.idle(100);
        }
    }

    /** Taps the view whose text is given, under root. */
    static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        if (view == null) throw new AssertionError("nothing reads " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getId() == id) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    /** Picks the item from the dropdown as a tap on it does: the text is replaced, then the click is reported. */
    static void choose(AutoCompleteTextView field, String item) throws InterruptedException {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (item.equals(field.getAdapter().getItem(i))) {
                ListView list = new ListView(field.getContext());
                list.setAdapter(field.getAdapter());
                field.setText(item, false);
                if (field.getOnItemClickListener() != null) field.getOnItemClickListener().onItemClick(list, null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Types the number into the number dialog shown and presses OK. */
    static void enterNumber(String number) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) firstOf(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(number);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the dialog shown last (framework or AppCompat). */
    static void press(int which) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static View firstOf(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The next activity the app started from its application context (the send helpers do), waited for. */
    static Intent nextStartedByApp() throws InterruptedException {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The case the server stand-in issued for that PIN. */
    static JSONObject caseWithPin(EstateServer server, String member, String pin) {
        for (JSONObject row : server.store().member(member).estate.cases) {
            if (pin.equals(row.optString("PIN"))) return row;
        }
        return null;
    }
}
