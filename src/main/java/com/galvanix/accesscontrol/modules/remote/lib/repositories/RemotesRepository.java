/*
 * Reports whether any stored access contract has auto-trigger enabled, meaning an
 * AutoTriggerThreshold above -100 that is not 0; the count is read before the Realm instance is
 * closed.
 */
package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.realm.Realm;
import io.realm.RealmResults;

public class RemotesRepository implements IRemotesRepository {

    @Override
    public boolean hasAutoTriggerRemotes(){
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AccessContracts> remotes = realm.where(AccessContracts.class)
                .greaterThan("AutoTriggerThreshold", -100)
                .and()
                .notEqualTo("AutoTriggerThreshold", 0)
                .findAll();

        boolean auto = remotes.size() > 0;
        realm.close();

        return auto;
    }
}
