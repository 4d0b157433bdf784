package com.galvanix.accesscontrol.utils;

import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

/**
 * Outcome of a server call handed to the UI through LiveData: the server's result, an error, or
 * neither (a call that succeeded without a body, such as a delete). A result that carries an
 * Error counts as failed, and getError returns that Error.
 */
public class NetworkResponse {

    private final HttpResponseResult mResult;
    private final Throwable mError;

    /**
     * A success without a body.
     */
    public NetworkResponse() {
        this.mResult = null;
        this.mError = null;
    }

    public NetworkResponse(HttpResponseResult result) {
        this.mResult = result;
        this.mError = result != null ? result.Error : null;
    }

    public NetworkResponse(Throwable error) {
        this.mResult = null;
        this.mError = error;
    }

    public boolean didSucceed() {
        return mError == null;
    }

    /**
     * The server's result. It is null for a success without a body and for a failure that never
     * reached the server.
     */
    public HttpResponseResult getResult() {
        return mResult;
    }

    public Throwable getError() {
        return mError;
    }
}
