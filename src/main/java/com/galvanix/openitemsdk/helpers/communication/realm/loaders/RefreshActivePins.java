/*
 * Loader that updates stored pins incrementally. It builds an edit-date filter from the Realm,
 * fetches pins through RealmController.loadFromService, then runs DeleteOldPins. All three steps
 * use the caller's Realm, in that order.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.commands.DeleteOldPins;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryActivePinFromDate;

import io.realm.Realm;

/**
 * Background form of LoadActivePins: no activity, no progress message and no callback.
 */
public class RefreshActivePins implements Loader {

    private static final String TAG = "RefreshActivePins";

    public RefreshActivePins() {
    }

    @Override
    public void bulkWrite(Realm realm) {
        Log.d(TAG, "Loading data...");
        RealmController realmController = RealmController.getInstance();

        String filter = realmController.query(new QueryActivePinFromDate(), realm);

        // The URL keeps the {BaseUrl} placeholder for loadFromService and asks for at most 5000
        // pins. The filter is appended as a further query parameter, or adds nothing when no pin
        // is stored.
        realmController.loadFromService("{BaseUrl}/Data/ActivePINS.ashx?jsonarray=true&limit=5000" + filter, CaseContract.class, realm);

        realmController.execute(new DeleteOldPins(), realm);
    }
}
