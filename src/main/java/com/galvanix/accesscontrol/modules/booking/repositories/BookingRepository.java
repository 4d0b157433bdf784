/*
 * Passes PIN fetch, update and delete calls to whatever data source the caller supplies, logging
 * some of them on the way. It also builds and posts PIN booking requests straight to the server's
 * Cases/CreatePIN endpoint as form data. The shorter requestBooking overloads fill in defaults and
 * then call the full one. The data-source methods and the HTTP path share no state.
 */
package com.galvanix.accesscontrol.modules.booking.repositories;

import android.util.Log;

import androidx.annotation.NonNull;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingRepository implements IBookingRepository {

    private static final String TAG = BookingRepository.class.getSimpleName();

    /**
     * The symptom list is joined for the log before the data source is called, so a null list
     * throws before any fetch starts.
     */
    @Override
    public Single<List<BookingPin>> FetchBookingPins(IBookingDataSource dataSource, String membershipNumber, List<String> symptoms) {
        Log.d(TAG, "[Fetch Pins]: Symptom List: " + _symptomsAsString(symptoms));
        return dataSource.FetchBookingPins(membershipNumber, symptoms);
    }

    /**
     * Joins with commas and no spaces, putting the separator before every item except the first,
     * e.g. ["pre-book-Golf","App-Auth"] gives "pre-book-Golf,App-Auth". An empty list gives "".
     */
    private String _symptomsAsString(List<String> symptoms) {
        StringBuilder symptomsBuilder = new StringBuilder();
        String comma = "";
        for (String symptom : symptoms) {
            symptomsBuilder.append(comma);
            symptomsBuilder.append(symptom);
            comma = ",";
        }
        return symptomsBuilder.toString();
    }

    @Override
    public Completable UpdatePins(IBookingDataSource dataSource, List<BookingPin> pins) {
        // Calling size() here means a null list fails before the data source is reached.
        Log.d(TAG, "[Update Pins]: " + pins.size());
        return dataSource.UpdatePins(pins);
    }

    @Override
    public Completable DeletePins(IBookingDataSource dataSource) {
        Log.d(TAG, "[Delete Pins]");
        return dataSource.DeletePins();
    }

    @Override
    public Completable DeletePin(IBookingDataSource dataSource, String pin) {
        return dataSource.DeletePin(pin);
    }

    /**
     * Builds a new mutable list of the nine symptom names on every call, so callers can change
     * their copy freely.
     */
    public static List<String> BookingSymptoms(){
        List<String> symptoms = new ArrayList<String>();

        symptoms.add("pre-book-Visitors");
        symptoms.add("pre-book-Contractors");
        symptoms.add("pre-book-Pedestrians");
        symptoms.add("pre-book-Vehicles");
        symptoms.add("pre-book-CollectionsDeliveries");
        symptoms.add("pre-book-Golf");
        symptoms.add("pre-book-permanent");
        symptoms.add("pre-book-permanent-personidentifier");
        symptoms.add("App-Auth");

        return symptoms;
    }

    /**
     * Sends a form POST whose fields are all strings. The cell number is normalized and both dates
     * are put in case format first. The result is the Single returned by the HTTP helper.
     */
    public Single<HttpResponseResult> requestBooking(@NonNull final String symptom,
                                                     @NonNull final String membershipNumber,
                                                     @NonNull final String cellNumber,
                                                     @NonNull final String reason,
                                                     @NonNull final Date startDate,
                                                     @NonNull final Date endDate,
                                                     final boolean isRecurring){
        final String url = APIHelper.getBaseUrlWithPathString("Cases/CreatePIN");

        String cell = StringHelper.fixMobileNumber(cellNumber);

        String startDateString = DateHelper.getCaseFormattedDate(startDate);
        String endDateString = DateHelper.getCaseFormattedDate(endDate);

        Map<String, String> params = new HashMap<>();
        params.put("membershipNumber", membershipNumber);
        params.put("cellphone", cell);
        // The caller passes the symptom without its prefix, so "Golf" is sent as "pre-book-Golf".
        params.put("symptom", "pre-book-" + symptom);
        params.put("comments", reason);
        params.put("abid", "");
        // Concatenating the boolean sends the text "true" or "false".
        params.put("permanent", ""+ isRecurring);
        params.put("Date", startDateString);
        params.put("EndDate", endDateString);

        // CustomerID is added only when the app has a non-empty customer ID; otherwise the field
        // is left out entirely.
        if (!StringHelper.isNullOrEmpty(AppData.getInstance().getCustomerIDOnly())){
            params.put("CustomerID", AppData.getInstance().getCustomerIDOnly());
        }

        return HttpClientHelper.volleyPOSTFormDataWithObservable(url, params);
    }
    /**
     * With no end date, the start date is used for both ends.
     */
    public Single<HttpResponseResult> requestBooking(@NonNull final String symptom,
                                                     @NonNull final String membershipNumber,
                                                     @NonNull final String cellNumber,
                                                     @NonNull final String reason,
                                                     @NonNull final Date startDate,
                                                     final boolean isRecurring){

        return requestBooking(symptom, membershipNumber, cellNumber, reason, startDate, startDate, isRecurring);
    }

    /**
     * Books a single day that does not recur, using the start date as the end date.
     */
    public Single<HttpResponseResult> requestBooking(@NonNull final String symptom,
                                                     @NonNull final String membershipNumber,
                                                     @NonNull final String cellNumber,
                                                     @NonNull final String reason,
                                                     @NonNull final Date startDate){

        return requestBooking(symptom, membershipNumber, cellNumber, reason, startDate, startDate, false);
    }

    /**
     * Books a date range that does not recur.
     */
    public Single<HttpResponseResult> requestBooking(@NonNull final String symptom,
                                                     @NonNull final String membershipNumber,
                                                     @NonNull final String cellNumber,
                                                     @NonNull final String reason,
                                                     @NonNull final Date startDate,
                                                     @NonNull final Date endDate){

        return requestBooking(symptom, membershipNumber, cellNumber, reason, startDate, endDate, false);
    }

}
