/*
 * Loads users in pages, one request per call. The paging state lives on the shared RealmController
 * singleton: the start offset, total, page limit, header flag, start time and header edit date.
 * Each call builds a URL from the current offset plus an event filter taken from stored data, and
 * shows a progress message. On success it either advances the offset and loads a new instance of
 * this loader, or resets all paging state and calls the caller's onSuccess, which therefore runs
 * once, after the final page.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryUserEventsFromEditDate;

import io.realm.Realm;

import java.util.Date;

public class LoadUsersFromLastEditDate implements Loader {
    private Realm.Transaction.OnSuccess onSuccess;
    private IAsyncActivity activity;

    public LoadUsersFromLastEditDate(IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess) {
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        RealmController realmController = RealmController.getInstance();
        // The header flag is set before every page request and is cleared only when the final page
        // completes.
        realmController.setGetUsersHeaders(true);
        String eventFilter = realmController.query(new QueryUserEventsFromEditDate(), realm);

        String filter = UserContract.c_DefaultUserTypeFilter;
        filter += "&start=" + Integer.toString(realmController.getStartUsers());
        filter += eventFilter;

        // Worked example: total 250 and start 100 give the message "Loading User Record 100 of
        // 251".
        int count = (realmController.getTotalUsers() + 1);
        int progress = realmController.getStartUsers();
        String message = "Loading User Record " + Integer.toString(progress) + " of " + Integer.toString(count);

        // Measured from the initial user time stored on the controller; integer division
        // truncates, so 2999 ms shows as 2 seconds.
        long diff = new Date().getTime() - realmController.getInitialUserTime().getTime();
        long seconds = diff / 1000;
        String time = "\nSeconds Elapsed  " + Long.toString(seconds);
        message += time;
        // The first page (start 0) shows a plain message instead of the count and elapsed time.
        String dialogMsg = realmController.getStartUsers() == 0 ? "Loading Users...." : message;
        realmController.loadFromService(activity, "{BaseUrl}/data/userlist.ashx?limit=" + Integer.toString(realmController.getLimitUser()) + "&jsonarray=true" + filter, UserContract.class, dialogMsg, () -> {
            // Paging stops once start plus limit reaches the total. For example, with limit 100
            // and total 450, start 300 moves on to 400, and start 400 ends the load.
            if((realmController.getStartUsers() + realmController.getLimitUser()) >= realmController.getTotalUsers()) {
                realmController.setStartUsers(0);
                realmController.setTotalUsers(0);
                realmController.setGetUsersHeaders(false);
                realmController.setInitialUserTime(null);
                realmController.setLastUserEditDateFromHeader(null);
                onSuccess.onSuccess();
            } else {
                realmController.setStartUsers(realmController.getStartUsers() + realmController.getLimitUser());
                // The next page runs as a fresh loader with the same activity and callback, and it
                // reads the advanced offset from the controller.
                realmController.load(new LoadUsersFromLastEditDate(activity, onSuccess), realm);
            }
        }, realm);
    }
}
