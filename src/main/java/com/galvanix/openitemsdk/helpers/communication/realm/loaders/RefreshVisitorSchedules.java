package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

/**
 * Background load of the visitor schedules. Schedules carry no edit date, so every run fetches
 * the whole list and updates the stored rows by VisitorScheduleGuid.
 */
public class RefreshVisitorSchedules implements Loader {

    private static final String TAG = "RefreshVisitorSchedules";

    public RefreshVisitorSchedules() {
    }

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");
        RealmController realmController = RealmController.getInstance();

        realmController.loadFromService("{BaseUrl}/data/VisitorSchedules.ashx?limit={Limit}&jsonarray=true", VisitorScheduleContract.class, realm);
    }
}
