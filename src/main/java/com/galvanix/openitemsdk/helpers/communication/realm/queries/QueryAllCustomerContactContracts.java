package com.galvanix.openitemsdk.helpers.communication.realm.queries;

import com.galvanix.openitemsdk.helpers.communication.CustomerContactContract;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Every stored customer contact, as copies that stay readable after the Realm is closed.
 */
public class QueryAllCustomerContactContracts implements Query<ArrayList<CustomerContactContract>> {

    public QueryAllCustomerContactContracts() {
    }

    @Override
    public ArrayList<CustomerContactContract> execute(Realm realm) {
        return new ArrayList<>(realm.copyFromRealm(realm.where(CustomerContactContract.class).findAll()));
    }
}
