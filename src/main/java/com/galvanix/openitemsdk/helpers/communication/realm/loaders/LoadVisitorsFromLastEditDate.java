/*
 * Loads visitor records from the service, asking only for those edited since the newest stored
 * visitor edit date when one exists. Otherwise it uses the caller's filter. The request is made
 * whether or not the activity is finishing, and the activity, a message and the success callback
 * are passed to the controller.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.VisitorRealmContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadVisitorsFromLastEditDate implements Loader {
    private String filter;
    private IAsyncActivity activity;

    private Realm.Transaction.OnSuccess onSuccess;

    public LoadVisitorsFromLastEditDate(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        RealmController realmController = RealmController.getInstance();

        // The cutoff is taken from stored VisitorRealmContract edit dates.
        Date date = realmController.getLastEditDateUTC(VisitorRealmContract.class, realm);

        // A stored date replaces the caller's filter with a fromLastEditDate parameter formatted
        // as yyyy-MM-dd'T'HH:mm:ss with Locale.US.
        if (date != null) {
            String datefilter = "&fromLastEditDate=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);

            realmController.loadFromService(activity, "{BaseUrl}/data/visitors.ashx?limit={Limit}&jsonarray=true" + datefilter, VisitorRealmContract.class, "Loading Visitors....", onSuccess, realm);
        } else {
            // Without a stored date the caller's filter is appended exactly as passed, because the
            // constructor does not normalise it.
            realmController.loadFromService(activity, "{BaseUrl}/data/visitors.ashx?limit={Limit}&jsonarray=true" + filter, VisitorRealmContract.class, "Loading Visitors....", onSuccess, realm);
        }
    }
}
