/*
 * Drives the detail screen for one ticket. init loads the ticket from Realm by GUID, publishes it,
 * and republishes it whenever the stored object changes. postReply and requestTicketDetails send
 * requests through TicketRepository and each report through their own LiveData event. mTicketState
 * holds the state last loaded or received from the server, while mTicketChangedState starts equal
 * to it and is overwritten by onStateChange. The Realm opened at construction and any pending
 * requests are released in onCleared.
 */
package com.galvanix.accesscontrol.modules.support.model;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.realm.Realm;
import io.realm.RealmChangeListener;

public class TicketDetailViewModel extends ViewModel {

    private static final String TAG = "TicketDetailModel";

    public SupportTicket mSupportTicket;
    public Realm mRealm = Realm.getDefaultInstance();
    public String mTicketState;
    public int mStatusID;
    public String mTicketChangedState;
    public SupportTicketDetails mTicketDetails;

    private CompositeDisposable mDisposable = new CompositeDisposable();

    private MutableLiveData<Event<SupportTicket>> mOnInit = new MutableLiveData<>();
    private MutableLiveData<Event<String>> mOnPostReply = new MutableLiveData<>();
    private MutableLiveData<Event<String>> mOnTicketRefresh = new MutableLiveData<>();
    private MutableLiveData<Event<String>> mOnTicketCommit = new MutableLiveData<>();
    private MutableLiveData<Event<Pair<Throwable, SupportTicketDetails>>> mOnDetails = new MutableLiveData<>();
    private MutableLiveData<Event<String>> mOnStateChange = new MutableLiveData<>();

    public void init(String pTicketGUID){
        // An unknown GUID still emits onInit carrying null, so observers must handle a missing
        // ticket; in that case no listener is attached and both state fields keep their previous
        // values.
        mSupportTicket = TicketRepository.getTicket(mRealm, pTicketGUID);

        if (mSupportTicket != null){

            mTicketState = mSupportTicket.getState();
            mTicketChangedState = mTicketState;

            // Each change to the stored ticket re-emits it through onInit, so the screen follows
            // later writes to the same object.
            mSupportTicket.addChangeListener(new RealmChangeListener<SupportTicket>() {
                @Override
                public void onChange(SupportTicket globalTicket) {
                    onInit(globalTicket);
                }
            });
        }

        onInit(mSupportTicket);
    }

    private void onInit(SupportTicket ticket){
        mOnInit.setValue(new Event<>(ticket));
    }

    public void postReply(String ticketGUID, int statusId, String message, String filePath){
        Log.d("PostReply", "Post Reply View Model");
        mDisposable.add(TicketRepository.PostReply(ticketGUID, statusId, message, filePath)
                .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                    @Override
                    public void onSuccess(HttpResponseResult result) {
                        Log.d("PostReply", "On Success");
                        // The event carries null on success and a message otherwise: the server's
                        // error message when one is set, or "Network Error" when no result came
                        // back.
                        if (result != null){
                            if (result.Error == null){
                                mOnPostReply.setValue(new Event<>(null));
                            } else {
                                mOnPostReply.setValue(new Event<>(result.Error.getMessage()));
                            }
                        } else {
                            mOnPostReply.setValue(new Event<>("Network Error"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("PostReply", "On Error");
                        // A failure without a message (an HTTP error status) must not read as
                        // success.
                        mOnPostReply.setValue(new Event<>(e.getMessage() != null ? e.getMessage() : "Network Error"));
                    }
                }));
    }

    public LiveData<Event<String>> onPostReply(){
        return mOnPostReply;
    }

    public LiveData<Event<SupportTicket>> onInit(){
        return mOnInit;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (mRealm != null){
            mRealm.close();
        }

        // Disposing cancels requests still in flight so their callbacks do not write to the Realm
        // closed just above.
        if (mDisposable != null) {
            if (!mDisposable.isDisposed()){
                mDisposable.dispose();
                mDisposable = null;
            }
        }
    }

    /**
     * On success, updates the stored ticket and resets both state fields to the server's status
     * name. Any state chosen through onStateChange is discarded.
     */
    public void requestTicketDetails(String ticketGUID){
        // The Pair carries the error first and the details second. A missing result becomes a
        // "Network Connection Error" exception, while a server error is passed on as is. On
        // success the Realm update runs before the state fields and the event, so an observer
        // reading mTicketState when the details event arrives sees the server's status name.
        mDisposable.add(TicketRepository.RequestTicketDetails(ticketGUID)
            .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                @Override
                public void onSuccess(HttpResponseResult result) {
                    if (result != null){
                        if (result.Error == null){
                            SupportTicketDetails ticketDetails = new SupportTicketDetails(result.JSONObjectResult);
                            TicketRepository.UpdateTicketDetails(mRealm, ticketGUID, ticketDetails);
                            mTicketState = ticketDetails.SupportTicketStatusName;
                            mTicketChangedState = ticketDetails.SupportTicketStatusName;
                            mOnDetails.setValue(new Event<>(new Pair<>(null, ticketDetails)));
                        } else {
                            mOnDetails.setValue(new Event<>(new Pair<>(result.Error, null)));
                        }
                    } else {
                        Crashlytics.getInstance().log("Failed to Receive a Valid Result.");
                        mOnDetails.setValue(new Event<>(new Pair<>(new Exception("Network Connection Error"), null)));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    mOnDetails.setValue(new Event<>(new Pair<>(e, null)));
                }
            }));
    }

    public MutableLiveData<Event<Pair<Throwable, SupportTicketDetails>>> onTicketDetails(){
        return mOnDetails;
    }

    public void onStateChange(String state){
        // Only the chosen state changes; mTicketState still holds the state last loaded or
        // fetched, so the two differ until the next successful details request.
        mTicketChangedState = state;
        mOnStateChange.setValue(new Event<>(state));
    }

    public MutableLiveData<Event<String>> onStateChange(){
        return mOnStateChange;
    }
}
