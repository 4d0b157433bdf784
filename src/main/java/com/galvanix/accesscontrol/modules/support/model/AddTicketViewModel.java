/*
 * Builds one new support ticket. The screen fills a draft SupportTicket through the setters and
 * stores an attachment path in LiveData. ticketCreate then hands both to TicketRepository, and
 * ticketInsert saves the draft locally under a given GUID. The Realm opened in the constructor
 * backs the repository and is closed in onCleared.
 */
package com.galvanix.accesscontrol.modules.support.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.utils.NetworkResponse;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;

import io.realm.Realm;

public class AddTicketViewModel extends ViewModel {

    private static final String TAG = "AddTicketViewModel";

    public SupportTicket mTicket;
    MutableLiveData<String> mAttachment;

    Realm mRealm;
    TicketRepository mRepository;

    public AddTicketViewModel() {
        mAttachment = new MutableLiveData<>();

        mRealm = Realm.getDefaultInstance();
        mRepository = new TicketRepository(mRealm);

        mTicket = new SupportTicket();
    }

    public MutableLiveData<NetworkResponse> ticketCreate(){
        // The attachment is read at call time, so null is passed when addAttachment was never
        // called.
        return mRepository.ticketCreate(mTicket, mAttachment.getValue());
    }

    public String[] getTicketTypes(){
        return mRepository.getTicketTypes();
    }

    public void ticketInsert(String pTicketGUID){
        if (mTicket != null){
            mTicket.setTicketGUID(pTicketGUID);
            mRepository.ticketInsert(mTicket);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (mRealm != null){
            mRealm.close();
        }
    }

    public void setQueryType(String queryType) {
        // The exact string "Type" is ignored, leaving the draft's query type as it was.
        if (!queryType.equals("Type"))
            mTicket.setQueryType(queryType);
    }

    public void setQueryDescription(String queryDescription) {
        mTicket.setDescription(queryDescription);
    }

    public LiveData<String> getAttachment() {
        return mAttachment;
    }

    public void addAttachment(String path) {
        // LiveData.setValue must be called on the main thread.
        mAttachment.setValue(path);
    }
}
