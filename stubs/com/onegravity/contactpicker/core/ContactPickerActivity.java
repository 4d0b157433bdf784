/*
 * Stand-in for android-contactpicker's ContactPickerActivity (com.1gravity:android-contactpicker).
 * The served 1.4.0 needs the pre-AndroidX support library and its Contact has no getMapPhone(), so
 * this is a small replacement over the device's contacts provider (ContactsContract, needs
 * READ_CONTACTS): a list of contacts with check boxes, an optional "select all", and Cancel/Done.
 * Done returns RESULT_OK with RESULT_CONTACT_DATA, an ArrayList<Contact> of the checked contacts;
 * Cancel or Back returns RESULT_CANCELED. Pictures are not drawn (EXTRA_CONTACT_BADGE_TYPE is only
 * accepted). The activity must be declared in the app's manifest.
 */
package com.onegravity.contactpicker.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds its whole screen in code: contacts loaded once from the provider become rows of a
 * multiple-choice ListView, whose checked positions match indexes into mContacts and are read back
 * on Done. EXTRA_CONTACT_SORT_ORDER is never read, so the list is always sorted by display name
 * with case ignored, unlike the library's picker, which sorts by the order that extra names.
 */
public class ContactPickerActivity extends Activity {
    private static final String TAG = "ContactPickerActivity";

    public static final String EXTRA_CONTACT_BADGE_TYPE = "EXTRA_CONTACT_BADGE_TYPE";
    public static final String EXTRA_SHOW_CHECK_ALL = "EXTRA_SHOW_CHECK_ALL";
    public static final String EXTRA_CONTACT_DESCRIPTION = "EXTRA_CONTACT_DESCRIPTION";
    public static final String EXTRA_CONTACT_DESCRIPTION_TYPE = "EXTRA_CONTACT_DESCRIPTION_TYPE";
    public static final String EXTRA_CONTACT_SORT_ORDER = "EXTRA_CONTACT_SORT_ORDER";
    public static final String EXTRA_ONLY_CONTACTS_WITH_PHONE = "EXTRA_ONLY_CONTACTS_WITH_PHONE";
    public static final String RESULT_CONTACT_DATA = "RESULT_CONTACT_DATA";

    private final List<Contact> mContacts = new ArrayList<>();
    private ListView mList;
    private CheckBox mCheckAll;
    private boolean mSyncingCheckAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select contacts");
        Intent intent = getIntent();
        boolean onlyWithPhone = intent.getBooleanExtra(EXTRA_ONLY_CONTACTS_WITH_PHONE, false);
        boolean showDescription = ContactDescription.ADDRESS.name().equals(intent.getStringExtra(EXTRA_CONTACT_DESCRIPTION));
        int descriptionType = intent.getIntExtra(EXTRA_CONTACT_DESCRIPTION_TYPE, Phone.TYPE_MOBILE);

        String problem = loadContacts(onlyWithPhone);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        if (intent.getBooleanExtra(EXTRA_SHOW_CHECK_ALL, false)) {
            mCheckAll = new CheckBox(this);
            mCheckAll.setText("Select all");
            mCheckAll.setOnCheckedChangeListener((button, checked) -> {
                if (mSyncingCheckAll) return;
                for (int i = 0; i < mContacts.size(); i++) mList.setItemChecked(i, checked);
            });
            root.addView(mCheckAll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        List<String> rows = new ArrayList<>();
        for (Contact contact : mContacts) {
            String row = contact.getDisplayName();
            if (showDescription) {
                String number = contact.getPhone(descriptionType);
                if (number.isEmpty() && !contact.getMapPhone().isEmpty()) {
                    number = contact.getMapPhone().keySet().iterator().next();
                }
                if (!number.isEmpty()) row += "\n" + number;
            }
            rows.add(row);
        }
        mList = new ListView(this);
        mList.setId(android.R.id.list);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        mList.setOnItemClickListener((parent, view, position, id) -> syncCheckAll());
        TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setText(problem != null ? problem : "No contacts");
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mList.setEmptyView(empty);
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> returnPicked());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        syncCheckAll();
    }

    private void syncCheckAll() {
        if (mCheckAll == null) return;
        boolean all = !mContacts.isEmpty();
        for (int i = 0; i < mContacts.size() && all; i++) all = mList.isItemChecked(i);
        mSyncingCheckAll = true;
        mCheckAll.setChecked(all);
        mSyncingCheckAll = false;
    }

    private void returnPicked() {
        ArrayList<Contact> picked = new ArrayList<>();
        for (int i = 0; i < mContacts.size(); i++) {
            if (mList.isItemChecked(i)) picked.add(mContacts.get(i));
        }
        setResult(RESULT_OK, new Intent().putExtra(RESULT_CONTACT_DATA, picked));
        finish();
    }

    /**
     * Fills mContacts from the provider, sorted by name (case ignored). Returns a message for the
     * user when the provider cannot be read, else null.
     */
    private String loadContacts(boolean onlyWithPhone) {
        Map<Long, String> names = new LinkedHashMap<>();
        Map<Long, Map<String, Integer>> phones = new LinkedHashMap<>();
        ContentResolver resolver = getContentResolver();
        try {
            Cursor c = resolver.query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        long id = c.getLong(0);
                        String number = c.getString(2);
                        if (number == null || number.trim().isEmpty()) continue;
                        if (!names.containsKey(id)) names.put(id, c.getString(1));
                        Map<String, Integer> numbers = phones.get(id);
                        if (numbers == null) {
                            numbers = new LinkedHashMap<>();
                            phones.put(id, numbers);
                        }
                        if (!numbers.containsKey(number)) numbers.put(number, c.getInt(3));
                    }
                } finally {
                    c.close();
                }
            }
            if (!onlyWithPhone) {
                c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            if (!names.containsKey(c.getLong(0))) names.put(c.getLong(0), c.getString(1));
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "contacts not readable: " + e);
            return "Permission to read contacts is needed.";
        }
        for (Map.Entry<Long, String> e : names.entrySet()) {
            String name = e.getValue() != null ? e.getValue() : "";
            mContacts.add(new Contact(name, phones.get(e.getKey())));
        }
        Collections.sort(mContacts, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        return null;
    }
}
