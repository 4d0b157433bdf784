package com.galvanix.openitemsdk.helpers.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.reactivex.Single;

import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP calls of the SDK and the app, run on one Volley queue. Every request carries the device
 * identity headers (MembershipNumber, RegistrationHash, ClientConfigKey); form posts also carry
 * them as form fields when the caller has not set them. Delegates are called on the main thread.
 */
public class HttpClientHelper {
    private static final String TAG = "HttpClientHelper";

    public static final String HEADER_MEMBERSHIP_NUMBER = "MembershipNumber";
    public static final String HEADER_REGISTRATION_HASH = "RegistrationHash";
    public static final String HEADER_CLIENT_CONFIG_KEY = "ClientConfigKey";

    /**
     * Socket timeout of one attempt. Posts are never retried, so a slow server gives a
     * TimeoutError after this long.
     */
    public static final int DEFAULT_TIMEOUT_MS = 30000;

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String UTF8 = "UTF-8";

    private static RequestQueue requestQueue;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClientHelper() {
    }

    /**
     * The single queue, created on first use from the SDK context.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            Context context = OpenItemSDK.getContext();
            if (context == null) {
                throw new IllegalStateException("OpenItemSDK has no context, so no request queue can be made.");
            }
            requestQueue = Volley.newRequestQueue(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return requestQueue;
    }

    /**
     * The identity headers of this device, leaving out empty values.
     */
    public static Map<String, String> getIdentityHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        try {
            OpenItemData data = OpenItemData.getInstance();
            if (data != null) {
                putIfNotEmpty(headers, HEADER_MEMBERSHIP_NUMBER, data.getMemberNumber());
                putIfNotEmpty(headers, HEADER_REGISTRATION_HASH, data.getRegistrationHash());
                putIfNotEmpty(headers, HEADER_CLIENT_CONFIG_KEY, data.getClientConfigKey());
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the device identity", e);
        }
        return headers;
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!StringHelper.isNullOrEmpty(value)) {
            map.put(key, value);
        }
    }

    public static void GET(String url, HttpRequestAsyncTask.HttpResponseDelegate delegate) {
        send(Request.Method.GET, url, null, null, DEFAULT_TIMEOUT_MS, 1, delegate);
    }

    /**
     * Posts the parameters as a JSON object. Values may be JSONObject/JSONArray, maps, lists or
     * plain values.
     */
    public static void POST(String url, Map<String, Object> params, HttpRequestAsyncTask.HttpResponseDelegate delegate) {
        send(Request.Method.POST, url, jsonBody(params), CONTENT_TYPE_JSON, DEFAULT_TIMEOUT_MS, 0, delegate);
    }

    /**
     * Same as POST: the parameters go as a JSON body.
     */
    public static void volleyPOST(String url, HashMap<String, Object> params, HttpRequestAsyncTask.HttpResponseDelegate delegate) {
        POST(url, params, delegate);
    }

    public static void volleyPOSTFormData(String url, Map<String, String> params, HttpRequestAsyncTask.HttpResponseDelegate delegate) {
        volleyPOSTFormData(url, params, DEFAULT_TIMEOUT_MS, delegate);
    }

    public static void volleyPOSTFormData(String url, Map<String, String> params, int timeoutMs, HttpRequestAsyncTask.HttpResponseDelegate delegate) {
        send(Request.Method.POST, url, formBody(params), CONTENT_TYPE_FORM, timeoutMs, 0, delegate);
    }

    /**
     * Form post as a Single. A reply arrives as onSuccess, its Error set only when the body could
     * not be parsed. Transport and HTTP failures arrive as onError with Volley's own error
     * (TimeoutError, NoConnectionError, ServerError...), so observers can read networkResponse.
     */
    public static Single<HttpResponseResult> volleyPOSTFormDataWithObservable(String url, Map<String, String> params) {
        return Single.create(emitter -> {
            ResultRequest request = new ResultRequest(Request.Method.POST, url, formBody(params), CONTENT_TYPE_FORM,
                    body -> {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(resultFromBody(body));
                        }
                    },
                    error -> emitter.tryOnError(error));
            request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            emitter.setCancellable(request::cancel);
            getRequestQueue().add(request);
        });
    }

    private static void send(int method, String url, byte[] body, String contentType, int timeoutMs, int retries,
                             HttpRequestAsyncTask.HttpResponseDelegate delegate) {
        try {
            ResultRequest request = new ResultRequest(method, url, body, contentType,
                    response -> deliver(delegate, resultFromBody(response)),
                    error -> deliver(delegate, resultFromError(url, error)));
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequestQueue().add(request);
        } catch (Exception e) {
            // A malformed URL or a missing context: the caller still gets one result.
            Log.e(TAG, "Request not sent: " + url, e);
            HttpResponseResult result = new HttpResponseResult();
            result.Error = e;
            mainHandler.post(() -> deliver(delegate, result));
        }
    }

    private static void deliver(HttpRequestAsyncTask.HttpResponseDelegate delegate, HttpResponseResult result) {
        if (delegate != null) {
            delegate.onPostExecute(result);
        }
    }

    private static byte[] jsonBody(Map<String, Object> params) {
        JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
        return json.toString().getBytes(Charset.forName(UTF8));
    }

    /**
     * URL-encoded form body. The identity values are added under their header names unless the
     * caller's map already holds that name (ignoring case). Null values are sent empty.
     */
    private static byte[] formBody(Map<String, String> params) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (params != null) {
            fields.putAll(params);
        }
        for (Map.Entry<String, String> identity : getIdentityHeaders().entrySet()) {
            if (!containsKeyIgnoreCase(fields, identity.getKey())) {
                fields.put(identity.getKey(), identity.getValue());
            }
        }

        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getKey() == null) {
                    continue;
                }
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(field.getKey(), UTF8));
                encoded.append('=');
                encoded.append(URLEncoder.encode(field.getValue() == null ? "" : String.valueOf(field.getValue()), UTF8));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return encoded.toString().getBytes(Charset.forName(UTF8));
    }

    private static boolean containsKeyIgnoreCase(Map<String, ?> map, String key) {
        for (String existing : map.keySet()) {
            if (existing != null && existing.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the raw body and parses it as JSON when it looks like an object or an array. A body
     * that looks like JSON but does not parse gives the JSONException as Error.
     */
    static HttpResponseResult resultFromBody(String body) {
        HttpResponseResult result = new HttpResponseResult();
        result.StringResult = body;
        String trimmed = body == null ? "" : body.trim();
        try {
            if (trimmed.startsWith("{")) {
                result.JSONObjectResult = new JSONObject(trimmed);
            } else if (trimmed.startsWith("[")) {
                result.JSONArrayResult = new JSONArray(trimmed);
            }
        } catch (JSONException e) {
            result.Error = e;
        }
        return result;
    }

    /**
     * The body of an error reply is kept as on success. Error is the VolleyError, except when no
     * connection could be made: an unknown host gives its UnknownHostException, any other
     * connection failure an HttpHostConnectException, which callers show as "offline".
     */
    static HttpResponseResult resultFromError(String url, VolleyError error) {
        HttpResponseResult result;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            result = resultFromBody(decode(error.networkResponse));
        } else {
            result = new HttpResponseResult();
        }
        result.Error = translateError(url, error);
        return result;
    }

    private static Throwable translateError(String url, VolleyError error) {
        if (error instanceof TimeoutError || error.networkResponse != null) {
            return error;
        }
        Throwable cause = error.getCause();
        if (error instanceof NoConnectionError || cause instanceof IOException) {
            if (cause instanceof UnknownHostException || cause instanceof HttpHostConnectException) {
                return cause;
            }
            IOException ioCause = cause instanceof IOException ? (IOException) cause : new ConnectException(error.getMessage());
            return new HttpHostConnectException(ioCause, toHttpHost(url));
        }
        return error;
    }

    private static HttpHost toHttpHost(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getHost() != null) {
                return new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            }
        } catch (Exception ignored) {
            // falls through to the plain host below
        }
        return new HttpHost(url == null ? "" : url);
    }

    private static String decode(NetworkResponse response) {
        String charset = HttpHeaderParser.parseCharset(response.headers, UTF8);
        try {
            return new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(response.data, Charset.forName(UTF8));
        }
    }

    /**
     * A request whose response is the body text, with an optional ready-made body and the
     * identity headers.
     */
    private static class ResultRequest extends Request<String> {
        private final Response.Listener<String> listener;
        private final byte[] body;
        private final String contentType;

        ResultRequest(int method, String url, byte[] body, String contentType,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.body = body;
            this.contentType = contentType;
            this.listener = listener;
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>(super.getHeaders());
            headers.putAll(getIdentityHeaders());
            headers.put("Accept", "application/json, text/plain, */*");
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return contentType != null ? contentType : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body != null ? body : super.getBody();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(decode(response), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}
