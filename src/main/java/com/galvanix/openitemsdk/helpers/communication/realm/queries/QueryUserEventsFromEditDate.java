package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Edit-date filter of the user paging loaders: "&fromLastEditDate=..." or "" for a full load.
 * The first page (start 0) takes the newest stored user edit date and holds it in
 * RealmController; later pages reuse the held date, so the pages they ask for do not shift as
 * earlier pages are stored.
 */
public class QueryUserEventsFromEditDate implements Query<String> {

    public QueryUserEventsFromEditDate() {
    }

    @Override
    public String execute(Realm realm) {
        RealmController realmController = RealmController.getInstance();
        Date date;
        if (realmController.getStartUsers() == 0) {
            date = realmController.getLastEditDateUTC(UserContract.class, realm);
            realmController.setLastUserEditDate(date);
        } else {
            date = realmController.getLastUserEditDate();
        }
        if (date == null) {
            return "";
        }
        return "&fromLastEditDate=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }
}
