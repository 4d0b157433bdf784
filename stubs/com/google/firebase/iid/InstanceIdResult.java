/*
 * Stand-in for Firebase's InstanceIdResult (firebase-iid): the instance-id service lives on
 * Google's servers, which these machines lack. Holds the token that FirebaseInstanceId handed out.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
