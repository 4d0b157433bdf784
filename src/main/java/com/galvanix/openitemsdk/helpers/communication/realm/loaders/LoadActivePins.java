/*
 * Loads active pins from the service as case records and then deletes old pins in the same Realm.
 * The request asks for at most 5000 records as a JSON array, with a filter built from stored data
 * appended. The activity and success callback given to the constructor are passed straight to the
 * controller's service load.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.commands.DeleteOldPins;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryActivePinFromDate;

import io.realm.Realm;

public class LoadActivePins implements Loader{

    private IAsyncActivity activity;

    private Realm.Transaction.OnSuccess onSuccess;

    public LoadActivePins(IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        RealmController realmController = RealmController.getInstance();

        // The filter comes from the current Realm and is appended directly after limit=5000, so
        // any parameter it carries needs its own leading '&'.
        String filter = realmController.query(new QueryActivePinFromDate(), realm);

        realmController.loadFromService(activity,  "{BaseUrl}/Data/ActivePINS.ashx?jsonarray=true&limit=5000" + filter, CaseContract.class, "Loading Pins....", onSuccess, realm);

        // Old pins are deleted only after the load call has returned.
        realmController.execute(new DeleteOldPins(), realm);
    }
}
