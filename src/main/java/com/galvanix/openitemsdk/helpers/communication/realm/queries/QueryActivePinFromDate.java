package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * "&fromLastEditDate=..." from the newest stored pin, so only pins changed since then are
 * fetched; "" when no pin is stored (all active pins are fetched).
 */
public class QueryActivePinFromDate implements Query<String> {

    public QueryActivePinFromDate() {
    }

    @Override
    public String execute(Realm realm) {
        Date date = RealmController.getInstance().getLastEditDateUTC(CaseContract.class, realm);
        if (date == null) {
            return "";
        }
        return "&fromLastEditDate=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }
}
