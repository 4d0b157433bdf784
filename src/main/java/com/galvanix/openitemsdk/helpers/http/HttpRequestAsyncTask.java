package com.galvanix.openitemsdk.helpers.http;

/**
 * Holds the callback type of the HTTP helpers. HttpClientHelper runs the requests and calls the
 * delegate on the main thread.
 */
public class HttpRequestAsyncTask {

    /**
     * Called once per request with its result, on the main thread.
     */
    public interface HttpResponseDelegate {
        void onPostExecute(HttpResponseResult result);
    }
}
