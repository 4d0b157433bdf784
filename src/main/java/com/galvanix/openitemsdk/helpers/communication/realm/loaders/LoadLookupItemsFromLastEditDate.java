/*
 * Loads lookup items from the service, asking only for records changed since the newest stored
 * lookup-item edit date when there is one. When there is no stored date, the caller's filter is
 * appended to the query string as given. No request is made while the activity is missing or
 * finishing.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadLookupItemsFromLastEditDate implements Loader{

    private String filter;

    private IAsyncActivity activity;

    private Realm.Transaction.OnSuccess onSuccess;

    public LoadLookupItemsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.onSuccess = onSuccess;
        this.activity = activity;
        this.filter = filter;
    }

    @Override
    public void bulkWrite(Realm realm) {

        // With no activity, or one that is finishing, the method returns without a request, so
        // onSuccess is never handed to the controller.
        if(activity != null && !activity.isFinishing()) {

            RealmController realmController = RealmController.getInstance();

            // A null date means no stored lookup items supply a cutoff, and that selects the full
            // load that uses the caller's filter.
            Date lastEditDate = realmController.getLastEditDateUTC(LookupItemContract.class, realm);

            if (lastEditDate != null) {
                Log.d("LookupItems", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastEditDate));
                // The cutoff is formatted as yyyy-MM-dd'T'HH:mm:ss in SimpleDateFormat's default
                // time zone; Locale.US keeps the digits ASCII.
                String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                        .format(lastEditDate);
                String dateFilter = "&fromLastEditDate=" + date;
                realmController.loadFromService(activity, "{BaseUrl}/data/LookupItems.ashx?limit={Limit}&jsonarray=true" + dateFilter, LookupItemContract.class, "Loading Lookup Items....", onSuccess, realm);
            } else {
                // The caller's filter is appended unchanged after jsonarray=true, so it must start
                // with its own '&'.
                realmController.loadFromService(activity, "{BaseUrl}/data/LookupItems.ashx?limit={Limit}&jsonarray=true" + filter, LookupItemContract.class, "Loading Lookup Items....", onSuccess, realm);
            }
        }
    }
}
