/*
 * Refreshes tombstone records in the background: the request carries no activity or progress
 * message, only the success callback. It asks for tombstones edited since the newest stored
 * tombstone edit date. When there is no stored date, it uses the caller's filter, which the
 * constructor turns into "" when it is null or empty.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.TombstoneContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshTombstonesFromLastEditDate implements Loader {

    private static final String TAG = "RefreshTombstones";
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public RefreshTombstonesFromLastEditDate(String filter, Realm.Transaction.OnSuccess onSuccess){
        this.filter = filter;

        // Normalising here means a missing filter adds no text to the fallback URL.
        if (StringHelper.isNullOrEmpty(this.filter))
            this.filter = "";
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");
        RealmController realmController = RealmController.getInstance();

        Date date = realmController.getLastEditDateUTC(TombstoneContract.class, realm);

        // The date-based filter replaces the caller's filter; the two are never combined.
        if (date != null) {
            String datefilter = "&fromLastEditDate=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);

            // This loadFromService overload takes no activity or message, so no dialog text is
            // supplied for the request.
            realmController.loadFromService("{BaseUrl}/data/Tombstones.ashx?limit={Limit}&jsonarray=true" + datefilter, TombstoneContract.class, onSuccess, realm);
        } else {
            realmController.loadFromService("{BaseUrl}/data/Tombstones.ashx?limit={Limit}&jsonarray=true" + filter, TombstoneContract.class, onSuccess, realm);
        }
    }
}
