package com.galvanix.accesscontrol.repositories;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

import java.util.HashMap;

/**
 * The registration calls (RequestClientContractForContactNumber, EnrollDeviceForOTP,
 * RequestClientContract) post form data to the registration server, R.string.registration_url.
 * The other methods still return null rather than a Single, so callers must handle null before
 * subscribing.
 */
public class UserRepository {

    private static String registrationUrl(String path) {
        return AccessControlApplication.getAppContext().getString(R.string.registration_url) + path;
    }

    /**
     * Asks the server to text a one-time PIN to the number for that estate. Answer: ReturnCode
     * 200 and a Message, or 404 when the estate does not know the number.
     */
    public static Single<HttpResponseResult> EnrollDeviceForOTP(String contactNumber, String clientConfigKey){
        HashMap<String, String> params = new HashMap<>();
        params.put("ContactNumber", contactNumber);
        params.put("ClientConfigKey", clientConfigKey);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(registrationUrl("Contacts/EnrollDeviceForOTP"), params);

    }

    public static Single<HttpResponseResult> RequestAlternateClientsForContactNumber(){
        return null;

    }

    public static Single<HttpResponseResult> RequestClient(String guid, String userNumber){
        return null;

    }

    /**
     * Checks the one-time PIN and registers the device's registration hash. Answer: ReturnCode
     * 200 with MembershipNumber, ContactNumber, ContactName, ClientConfigKey, ClientName and
     * OpenItemServiceBaseUrl; 401 for a wrong PIN; 404 for an unknown number or estate.
     */
    public static Single<HttpResponseResult> RequestClientContract(String contactNumber, String clientConfigKey, String otp, String registrationHash){
        HashMap<String, String> params = new HashMap<>();
        params.put("ContactNumber", contactNumber);
        params.put("ClientConfigKey", clientConfigKey);
        params.put("OTP", otp);
        params.put("RegistrationHash", registrationHash);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(registrationUrl("Contacts/RequestClientContract"), params);

    }

    /**
     * The estates that know the number. Answer: ReturnCode 200 with Clients [{ClientConfigKey,
     * ClientName}], or 404 and a Message.
     */
    public static Single<HttpResponseResult> RequestClientContractForContactNumber(String contactNumber){
        HashMap<String, String> params = new HashMap<>();
        params.put("ContactNumber", contactNumber);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(registrationUrl("Contacts/RequestClientContractForContactNumber"), params);

    }


    public Single<HttpResponseResult> UserSignOut() {
        return null;

    }

    public Single<HttpResponseResult> UserSignOut(String userNumber) {
        return null;

    }
}
