/*
 * Loads the support screen's data. RequestSupportTickets fetches contacts, texts and tickets from
 * the server, stores the tickets in Realm through TicketRepository, and reports the outcome
 * through mOnRequestTickets as a Pair whose first slot holds an error and whose second holds the
 * parsed response. One Realm instance, opened in the constructor, serves both the local ticket
 * queries and the commit. That Realm is closed together with the pending requests in onCleared. A
 * filter string and a peek-height value are also relayed to observers through LiveData.
 */
package com.galvanix.accesscontrol.modules.support.model;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SupportViewModel extends ViewModel {

    static final String TAG = "SupportViewModel";
    CompositeDisposable disposable = new CompositeDisposable();

    MutableLiveData<String> mFilterObservable;
    public String mManual;

    Realm mRealm;
    TicketRepository repository;

    MutableLiveData<Event<Pair<Throwable, RequestTicketResponse>>> mOnRequestTickets;
    MutableLiveData<Event<Integer>> mOnToggle;
    public String mDisclaimer;

    public SupportViewModel() {

        mFilterObservable = new MutableLiveData<>();
        mRealm = Realm.getDefaultInstance();
        repository = new TicketRepository(mRealm);
        mOnRequestTickets = new MutableLiveData<>();
        mOnToggle = new MutableLiveData<>();
        // The disclaimer starts from the app-wide value; a disclaimer sent by the server travels
        // in RequestTicketResponse and does not overwrite this field.
        mDisclaimer = AppData.getInstance().getMobileAppSupportDesc();
    }

    public void setFilter(String pFilterCriteria){
        mFilterObservable.setValue(pFilterCriteria);
    }

    public LiveData<Event<Integer>> onTogglePeakHeight(){
        return mOnToggle;
    }

    public int QuerySupportTicketCount(){
        return TicketRepository.QuerySupportTicketCount(mRealm);
    }

    public void onTogglePeakHeight(int pNewPeakHeight){
        mOnToggle.setValue(new Event<>(pNewPeakHeight));
    }

    public LiveData<String> onFilterChange(){
        return mFilterObservable;
    }

    public void RequestSupportTickets(){
        // With no base URL configured nothing is requested and no event is emitted, so observers
        // receive nothing for this call.
        if (!StringHelper.isNullOrEmpty(AppData.getInstance().getBaseUrl())){
            disposable.add(TicketRepository.fetchSupportTickets()
                    .subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
                        @Override
                        public void onSuccess(HttpResponseResult result) {
                            try {
                                if (mRealm != null){
                                    RequestTicketResponse response = new RequestTicketResponse();

                                    // A missing "Contacts" array throws a JSONException that the
                                    // outer catch turns into an error event, so no tickets are
                                    // committed in that case.
                                    JSONArray contacts = result.JSONObjectResult.getJSONArray("Contacts");

                                    response.mContacts = new ArrayList<>();

                                    if (contacts != null) {
                                        for (int x = 0; x < contacts.length(); x++) {
                                            SupportContact contact = new SupportContact(contacts.getJSONObject(x));
                                            response.mContacts.add(contact);
                                        }
                                    }

                                    // The description and manual URL are optional: a failure to
                                    // read either is only recorded, and that response field stays
                                    // unset.
                                    try {
                                        response.mDisclaimer = result.JSONObjectResult.getString("SupportTicketsDescription");
                                    } catch (Exception ex){
                                        Crashlytics.getInstance().recordException(ex);
                                    }

                                    try {
                                        response.mUserManualURL = result.JSONObjectResult.getString("UserManualUrl");
                                    } catch (Exception ex){
                                        Crashlytics.getInstance().recordException(ex);
                                    }

                                    JSONArray tickets = result.JSONObjectResult.getJSONArray("Tickets");
                                    List<SupportTicket> list = new ArrayList<>();

                                    // Each ticket is parsed on its own, so a malformed entry is
                                    // recorded and skipped; e.g. five entries with one bad one
                                    // yield four tickets.
                                    for (int x = 0; x < tickets.length(); x++){
                                        try {
                                            SupportTicket ticket = new SupportTicket(tickets.getJSONObject(x));
                                            list.add(ticket);

                                        } catch (JSONException ex){
                                            Crashlytics.getInstance().recordException(ex);
                                        }
                                    }

                                    // After a successful commit observers first get null, then the
                                    // response event, then a peak-height event carrying the
                                    // committed ticket count, such as 4 in the example above. A
                                    // commit failure goes out as an error event instead.
                                    TicketRepository.CommitSupportTickets(mRealm, list, success -> {
                                            mOnRequestTickets.setValue(null);
                                            onRequestTickets(response);
                                            onTogglePeakHeight(list.size());
                                        },
                                        error -> onRequestTickets(error));

                                } else {
                                    onRequestTickets(new Exception("Realm NullPointer Exception"));
                                }
                            } catch (Exception ex){
                                onRequestTickets(ex);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            onRequestTickets(e);
                        }
                    }));
        }
    }

    /**
     * These two helpers fill exactly one slot of the Pair: the error first, the response second.
     */
    public void onRequestTickets(Throwable error){
        mOnRequestTickets.setValue(new Event<>(new Pair<>(error, null)));
    }

    public void onRequestTickets(RequestTicketResponse response){
        mOnRequestTickets.setValue(new Event<>(new Pair<>(null, response)));
    }

    public MutableLiveData<Event<Pair<Throwable, RequestTicketResponse>>> onRequestTickets(){
        return mOnRequestTickets;
    }

    public RealmResults<SupportTicket> getSupportTickets(){
        return repository.getAllSupportTickets();
    }

    public RealmResults<SupportTicket> getSupportTickets(String ticketState){
        return repository.getAllSupportTickets(ticketState);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (mRealm != null)
            mRealm.close();

        // Disposing cancels a fetch still in flight, so its callbacks do not run against the Realm
        // closed just above.
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }
}
