/*
 * Requests visitor records through the controller overload that takes only the URL, the record
 * type and the Realm. When stored visitors provide a last edit date, the query asks only for
 * records edited after it. Otherwise the caller's filter is appended instead.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.VisitorRealmContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Background visitor load with a cutoff taken from stored VisitorRealmContract edit dates. It has no
 * activity and no success callback.
 */
public class RefreshVisitorsFromLastEditDate implements Loader {

    private static final String TAG = "RefreshVisitors";
    private String filter;
    public RefreshVisitorsFromLastEditDate(String filter){
        this.filter = filter;

        // Turning a null or empty filter into "" keeps the fallback URL free of extra text.
        if(StringHelper.isNullOrEmpty(this.filter))
            this.filter = "";
    }

    @Override
    public void bulkWrite(Realm realm) {

        Log.d(TAG, "Loading data...");
        RealmController realmController = RealmController.getInstance();

        Date date = realmController.getLastEditDateUTC(VisitorRealmContract.class, realm);

        if(date != null){
            // Formatted as yyyy-MM-dd'T'HH:mm:ss with Locale.US in SimpleDateFormat's default time
            // zone; this date filter replaces the caller's filter rather than being combined with
            // it.
            String datefilter = "&fromLastEditDate="+new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    .format(date);

            // This loader passes no completion callback, so nothing here reacts when the load
            // finishes.
            realmController.loadFromService("{BaseUrl}/data/visitors.ashx?limit={Limit}&jsonarray=true"+datefilter, VisitorRealmContract.class, realm);
        }else
            realmController.loadFromService("{BaseUrl}/data/visitors.ashx?limit={Limit}&jsonarray=true"+filter, VisitorRealmContract.class, realm);
    }
}
