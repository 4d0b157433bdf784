/*
 * Holds the state of a support request form as LiveData fields that the UI writes through the
 * setters and observes through the Observable getters. It also runs an estate search whose parsed
 * results are pushed to onAutoCompleteEstates observers. filterEstates calls SupportRepository,
 * turns each JSON row into an EstateSupportContract and publishes the list, and isValidForm checks
 * the message, estate and cellphone values. The additional email list is handed out by reference.
 * Every repository subscription is held in one CompositeDisposable that onCleared disposes.
 */
package com.galvanix.accesscontrol.modules.registration.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.modules.registration.repository.SupportRepository;
import com.galvanix.accesscontrol.modules.registration.utils.EstateSupportContract;
import com.galvanix.accesscontrol.utils.PhoneNumberUtil;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportViewModel extends ViewModel {

    /**
     * Request code that EmailTask starts the support email chooser with, so the Activity can pick
     * that result out in onActivityResult.
     */
    public static int REQUEST_CODE_SUPPORT_EMAIL = 2000;
    private static final String TAG = "SupportViewModel";
    private MutableLiveData<String> mMessage;
    private MutableLiveData<String> mSubject;
    private MutableLiveData<String> mCellphone;
    private MutableLiveData<String> mUnitStand;
    private MutableLiveData<String> mEstateComplex;
    private MutableLiveData<Boolean> mIncludeLogs;
    private CompositeDisposable mDisposable;
    /**
     * Latest estate suggestions; each finished search replaces the whole list and never appends to
     * it.
     */
    private MutableLiveData<List<EstateSupportContract>> mFilteredEstates;

    /**
     * Extra recipient addresses; the setters replace the list rather than add to it, and the
     * getter returns this same instance.
     */
    private ArrayList<String> mAdditionalEmails;


    /**
     * Observable side of the estate search: each filterEstates call that completes, whether it
     * succeeds or fails, delivers one list here.
     */
    public LiveData<List<EstateSupportContract>> onAutoCompleteEstates(){
        return mFilteredEstates;
    }

    public SupportViewModel() {
        mMessage = new MutableLiveData<>();
        mSubject = new MutableLiveData<>();
        mCellphone = new MutableLiveData<>();
        mUnitStand = new MutableLiveData<>();
        mEstateComplex = new MutableLiveData<>();
        mIncludeLogs = new MutableLiveData<>();
        mDisposable = new CompositeDisposable();
        mFilteredEstates  = new MutableLiveData<>();
        mAdditionalEmails = new ArrayList<>();
    }

    private void onAutoCompleteEstates(List<EstateSupportContract> list){
        mFilteredEstates.setValue(list);
    }

    public void setMessage(String message) {
        mMessage.setValue(message);
    }

    public void setSubject(String subject) {
        mSubject.setValue(subject);
    }

    public void setCellphone(String cellphone) {
        mCellphone.setValue(cellphone);
    }

    public void setUnitStand(String unitStand) {
        mUnitStand.setValue(unitStand);
    }

    public void setEstateComplex(String estateComplex) {
        mEstateComplex.setValue(estateComplex);
    }

    /**
     * Nothing cancels an earlier search, so when calls overlap each response still posts its own
     * list, and observers see the one that arrives last.
     */
    public void filterEstates(String keyword){
        // Search for Estates matching the keyword
        final List<EstateSupportContract> results = new ArrayList<>();
        mDisposable.add(
                SupportRepository.filterEstate(keyword).subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                    @Override
                    public void onSuccess(HttpResponseResult result) {
                        try
                        {
                            // A null result, or a response without a JSON array, publishes the
                            // empty list.
                            if(result != null && result.JSONArrayResult != null){
                                JSONArray array = result.JSONArrayResult;
                                for (int i=0; i<array.length(); i++){
                                    // A row that lacks any of the five fields, or has a
                                    // non-integer clientID, throws from its getter and is dropped
                                    // on its own; for example, three rows where the second has no
                                    // registrationEmail yield a two-item list.
                                    try {
                                        JSONObject obj = array.getJSONObject(i);
                                        EstateSupportContract estate = new EstateSupportContract(
                                                obj.getInt("clientID"),
                                                obj.getString("clientCode"),
                                                obj.getString("clientConfigKey"),
                                                obj.getString("clientName"),
                                                obj.getString("registrationEmail")
                                        );

                                        results.add(estate);

                                    } catch (Exception ex){
                                        // Skip entries that cannot be parsed.
                                    }
                                }
                            }
                            // Invoke the Callback.
                            onAutoCompleteEstates(results);
                        } catch (Exception ex){
                            // Reached when publishing the list throws; the failure is recorded and
                            // observers get no update.
                            Crashlytics.getInstance().recordException(ex);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed search clears earlier suggestions, as an empty answer does.
                        onAutoCompleteEstates(results);
                    }

                })
        );
    }

    public void setIncludeLogs(Boolean status){
        mIncludeLogs.setValue(status);
    }


    public LiveData<Boolean> getIncludeLogs() {
        return mIncludeLogs;
    }

    public LiveData<String> getEstateComplexObservable() {
        return mEstateComplex;
    }

    public LiveData<String> getUnitStandObservable() {
        return mUnitStand;
    }

    public LiveData<String> getCellphoneObservable() {
        return mCellphone;
    }

    public LiveData<String> getSubjectObservable() {
        return mSubject;
    }

    public LiveData<String> getMessageObservable() {
        return mMessage;
    }

    public String getMessage(){
        return mMessage.getValue();
    }

    public String getSubject(){
        return mSubject.getValue();
    }

    public String getCellphone(){
        return  mCellphone.getValue();
    }

    /**
     * Null and empty both come back as an empty string, unlike getMessage, getSubject and
     * getCellphone, which may return null.
     */
    public String getUnitStand(){
        if(StringHelper.isNullOrEmpty(mUnitStand.getValue())){
            return "";
        }
        return mUnitStand.getValue();
    }

    public String getEstateComplex() {
        if (StringHelper.isNullOrEmpty(mEstateComplex.getValue())) {
            return "";
        }
        return mEstateComplex.getValue();
    }

    @Override
    protected void onCleared() {
        // Call Super
        super.onCleared();

        // Clear Observer Values.
        mMessage = null;
        mSubject = null;

        // Disposing ends every search still in flight, so none can post into this ViewModel after
        // it is cleared.
        if(mDisposable != null && !mDisposable.isDisposed()){
            mDisposable.dispose();
        }
    }

    /**
     * Returns null when the form passes, otherwise one error text. The checks run in a fixed order
     * and each failure overwrites the one before it, so the contact number outranks the estate,
     * which outranks the message: with all three empty, the result is the contact number message.
     */
    public String isValidForm(){
        String message = null;
        if(StringHelper.isNullOrEmpty(mMessage.getValue())){
            message =  "Message is a required field.";
        }

        if(StringHelper.isNullOrEmpty(mEstateComplex.getValue())){
            message =  "Estate/Complex is a Required Field.";
        }

        if(StringHelper.isNullOrEmpty(mCellphone.getValue())){
            message = "Contact Number is a required field.";
        } else {
            // Validate the Cellphone Number
            if(!PhoneNumberUtil.validatePhoneNumber(mCellphone.getValue())){
                message = "Invalid Contact Number.";
            }
        }

        return message;

    }

    /**
     * Replaces any earlier addresses with just this one.
     */
    public void setAdditionalEmail(String email){
        mAdditionalEmails = new ArrayList<>();
        mAdditionalEmails.add(email);
    }

    public void setAdditionalEmail(String[] emails){
        mAdditionalEmails = new ArrayList<>();
        for(String a : emails){
            mAdditionalEmails.add(a);
        }
    }

    /**
     * The live list, not a copy; EmailTask appends the support addresses to whatever list it is
     * given.
     */
    public ArrayList<String> getAdditionalEmails(){
        return mAdditionalEmails;
    }
}
