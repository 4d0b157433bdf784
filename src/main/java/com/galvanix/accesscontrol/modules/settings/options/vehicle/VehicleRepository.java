/*
 * Builds the two vehicle POST requests against the API base URL and returns them as Singles for
 * callers to subscribe to. AddContactVehicle sends the scanned barcode and the base64 photo as
 * form fields, while FetchContactVehicle posts an empty form.
 */
package com.galvanix.accesscontrol.modules.settings.options.vehicle;

import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

import java.util.HashMap;

public class VehicleRepository {

    private static final String TAG = "VehicleRepository";

    public static Single<HttpResponseResult> AddContactVehicle(String barcode, String imageBase64) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Barcode", barcode);
        // "Barcode" and "PhotoData" are the form field names the request carries.
        postData.put("PhotoData", imageBase64);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("Contacts/AddVehicle"), postData);
    }

    public static Single<HttpResponseResult> FetchContactVehicle() {
        HashMap<String, String> postData = new HashMap<>();

        // The form is empty, so the request carries no vehicle or contact fields of its own.
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("/Contacts/GetContactByDeviceToken"), postData);

    }
}
