/*
 * Loader that fetches contacts changed since the newest stored edit date, or, when no contact is
 * stored, uses the filter given at construction. Both loads get the same success callback, which
 * runs AddContactsFromCustomerContacts on the same Realm.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.commands.AddContactsFromCustomerContacts;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Background contact load from the newest stored contact edit date, or with the caller's filter
 * when no contact is stored. Once stored, contacts are also added under the customer contacts
 * that link to them.
 */
public class RefreshContactsFromLastEditDate implements Loader {

    private static final String TAG = "RefreshContacts";
    private String filter;

    public RefreshContactsFromLastEditDate(String filter) {
        this.filter = filter;

        // A null filter becomes empty, so the concatenation in bulkWrite never appends the text
        // "null".
        if (StringHelper.isNullOrEmpty(this.filter))
            this.filter = "";
    }

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");
        RealmController realmController = RealmController.getInstance();

        Date date = realmController.getLastEditDateUTC(ContactContract.class, realm);

        Realm.Transaction.OnSuccess onSuccess = () -> realmController.execute(new AddContactsFromCustomerContacts(), realm);

        if (date != null) {
            // SimpleDateFormat gets no zone here, so the date is written in the device's default
            // time zone with no offset. HH is 24-hour, so a time of 3:05:07 pm becomes T15:05:07.
            String datefilter = "&fromLastEditDate=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);

            realmController.loadFromService("{BaseUrl}/data/Contacts.ashx?limit={Limit}&jsonarray=true" + datefilter, ContactContract.class, onSuccess, realm);
        } else {
            // The filter is appended exactly as given, so it must begin with & to form a further
            // query parameter.
            realmController.loadFromService("{BaseUrl}/data/Contacts.ashx?limit={Limit}&jsonarray=true" + filter, ContactContract.class, onSuccess, realm);
        }
    }
}
