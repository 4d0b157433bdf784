/*
 * Maps pin operations onto server calls. Fetching sends a GET and turns each JSON row into a
 * BookingPin, and cancelling goes through AppData.deleteCase. UpdatePins and DeletePins return an
 * error without contacting the server. The HTTP callback drives the Single.create or
 * Completable.create emitter, and failure turns a failed HttpResponseResult into the Exception the
 * subscriber receives.
 */
package com.galvanix.accesscontrol.modules.booking.repositories;

import android.text.TextUtils;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.json.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The member's bookings on the server (Cases/ListJSON). A pin here is known by its case guid,
 * kept in BookingPin.CaseID, which is what Cases/Delete takes.
 */
public class RemoteBookingDataSource implements IBookingDataSource {

    @Override
    public Single<List<BookingPin>> FetchBookingPins(String membershipNumber, List<String> symptoms) {
        // The symptoms are joined with commas into one query parameter, so a list of "A" and "B"
        // becomes symptom=A,B.
        String url = MessageFormat.format("{0}Cases/ListJSON?membershipNumber={1}&symptom={2}",
                AppData.getInstance().getBaseUrl(), membershipNumber, TextUtils.join(",", symptoms));
        // The request is sent only on subscription. The callback ends in one onSuccess or onError,
        // and the try/catch routes JSON errors thrown while reading rows to onError.
        return Single.create(emitter -> HttpClientHelper.GET(url, result -> {
            try {
                // A null array means the request failed or the server answered with something
                // else, such as an object whose Message failure reads.
                if (result.JSONArrayResult == null) {
                    emitter.onError(failure(result));
                    return;
                }
                List<BookingPin> pins = new ArrayList<>();
                for (int i = 0; i < result.JSONArrayResult.length(); i++) {
                    JSONObject row = result.JSONArrayResult.getJSONObject(i);
                    // As the quick-bookings list reads it: the PIN is the 2nd part of CaseID.
                    List<String> parts = StringHelper.split(JSONHelper.getString(row, "CaseID"), "-");
                    // A row whose CaseID is missing or does not split into at least two parts is
                    // skipped rather than failing the list. For example, a CaseID splitting into
                    // "AB" and "1234" gives Pin "1234".
                    if (parts == null || parts.size() < 2) {
                        continue;
                    }
                    BookingPin pin = new BookingPin();
                    pin.Pin = parts.get(1);
                    pin.CaseID = JSONHelper.getString(row, "CaseGuid");
                    pin.Symptom = JSONHelper.getString(row, "Symptom");
                    pin.VisitorName = JSONHelper.getString(row, "Comments");
                    pin.ContactNumber = JSONHelper.getString(row, "Cellphone");
                    pin.BookingDateTime = JSONHelper.getDate(row, "CreationDate");
                    pins.add(pin);
                }
                emitter.onSuccess(pins);
            } catch (Exception e) {
                emitter.onError(e);
            }
        }));
    }

    @Override
    public Completable UpdatePins(List<BookingPin> pins) {
        // The error is delivered on subscription; no request is made.
        return Completable.error(new UnsupportedOperationException("Bookings are made through Cases/CreatePIN"));
    }

    @Override
    public Completable DeletePins() {
        return Completable.error(new UnsupportedOperationException("Bookings are cancelled one at a time"));
    }

    /**
     * Cancels the booking whose case guid is given.
     */
    @Override
    public Completable DeletePin(String caseGuid) {
        return Completable.create(emitter -> AppData.getInstance().deleteCase(caseGuid, result -> {
            // Completes only when the answer is a JSON object with ReturnCode 200. optInt gives 0
            // for an absent field, so a missing code counts as a failure.
            if (result.JSONObjectResult != null && result.JSONObjectResult.optInt("ReturnCode") == 200) {
                emitter.onComplete();
            } else {
                emitter.onError(failure(result));
            }
        }));
    }

    /**
     * A transport error is passed on as it is. Otherwise the server's Message becomes the
     * exception text, and an absent or empty Message falls back to a fixed text.
     */
    private static Exception failure(HttpResponseResult result) {
        if (result.Error instanceof Exception) {
            return (Exception) result.Error;
        }
        String message = result.JSONObjectResult != null ? result.JSONObjectResult.optString("Message") : "";
        return new Exception(StringHelper.isNullOrEmpty(message) ? "No answer from the server" : message);
    }
}
