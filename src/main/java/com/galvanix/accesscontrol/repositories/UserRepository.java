package com.galvanix.accesscontrol.repositories;

import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

/**
 * Every method here returns null rather than a Single, so callers must handle null before
 * subscribing.
 */
public class UserRepository {

    public static Single<HttpResponseResult> EnrollDeviceForOTP(){
        return null;

    }

    public static Single<HttpResponseResult> RequestAlternateClientsForContactNumber(){
        return null;

    }

    public static Single<HttpResponseResult> RequestClient(String guid, String userNumber){
        return null;

    }

    public static Single<HttpResponseResult> RequestClientContract(){
        return null;

    }

    public static Single<HttpResponseResult> RequestClientContractForContactNumber(){
        return null;

    }


    public Single<HttpResponseResult> UserSignOut() {
        return null;

    }

    public Single<HttpResponseResult> UserSignOut(String userNumber) {
        return null;

    }
}
