/*
 * Backs the regular-visitors screen: it queries visitors from a Realm database opened when the
 * view model is created, pulls regulars from the server and writes them back to that database,
 * deletes visitors, and modifies visitor schedules. Each server call is a Single added to one
 * CompositeDisposable. Its reply is turned into one-shot events on LiveData streams for refresh
 * completion, exceptions, server error replies, notifications and selection counts. A successful
 * delete or schedule change ends by calling pullRegulars, so the local store is synced from the
 * server again. onCleared disposes pending calls and then closes the Realm, in that order.
 */
package com.galvanix.accesscontrol.modules.visitors.model;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.channels.regulars.adapters.VisitorArrayItem;
import com.galvanix.accesscontrol.modules.booking.channels.regulars.lib.VisitorSchedule;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.models.RegularVisitorContract;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Every result reaches the UI through Event-wrapped LiveData posted with setValue.
 * LiveData.setValue must be called on the main thread, so each observer callback here relies on
 * the repository's Single delivering its reply on that thread.
 */
public class VisitorsViewModel extends AndroidViewModel {
    private static final String TAG = VisitorsViewModel.class.getSimpleName();

    //Data
    private String mSearch = "";
    /**
     * Shared by searches, the sync writes in pullRegulars and the local delete in onDelete.
     * RealmResults posted through onSearch are live views bound to this instance, so they stop
     * being usable once onCleared closes it.
     */
    private Realm mRealm = Realm.getDefaultInstance();

    //LiveData Subscriptions
    private MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    /**
     * Receives the whole HttpResponseResult, and only when the server answers pullRegulars with
     * return code 702. Every other failure goes to mOnException.
     */
    private MutableLiveData<Event<HttpResponseResult>> mOnError = new MutableLiveData<>();
    /**
     * Signals the end of a refresh. The Event carries the error, or null when the refresh ended
     * without one; see onRefresh(Throwable).
     */
    private MutableLiveData<Event<Throwable>> mOnRefresh = new MutableLiveData<>();
    /**
     * Holds every pending server call, so onCleared can drop all of them at once.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    //Events
    private MutableLiveData<Event<Integer>> mOnSelect = new MutableLiveData<>();
    private MutableLiveData<Event<VisitorNotification>> mOnNotify = new MutableLiveData<>();
    private MutableLiveData<Event<Throwable>> mOnModifySchedule = new MutableLiveData<>();

    /**
     * Carries the live query results produced by onSearch(String).
     */
    private MutableLiveData<Event<RealmResults<RegularVisitorContract>>> mOnSearch = new MutableLiveData<>();



    public VisitorsViewModel(Application application){
        super(application);
    }

    /**
     * Stream that onSearch(String) posts query results to.
     */
    public LiveData<Event<RealmResults<RegularVisitorContract>>> onSearch(){
        return mOnSearch;
    }

    /**
     * Posts new results at once, on every call, including repeated calls with the same text.
     */
    public void onSearch(String search){
        mSearch = search;
        RealmResults<RegularVisitorContract> visitorsList = null;
        // A null or empty query is handed to the repository as null rather than as an empty
        // string.
        if (StringHelper.isNullOrEmpty(search)){
            visitorsList =  VisitorsRepository.QueryVisitors(mRealm, null);
        } else {
            visitorsList =  VisitorsRepository.QueryVisitors(mRealm, search);
        }
        mOnSearch.setValue(new Event<>(visitorsList));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Replies still pending are dropped, so none reaches the Realm closed below.
        mDisposable.clear();
        // Closing happens only once: the reference is cleared after closing, and an instance that
        // is already closed is left as it is.
        if (mRealm != null) {
            if (!(mRealm.isClosed())) {
                mRealm.close();
                mRealm = null;
            }
        }
    }

    /**
     * Pull regulars from the API and sync them with the local datastore
     */
    public void pullRegulars(){
        // The parse, the write and every event run inside onSuccess, so a reply that arrives after
        // onCleared has been disposed and never touches the closed Realm.
        mDisposable.add(
            VisitorsRepository.RequestRegulars()
            .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                @Override
                public void onSuccess(final HttpResponseResult result) {
                    List<VisitorArrayItem> dataList = null;
                    try {
                        // On a transport error, the refresh end is posted with no error, and the
                        // error itself goes out as an exception event.
                        if (result.Error != null) {
                            onRefresh(null);
                            mOnException.setValue(new Event<>(result.Error));
                            return;
                        }
                        // An array reply is the visitor list, and any other reply is read as a
                        // status object. Each array element becomes one VisitorArrayItem.
                        if (result.JSONArrayResult != null) {
                            dataList = new ArrayList<>();
                            for (int i = 0; i < result.JSONArrayResult.length(); i++) {
                                // This catch wraps one element only: an element that is not a
                                // JSONObject, or that fails while its fields are read, is logged
                                // and skipped, and the rest of the list is still stored.
                                try {
                                    JSONObject object = (JSONObject) result.JSONArrayResult.get(i);
                                    VisitorArrayItem item = new VisitorArrayItem();
                                    item.VisitorGuid = JSONHelper.getString(object, "VisitorGuid");
                                    item.VisitorName = JSONHelper.getString(object, "VisitorName");
                                    item.PersonIdentifier = JSONHelper.getString(object, "PersonIdentifier");
                                    item.ContactNumber = JSONHelper.getString(object, "ContactNumber");
                                    item.Status = JSONHelper.getString(object, "StatusMessage");

                                    // The photo fields are read only when their keys are present;
                                    // otherwise the item keeps whatever default VisitorArrayItem
                                    // gives them.
                                    if (object.has("FacialTemplatePhotoGuid"))
                                        item.FacialTemplatePhotoGuid = JSONHelper.getString(object, "FacialTemplatePhotoGuid");

                                    if (object.has("NPRFacialTemplatePhotoGuid"))
                                        item.NPRFacialTemplatePhotoGuid = JSONHelper.getString(object, "NPRFacialTemplatePhotoGuid");

                                    if (object.has("NPRPhotoGuid"))
                                        item.NPRPhotoGuid = JSONHelper.getString(object, "NPRPhotoGuid");

                                    // Schedule failures have their own catch. If a required
                                    // boolean such as Repeat is missing, or Schedule is not an
                                    // object, the error is logged and the visitor is still added,
                                    // but without a schedule.
                                    try {
                                        // isNull is true both for a missing key and for an
                                        // explicit JSON null, so either case leaves the item with
                                        // no schedule.
                                        JSONObject schedule = object.isNull("Schedule") ? null : object.getJSONObject("Schedule");
                                        if (schedule != null) {
                                            VisitorSchedule visitorSchedule = new VisitorSchedule();
                                            visitorSchedule.VisitorScheduleGuid = JSONHelper.getString(schedule, "VisitorScheduleGuid");
                                            visitorSchedule.VisitorName = JSONHelper.getString(schedule, "VisitorName");
                                            visitorSchedule.StartDate = JSONHelper.getDate(schedule, "StartDate");
                                            visitorSchedule.EndDate = JSONHelper.getDate(schedule, "EndDate");
                                            visitorSchedule.Repeat = schedule.getBoolean("Repeat");
                                            visitorSchedule.AfterHours = schedule.getBoolean("AfterHours");
                                            visitorSchedule.Monday = schedule.getBoolean("Monday");
                                            visitorSchedule.Tuesday = schedule.getBoolean("Tuesday");
                                            visitorSchedule.Wednesday = schedule.getBoolean("Wednesday");
                                            visitorSchedule.Thursday = schedule.getBoolean("Thursday");
                                            visitorSchedule.Friday = schedule.getBoolean("Friday");
                                            visitorSchedule.Saturday = schedule.getBoolean("Saturday");
                                            visitorSchedule.Sunday = schedule.getBoolean("Sunday");
                                            visitorSchedule.Comments = JSONHelper.getString(schedule, "Comments");
                                            // The comma-separated text is split into a growable
                                            // list. For example "Meeting,Delivery" gives
                                            // ["Meeting", "Delivery"], and a missing or empty
                                            // field gives an empty list.
                                            visitorSchedule.Purposes = new ArrayList<String>(Arrays.asList(TextUtils.split(schedule.optString("PurposeOfVisit", ""), ",")));
                                            visitorSchedule.Amenities = new ArrayList<String>(Arrays.asList(TextUtils.split(schedule.optString("Amenities", ""), ",")));
                                            visitorSchedule.PIN = JSONHelper.getString(schedule, "PIN");
                                            visitorSchedule.VehicleRegNo = JSONHelper.getString(schedule, "VehicleRegNo");
                                            visitorSchedule.VehicleMake = JSONHelper.getString(schedule, "VehicleMake");
                                            visitorSchedule.Approved = JSONHelper.getNullableBoolean(schedule, "Approved");
                                            // Each weekday time code falls back to the literal
                                            // "Disabled" when the key is absent or null, so these
                                            // fields are never null after parsing.
                                            if (JSONHelper.hasStringNotNull(schedule, "Monday_TimeCode"))
                                                visitorSchedule.MondayTimeCode = JSONHelper.getString(schedule, "Monday_TimeCode");
                                            else visitorSchedule.MondayTimeCode = "Disabled";
                                            if (JSONHelper.hasStringNotNull(schedule, "Tuesday_TimeCode"))
                                                visitorSchedule.TuesdayTimeCode = JSONHelper.getString(schedule, "Tuesday_TimeCode");
                                            else visitorSchedule.TuesdayTimeCode = "Disabled";
                                            if (JSONHelper.hasStringNotNull(schedule, "Wednesday_TimeCode"))
                                                visitorSchedule.WednesdayTimeCode = JSONHelper.getString(schedule, "Wednesday_TimeCode");
                                            else visitorSchedule.WednesdayTimeCode = "Disabled";
                                            if (JSONHelper.hasStringNotNull(schedule, "Thursday_TimeCode"))
                                                visitorSchedule.ThursdayTimeCode = JSONHelper.getString(schedule, "Thursday_TimeCode");
                                            else visitorSchedule.ThursdayTimeCode = "Disabled";
                                            if (JSONHelper.hasStringNotNull(schedule, "Friday_TimeCode"))
                                                visitorSchedule.FridayTimeCode = JSONHelper.getString(schedule, "Friday_TimeCode");
                                            else visitorSchedule.FridayTimeCode = "Disabled";
                                            if (JSONHelper.hasStringNotNull(schedule, "Saturday_TimeCode"))
                                                visitorSchedule.SaturdayTimeCode = JSONHelper.getString(schedule, "Saturday_TimeCode");
                                            else visitorSchedule.SaturdayTimeCode = "Disabled";
                                            if (JSONHelper.hasStringNotNull(schedule, "Sunday_TimeCode"))
                                                visitorSchedule.SundayTimeCode = JSONHelper.getString(schedule, "Sunday_TimeCode");
                                            else visitorSchedule.SundayTimeCode = "Disabled";
                                            // Biometric is optional and defaults to false, unlike
                                            // the weekday flags above, which throw when absent.
                                            visitorSchedule.biometric = JSONHelper.getBoolean(schedule, "Biometric", false);
                                            item.VisitorSchedule = visitorSchedule;
                                        }
                                    } catch (Exception ex) {
                                        Log.e(TAG, ex.toString());
                                        Crashlytics.getInstance().recordException(ex);
                                    }

                                    dataList.add(item);
                                } catch (Exception ex) {
                                    Log.e(TAG, ex.toString());
                                    Crashlytics.getInstance().recordException(ex);
                                }
                            }
                            // Completion is reported only through these callbacks. Success posts a
                            // refresh end with no error. Failure posts the same fixed message
                            // twice, once as the refresh error and once as an exception event.
                            VisitorsRepository.PutRegulars(mRealm, dataList,
                                success -> onRefresh(null),
                                error -> {
                                onRefresh(new Exception("Unable to Refresh Regulars: Please try again later."));
                                    mOnException.setValue(new Event<>(new Exception("Unable to Refresh Regulars: Please try again later.")));
                                });
                        } else {
                            JSONObject object = result.JSONObjectResult;
                            // Every status object with a ReturnCode is logged and recorded,
                            // whatever the code. Only code 702 is routed to mOnError, and any
                            // other code becomes an exception built from the Message field.
                            if (object != null && object.has("ReturnCode")) {
                                int returnCode = object.getInt("ReturnCode");
                                String response = JSONHelper.getString(object, "Message");
                                Crashlytics.getInstance().log(Log.DEBUG, TAG, "702 > : " + response);
                                Crashlytics.getInstance().recordException(new Exception("702 > : " + response));
                                if (returnCode == 702) {
                                    mOnError.setValue(new Event<>(result));
                                } else {
                                    mOnException.setValue(new Event<>(new Exception(response)));
                                }
                            } else {
                                // Reached when there is neither an array nor a status object
                                // carrying ReturnCode.
                                mOnException.setValue(new Event<>(new Exception("Network Failure: Please check internet connection")));
                            }
                            // This branch always ends the refresh with no error, after posting
                            // whichever error event applies.
                            onRefresh(null);
                        }
                    } catch (Exception ex) {
                        Crashlytics.getInstance().log("[pullRegulars]");
                        Crashlytics.getInstance().recordException(ex);
                        onRefresh(ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request posts the same throwable to both the refresh stream and the
                    // exception stream.
                    onRefresh(e);
                    mOnException.setValue(new Event<>(e));
                    Crashlytics.getInstance().log("[PullRegulars] Error Fetching Regulars");
                    Crashlytics.getInstance().recordException(e);
                }
            }));
    }

    public LiveData<Event<Throwable>> onRefresh(){
        return mOnRefresh;
    }
    /**
     * Posts the count it is given as a new event; the count itself is not checked.
     */
    public void onSelect(int selectedCount){
        mOnSelect.setValue(new Event<>(selectedCount));
    }

    /**
     * Sends one server request per target, all tracked by mDisposable, with no ordering between
     * them. An empty list sends nothing and posts no event.
     */
    public void onDelete(List<RegularVisitorContract> targets){
        for (RegularVisitorContract visitor : targets) {
            // Visitors with a schedule are removed by deleting that schedule on the server.
            // Visitors without one are removed by PersonIdentifier.
            if (visitor.realmGet$VisitorSchedule() != null) {
                mDisposable.add(VisitorsRepository.RegularScheduleRemove(visitor.realmGet$VisitorSchedule().realmGet$VisitorScheduleGuid())
                        .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                            @Override
                            public void onSuccess(HttpResponseResult result) {
                                Log.d(TAG, "On Delete Success");
                                if (result.Error == null) {
                                    // The local copy is not edited here; a full pull resyncs it
                                    // instead, so each successful target triggers its own
                                    // pullRegulars.
                                    pullRegulars();
                                } else {
                                    mOnException.setValue(new Event<>(result.Error));
                                    Crashlytics.getInstance().log("[VisitorsViewModel] onDelete");
                                    Crashlytics.getInstance().recordException(result.Error);
                                    onRefresh(result.Error);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Exception exception = new Exception("Exception deleting Visitor Schedule");
                                mOnException.setValue(new Event<>(exception));
                                onRefresh(exception);
                                Crashlytics.getInstance().recordException(e);
                            }
                        }));
            } else {
                // The lambdas below read PersonIdentifier from the managed visitor when the reply
                // arrives, so the object must still be valid in mRealm at that time.
                mDisposable.add(VisitorsRepository.RemoveRegular(visitor.realmGet$PersonIdentifier())
                    .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                        @Override
                        public void onSuccess(HttpResponseResult result) {
                            if (result.Error == null) {
                                // After the server confirms, only the local record is deleted. If
                                // that local delete fails, a full pull restores the store from the
                                // server.
                                VisitorsRepository.DeleteRegular(mRealm, visitor.realmGet$PersonIdentifier(), success -> onRefresh(null), error -> {
                                    Crashlytics.getInstance().recordException(error);
                                    pullRegulars();
                                });
                            } else {
                                onRefresh(result.Error);
                                mOnException.setValue(new Event<>(new Exception("Failed to Remove Regular. Please try again later.")));
                                Crashlytics.getInstance().recordException(result.Error);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Crashlytics.getInstance().recordException(e);
                            mOnException.setValue(new Event<>(new Exception("Unable to Remove Regular. Please retry.")));
                            // On a network error, the exception event carries a fixed message and
                            // the refresh ends with no error.
                            onRefresh(null);
                        }
                    }));
            }
        }
    }

    /**
     * A null entry is ignored, and no event is posted.
     */
    public void modifyVisitorSchedule(RegularVisitorContract entry){
        if (entry != null){
            RegularVisitorContract visitorEntry = null;
            try {
                // An unmanaged copy is taken so that its fields can be read later, from inside the
                // reply callback, without touching the managed object.
                visitorEntry = mRealm.copyFromRealm(entry);
            } catch (Exception ex){
                // If copying fails, the refresh is ended with this exception, and the else branch
                // below posts a second, generic error.
                onRefresh(ex);
                Crashlytics.getInstance().recordException(ex);
            }
            if (visitorEntry != null) {
                // Missing comments or a missing contact number become empty strings, so
                // VisitorNotification never gets null for either.
                String comments = visitorEntry.realmGet$VisitorSchedule() != null &&
                        visitorEntry.realmGet$VisitorSchedule().realmGet$Comments() != null
                        ? visitorEntry.realmGet$VisitorSchedule().realmGet$Comments() : "";
                String contact = visitorEntry.realmGet$ContactNumber() != null
                        ? visitorEntry.realmGet$ContactNumber() : "";
                // When this app setting is on, no request is sent: the refresh is ended and the
                // visitor's comments and contact are posted as a notification.
                if (AppData.getInstance().getMobileAppRegularDetailSegue()) {
                    onRefresh(null);
                    onNotify(new VisitorNotification(comments, contact));
                } else {
                    // Keys come from string resources, so the server receives whatever those
                    // resources hold. A visitor with no schedule sends an empty map.
                    HashMap<String, Object> arguments = new HashMap<>();
                    if (visitorEntry.realmGet$VisitorSchedule() != null){
                        arguments.put("VisitorScheduleGuid", visitorEntry.realmGet$VisitorSchedule().realmGet$VisitorScheduleGuid());
                        // Repeat is sent as the OR of the seven weekday flags, not as the stored
                        // Repeat field. For example, with only Monday set it is true, and with no
                        // day set it is false.
                        arguments.put("Repeat", visitorEntry.realmGet$VisitorSchedule().realmGet$Monday() |
                                        visitorEntry.realmGet$VisitorSchedule().realmGet$Tuesday() |
                                        visitorEntry.realmGet$VisitorSchedule().realmGet$Wednesday() |
                                        visitorEntry.realmGet$VisitorSchedule().realmGet$Thursday() |
                                        visitorEntry.realmGet$VisitorSchedule().realmGet$Friday() |
                                        visitorEntry.realmGet$VisitorSchedule().realmGet$Saturday() |
                                        visitorEntry.realmGet$VisitorSchedule().realmGet$Sunday());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.after_hours), visitorEntry.realmGet$VisitorSchedule().realmGet$AfterHours());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.monday), visitorEntry.realmGet$VisitorSchedule().realmGet$Monday());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.tuesday), visitorEntry.realmGet$VisitorSchedule().realmGet$Tuesday());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.wednesday), visitorEntry.realmGet$VisitorSchedule().realmGet$Wednesday());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.thursday), visitorEntry.realmGet$VisitorSchedule().realmGet$Thursday());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.friday), visitorEntry.realmGet$VisitorSchedule().realmGet$Friday());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.saturday), visitorEntry.realmGet$VisitorSchedule().realmGet$Saturday());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.sunday), visitorEntry.realmGet$VisitorSchedule().realmGet$Sunday());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.startdate), visitorEntry.realmGet$VisitorSchedule().realmGet$StartDate());
                        arguments.put(getApplication().getApplicationContext().getString(R.string.enddate), visitorEntry.realmGet$VisitorSchedule().realmGet$EndDate());
                    }
                    mDisposable.add(
                            VisitorsRepository.ModifyVisitorSchedule(visitorEntry.realmGet$PersonIdentifier(), arguments)
                                    .subscribeWith(
                                            new DisposableSingleObserver<HttpResponseResult>() {
                                                @Override
                                                public void onSuccess(HttpResponseResult result) {
                                                    try {
                                                        if (result != null && result.Error == null) {
                                                            // Throws when the response carries no return code
                                                            result.JSONObjectResult.getInt("ReturnCode");
                                                            // A notification is only sent as an alert when there
                                                            // are comments. If the comments are empty and the
                                                            // setting is off, no notification is posted, and
                                                            // only the pull runs.
                                                            if (AppData.getInstance().getMobileAppRegularDetailSegue()) {
                                                                onNotify(new VisitorNotification(comments, contact));
                                                            } else if (!TextUtils.isEmpty(comments)) {
                                                                onNotify(new VisitorNotification(comments, contact, true));
                                                            }
                                                            pullRegulars();
                                                        }
                                                    } catch (Exception ex) {
                                                        // A missing ReturnCode, or a null JSONObjectResult,
                                                        // lands here: the refresh ends with that error and
                                                        // no pull is made.
                                                        onRefresh(ex);
                                                        Crashlytics.getInstance().recordException(ex);
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // Observers first receive a raw null, not an Event,
                                                    // and then the wrapped error. They must null-check
                                                    // the value before unwrapping it.
                                                    mOnRefresh.setValue(null);
                                                    onRefresh(new Exception("Network Exception: Please try again later."));
                                                    Crashlytics.getInstance().recordException(e);
                                                }
                                            })
                    );
                }
            } else {
                // Reached only when copying the entry failed.
                onRefresh(new Throwable("Unable to Modify Schedule. Please try again."));
            }
        }
    }

    /**
     * Posts each message as a new Event; duplicate messages are not merged.
     */
    private void onNotify(VisitorNotification message){
        mOnNotify.setValue(new Event<>(message));
    }
    /**
     * A null error means the refresh ended without one.
     */
    private void onRefresh(Throwable error){
        // The Event is always non-null here, even when error is null. Observers tell success from
        // failure by the wrapped value.
        mOnRefresh.setValue(new Event<>(error));
    }
    public LiveData<Event<VisitorNotification>> onNotify(){
        return mOnNotify;
    }
    public LiveData<Event<Integer>> onSelect(){
        return mOnSelect;
    }
    public LiveData<Event<Throwable>> onException(){
        return mOnException;
    }
    public LiveData<Event<HttpResponseResult>> onError(){
        return mOnError;
    }

    /**
     * VisitorNotification
     * An encapsulating class for Event Messages
     */
    public static class VisitorNotification {
        private String mMessage;
        private String mContact;
        /**
         * Boxed, so a null passed to the three-argument constructor makes shouldAlert throw a
         * NullPointerException when it unboxes.
         */
        private Boolean mAlert;

        /**
         * The two-argument form never alerts.
         */
        public VisitorNotification(String message, String contact){
            mMessage = message;
            mContact = contact;
            mAlert = false;
        }
        public VisitorNotification(String message, String contact, Boolean alert){
            mMessage = message;
            mContact = contact;
            mAlert = alert;
        }
        public String getMessage(){
            return mMessage;
        }
        public String getContact(){
            return mContact;
        }
        /**
         * Unboxes mAlert; with a null mAlert this call throws.
         */
        public boolean shouldAlert(){
            return mAlert;
        }
    }
}
