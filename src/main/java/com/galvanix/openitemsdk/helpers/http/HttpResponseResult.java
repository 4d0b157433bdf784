package com.galvanix.openitemsdk.helpers.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Outcome of one HTTP call. StringResult always holds the raw body when one arrived; the body is
 * also parsed into JSONObjectResult when it starts with "{" or into JSONArrayResult when it starts
 * with "[". Error is null on success.
 */
public class HttpResponseResult {
    public Throwable Error;
    public JSONObject JSONObjectResult;
    public JSONArray JSONArrayResult;
    public String StringResult;

    public HttpResponseResult() {
    }
}
