package com.galvanix.accesscontrol.modules.inbox.api;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Server calls for single inbox messages, as Singles that deliver on the main thread, where the
 * inbox's Realm and LiveData live. The list calls (fetch, receipts, bulk read and delete) stay in
 * InboxFragment.
 */
public class MessageAPI {

    private static final String PATH_MESSAGE = "Contacts/Message";
    private static final String FORMAT_DELETE = "{0}Contacts/DeleteMessages?";
    private static final String FORMAT_READ = "{0}Contacts/ReadMessages/";

    /**
     * Fetches one message by its guid. A successful result holds the message in JSONObjectResult.
     */
    public static Single<HttpResponseResult> fetchMessage(String messageGuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ContactMessageGuid", messageGuid);
        params.put("ContactNumber", memberNumber());

        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(PATH_MESSAGE), params)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes one message, or several given as "a,b,c", for this member. The Single succeeds only
     * when the server answers ReturnCode 200; any other answer, a missing ReturnCode or a failed
     * request end in onError, so callers remove messages locally only once the server has.
     */
    public static Single<HttpResponseResult> deleteMessage(String messageGuids) {
        String url = APIHelper.appendDefaultParameters(MessageFormat.format(FORMAT_DELETE, AppData.getInstance().getBaseUrl()));

        HashMap<String, String> params = new HashMap<>();
        params.put("ContactMessageGuids", messageGuids);
        params.put("ContactNumber", memberNumber());

        return HttpClientHelper.volleyPOSTFormDataWithObservable(url, params)
                .flatMap(MessageAPI::requireReturnCode200)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reports one message as read. The Single fails when the request does.
     */
    public static Single<HttpResponseResult> markAsRead(String messageGuid) {
        String url = MessageFormat.format(FORMAT_READ, AppData.getInstance().getBaseUrl());

        HashMap<String, String> params = new HashMap<>();
        params.put("ids", messageGuid);

        return HttpClientHelper.volleyPOSTFormDataWithObservable(url, params)
                .flatMap(result -> result.Error != null
                        ? Single.<HttpResponseResult>error(result.Error)
                        : Single.just(result))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Single<HttpResponseResult> requireReturnCode200(HttpResponseResult result) {
        if (result.Error != null)
            return Single.error(result.Error);

        JSONObject json = result.JSONObjectResult;
        int returnCode = json != null ? json.optInt("ReturnCode", -1) : -1;
        if (returnCode != 200)
            return Single.error(new Exception("DeleteMessages answered ReturnCode " + returnCode));

        return Single.just(result);
    }

    private static String memberNumber() {
        String number = AppData.getInstance().getMemberNumber();
        return StringHelper.isNullOrEmpty(number) ? "" : number;
    }
}
