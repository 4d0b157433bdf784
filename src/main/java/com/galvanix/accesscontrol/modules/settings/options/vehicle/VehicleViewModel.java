/*
 * Runs the vehicle screen's asynchronous work and exposes each outcome as a one-shot event in
 * LiveData. fetchVehicleRequest subscribes to the repository fetch and parses the "Vehicles" array
 * into RegisteredVehicle objects. On a network error it falls back to the copy held in AppData,
 * and each outcome becomes a pair of Throwable and list. addVehicleRequest checks the scanned
 * license before posting it and reports a pair of license and result. All subscriptions share one
 * CompositeDisposable, which onCleared disposes.
 */
package com.galvanix.accesscontrol.modules.settings.options.vehicle;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleViewModel extends ViewModel {

    private static final String TAG = "VehicleViewModel";
    /**
     * Collects every request subscription so onCleared can cancel any still running; it is set to
     * null after disposal.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * first is the license on failure and second the HTTP result when the post completes; in every
     * path of addVehicleRequest exactly one of them is non-null.
     */
    private MutableLiveData<Event<Pair<String, HttpResponseResult>>> onAddVehicleRequest = new MutableLiveData<>();
    /**
     * first is the error and second the vehicles; both are set when the cached list is used after
     * a network error.
     */
    private MutableLiveData<Event<Pair<Throwable, List<RegisteredVehicle>>>> onFetchVehicleRequest = new MutableLiveData<>();
    private MutableLiveData<Event<Integer>> onSelectVehicle;

    public void fetchVehicleRequest() {
        mDisposable.add(VehicleRepository.FetchContactVehicle()
                .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                    @Override
                    public void onSuccess(HttpResponseResult result) {
                        // A null result, a result carrying Error, a missing JSON body or a parse
                        // failure each emit an error with no list; only a clean parse emits a null
                        // error with the list.
                        if(result != null) {
                            if (result.Error == null) {
                                Log.d(TAG, String.valueOf(result.JSONObjectResult));

                                if(result.JSONObjectResult != null) {
                                    try {

                                        // getJSONArray throws JSONException when the key is
                                        // missing or is not an array, which lands in the catch
                                        // below.
                                        JSONArray vehicles = result.JSONObjectResult.getJSONArray("Vehicles");

                                        List<RegisteredVehicle> registeredVehicles = new ArrayList<>();
                                        if (vehicles != null) {
                                            for (int i = 0; i < vehicles.length(); i++) {
                                                // A non-object element throws and fails the whole
                                                // fetch, while an object with missing keys is still
                                                // added with empty fields.
                                                registeredVehicles.add(new RegisteredVehicle(vehicles.getJSONObject(i)));
                                            }
                                        }

                                        // Example: a body whose "Vehicles" array holds two objects
                                        // yields a two-item list and a null error.
                                        onFetchVehicleRequest(null, registeredVehicles);
                                    } catch (JSONException e) {
                                       onFetchVehicleRequest(e, null);
                                    }
                                } else {
                                    onFetchVehicleRequest(new Exception("Result Response NullPointer Exception"), null);
                                }
                            } else {
                                onFetchVehicleRequest(result.Error, null);
                            }
                        } else {
                            onFetchVehicleRequest(new Exception("Result NullPointer Exception"), null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The original error is recorded and also emitted with any cached
                        // vehicles, so the fragment shows the error and still lists the cache.
                        Crashlytics.getInstance().recordException(e);
                        try {

                            // Any failure while reading the cache, including a null stored result,
                            // is caught below and emits the error with no list.
                            JSONObject localAppData = AppData.getInstance().getContactByDeviceTokenResult();
                            JSONArray vehicles = localAppData.getJSONArray("Vehicles");

                            List<RegisteredVehicle> registeredVehicles = new ArrayList<>();
                            if (vehicles != null) {
                                for (int i = 0; i < vehicles.length(); i++) {
                                    registeredVehicles.add(new RegisteredVehicle(vehicles.getJSONObject(i)));
                                }
                            }

                            onFetchVehicleRequest(e, registeredVehicles);
                        } catch (Exception parseException) {
                           onFetchVehicleRequest(e, null);
                        }
                    }
                }));
    }

    private void onFetchVehicleRequest(Throwable throwable, List<RegisteredVehicle> registeredVehicles){
        // Each outcome is wrapped in a new Event, so each carries its own handled state for the
        // observers.
        onFetchVehicleRequest.setValue(new Event<>(new Pair<>(throwable, registeredVehicles)));
    }

    public void addVehicleRequest(String license, String data) {

        // Three checks before posting: the string is longer than 80 characters, starts with "%",
        // and splits as a license. Failing any of them emits the license as a failure.
        if(license.length() > 80){
            if(license.startsWith("%")) {
                if(StringHelper.SplitLicenseString(license) != null) {
                    // Example: an 85-character string that starts with "%" and that
                    // SplitLicenseString accepts is posted, while a 60-character string is
                    // reported as a failure without any request.
                    mDisposable.add(VehicleRepository.AddContactVehicle(license, data)
                            .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                                @Override
                                public void onSuccess(HttpResponseResult result) {
                                    if(result != null) {
                                        // Both branches emit the result with no license, and only
                                        // the log line differs; the fragment treats any non-null
                                        // result as a completed post.
                                        if (result.Error == null) {
                                            Log.d(TAG, "On Success");
                                            onAddVehicleRequest(null, result);
                                        } else {
                                            Log.d(TAG, result.Error.toString());
                                            onAddVehicleRequest(null, result);
                                        }
                                    } else {
                                        // A null result and a request error are reported the same
                                        // way as a failed check, with the license as first.
                                        onAddVehicleRequest(license, null);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    onAddVehicleRequest(license, null);
                                }
                            }));
                } else {
                    onAddVehicleRequest(license, null);
                }
            } else {
                onAddVehicleRequest(license, null);
            }
        } else {
            onAddVehicleRequest(license, null);
        }
    }

    public LiveData<Event<Pair<String, HttpResponseResult>>> onAddVehicleRequest() {
        return onAddVehicleRequest;
    }

    /**
     * Public, so code outside this class can also push an add outcome into the same stream.
     */
    public void onAddVehicleRequest(String license, HttpResponseResult result) {
        onAddVehicleRequest.setValue(new Event<>(new Pair<>(license, result)));
    }

    public LiveData<Event<Pair<Throwable, List<RegisteredVehicle>>>> onFetchVehicleRequest() {
        return onFetchVehicleRequest;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing cancels pending requests, so their callbacks no longer post to LiveData after
        // the view model is cleared.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

}
