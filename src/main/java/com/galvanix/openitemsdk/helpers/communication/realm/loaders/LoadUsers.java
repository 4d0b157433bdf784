/*
 * Loads the user list from the service in a single request. The request is always restricted by
 * the default user-type filter and can be extended by the caller's filter.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.loaders;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

public class LoadUsers implements Loader{

    private IAsyncActivity activity;
    private String filter;
    private Realm.Transaction.OnSuccess onSuccess;

    public LoadUsers(IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess){
        this.activity = activity;
        this.filter = filter;
        this.onSuccess = onSuccess;
    }

    @Override
    public void bulkWrite(Realm realm) {
        RealmController realmController = RealmController.getInstance();

        String url = "{BaseUrl}/data/UserList.ashx?limit={Limit}";
        url+="%s&jsonarray=true";
        // The %s placeholder receives UserContract.c_DefaultUserTypeFilter, which places the type
        // filter between the limit parameter and jsonarray=true.
        url = String.format(url, UserContract.c_DefaultUserTypeFilter);
        // A null or empty filter adds nothing; any other filter is appended after jsonarray=true
        // as given.
        if(!StringHelper.isNullOrEmpty(filter)){
            url = url + filter;
        }
        realmController.loadFromService(activity, url, UserContract.class, "Loading user database....", onSuccess, realm);
    }
}
