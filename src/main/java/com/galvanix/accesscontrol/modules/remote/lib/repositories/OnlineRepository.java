/*
 * Builds form posts to the estate server and gives their replies one shape. trigger copies the
 * caller's parameters, adds the access point's barcode and the app version, and passes them to
 * post. post drops every value that is not plain, sends the form, and gives any reply whose
 * ReturnCode is not 200 a ServerMessageException as its Error.
 */
package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ServerMessageException;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form posts to the estate server. Only plain values (text, numbers, booleans) of the parameters
 * are sent.
 */
public class OnlineRepository implements IOnlineRepository {

    /**
     * Paths relative to the API base URL; trigger uses the trigger path, and callers of post pass
     * the others, as CodeRemoteStrategy passes its own path.
     */
    public static final String PATH_TRIGGER = "Contacts/TriggerAccessPoint";
    public static final String PATH_CHECK_IN = "Contacts/VisitorCheckIn";
    public static final String PATH_SIGN_IN = "Contacts/PasswordlessSignIn";

    /**
     * Opens the access point whose Barcode is remoteId; the app's version lets the server ask for an
     * update (ReturnCode 703).
     */
    @Override
    public Single<HttpResponseResult> trigger(String remoteId, Map<String, Object> params) {
        // Copying leaves the caller's map unchanged, and because Barcode and AppVersion are put
        // after the copy they replace any entries of the same name in params.
        Map<String, Object> form = new HashMap<>(params);
        form.put("Barcode", remoteId);
        form.put("AppVersion", AccessControlApplication.getApplicationVersionName());
        return post(PATH_TRIGGER, form);
    }

    public Single<HttpResponseResult> post(String path, Map<String, Object> params) {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            // A null value fails every instanceof test and is dropped, as are nested maps or
            // lists; e.g. {Lat: -26.1, Photo: null} sends only Lat=-26.1.
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                form.put(param.getKey(), String.valueOf(value));
            }
        }
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(path), form)
                .map(result -> {
                    // An empty object lets the checks below and the callers read ReturnCode and
                    // Message without a null test; a missing ReturnCode reads as -1 and so counts
                    // as a refusal.
                    if (result.JSONObjectResult == null) {
                        result.JSONObjectResult = new JSONObject();
                    }
                    int returnCode = result.JSONObjectResult.optInt("ReturnCode", -1);
                    // An existing transport error is kept as it is; only a reply that arrived
                    // without one but with a code other than 200 gets a ServerMessageException,
                    // whose message is empty when none was sent.
                    if (result.Error == null && returnCode != 200) {
                        result.Error = new ServerMessageException(result.JSONObjectResult.optString("Message", ""));
                    }
                    return result;
                });
    }
}
