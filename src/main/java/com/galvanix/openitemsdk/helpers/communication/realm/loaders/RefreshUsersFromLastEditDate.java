/*
 * Refreshes users in the background page by page, sharing the paging state on the RealmController
 * singleton with the activity-driven user loader. Each call requests one page, starting at the
 * stored offset, with the default user-type filter and an event filter from stored data. On
 * success it either advances the offset and loads a fresh instance, or resets the paging state
 * after the last page. No caller callback is invoked at any point.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import android.util.Log;

import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryUserEventsFromEditDate;

import io.realm.Realm;

public class RefreshUsersFromLastEditDate implements Loader {

    private static final String TAG = "RefreshUsers";

    public RefreshUsersFromLastEditDate(){

    }

    @Override
    public void bulkWrite(Realm realm) {

        Log.d(TAG, "Loading data...");

        RealmController realmController = RealmController.getInstance();
        // The header flag is set for each page request and is cleared only when the final page is
        // reached.
        realmController.setGetUsersHeaders(true);
        String eventFilter = realmController.query(new QueryUserEventsFromEditDate(), realm);

        String filter = UserContract.c_DefaultUserTypeFilter;
        filter += "&start="+Integer.toString(realmController.getStartUsers());
        filter += eventFilter;

        realmController.loadFromService("{BaseUrl}/data/userlist.ashx?limit="+Integer.toString(realmController.getLimitUser())+"&jsonarray=true"+filter, UserContract.class, () -> {
            // Worked example: with limit 100 and total 250, requests go out at starts 0, 100 and
            // 200; at 200 the sum reaches 300, which is at least 250, so the state is reset.
            if((realmController.getStartUsers() + realmController.getLimitUser()) >= realmController.getTotalUsers()) {
                realmController.setStartUsers(0);
                realmController.setTotalUsers(0);
                realmController.setGetUsersHeaders(false);
                realmController.setInitialUserTime(null);
                realmController.setLastUserEditDateFromHeader(null);
            }else {
                realmController.setStartUsers(realmController.getStartUsers() + realmController.getLimitUser());
                // A new instance is loaded instead of reusing this one; it picks up the advanced
                // offset from the controller.
                realmController.load(new RefreshUsersFromLastEditDate(), realm);
            }
        }, realm);
    }
}
