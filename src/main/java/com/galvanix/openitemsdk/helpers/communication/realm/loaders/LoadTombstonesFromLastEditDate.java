/*
 * Loads tombstone records from the service, asking only for those edited since the newest stored
 * tombstone edit date when one exists. Otherwise it falls back to the caller's filter. The request
 * runs only while the activity exists and is not finishing. The activity, a progress message and
 * the success callback are all passed on to the controller.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.TombstoneContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadTombstonesFromLastEditDate implements Loader{

    private IAsyncActivity activity;
    private String filter;

    private Realm.Transaction.OnSuccess onSuccess;

    public LoadTombstonesFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;

        this.filter = filter;
        // A null or empty filter becomes "", so the fallback URL gets no extra text.
        if(StringHelper.isNullOrEmpty(this.filter))
            this.filter = "";

        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {

        // With no activity, or one that is finishing, no request is made and onSuccess is never
        // passed on.
        if(activity != null && !activity.isFinishing()) {
            RealmController realmController = RealmController.getInstance();

            Date date;
            String datefilter;
            date = realmController.getLastEditDateUTC(TombstoneContract.class, realm);

            if (date != null) {
                // The stored cutoff, formatted as yyyy-MM-dd'T'HH:mm:ss with Locale.US, replaces
                // the caller's filter entirely; the two are never combined.
                datefilter = "&fromLastEditDate=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
                realmController.loadFromService(activity, "{BaseUrl}/data/Tombstones.ashx?limit={Limit}&jsonarray=true" + datefilter, TombstoneContract.class, "Checking archived Data....", onSuccess, realm);

            } else {
                if (StringHelper.isNullOrEmpty(filter))
                    filter = "";
                // Full load with the caller's filter, which the constructor has already turned
                // into "" when none was given.
                realmController.loadFromService(activity, "{BaseUrl}/data/Tombstones.ashx?limit={Limit}&jsonarray=true" + filter, TombstoneContract.class, "Checking archived Data....", onSuccess, realm);
            }
        }
    }
}
