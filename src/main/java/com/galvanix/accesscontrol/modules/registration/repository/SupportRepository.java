package com.galvanix.accesscontrol.modules.registration.repository;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

/**
 * Server calls of the support form that can be opened before registration, so they go to the
 * registration server (R.string.registration_url), not to an estate's base URL.
 */
public class SupportRepository {

    /**
     * The estates whose name or key contains the keyword, as a JSON array of {clientID,
     * clientCode, clientConfigKey, clientName, registrationEmail}. The result is delivered on the
     * main thread, where SupportViewModel publishes it.
     */
    public static Single<HttpResponseResult> filterEstate(String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Keyword", keyword == null ? "" : keyword.trim());

        String url = AccessControlApplication.getAppContext().getString(R.string.registration_url) + "Clients/FilterEstates";
        return HttpClientHelper.volleyPOSTFormDataWithObservable(url, params)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
