/*
 * Opens a Realm through RealmController when constructed and hands it to a MessageRepository,
 * which does all queries, network calls and writes. getMessage publishes a stored message found by
 * guid, and fetchMessage asks the network for it and reports the outcome in its own LiveData.
 * Every subscription from fetchMessage goes into one CompositeDisposable. onCleared detaches
 * listeners, disposes that composite and closes the Realm.
 */
package com.galvanix.accesscontrol.modules.inbox.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.utils.NetworkResponse;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.realm.RealmResults;

public class MessageViewModel extends ViewModel {

    private RealmResults<InboxMessage> mMessageResults;
    private MutableLiveData<InboxMessage> mMessage = new MutableLiveData<>();
    private MutableLiveData<NetworkResponse> onMessageRequest;
    private MutableLiveData<NetworkResponse> onMessageDelete;

    /**
     * The constructor fills this with a CompositeDisposable, so fetchMessage can cast getValue
     * without a null check.
     */
    private MutableLiveData<Disposable> disposable = new MutableLiveData<>();

    //Get Realm
    private Realm mRealm = RealmController.getInstance().getDefaultInstance(false);

    //Create Repository
    private MessageRepository repository = new MessageRepository(mRealm);

    public MessageViewModel() {
        super();

        //Create Disposable
        disposable.setValue(new CompositeDisposable());
    }

    /**
     * The change listener fills mMessage only while it is still empty. A message that lands in
     * Realm later, such as one written by fetchMessage, is published once, and later changes to it
     * do not replace the value.
     */
    public LiveData<InboxMessage> getMessage(String messageGUID) {
        mMessageResults = repository.getMessage(messageGUID);

        mMessageResults.addChangeListener((messages) -> {
            if(mMessage.getValue() == null) {
                mMessage.setValue(messages.first());
            }
        });

        if(mMessageResults.size() > 0) {
            mMessage.setValue(mMessageResults.first());
        }

        return mMessage;
    }

    public LiveData<NetworkResponse> fetchMessage(String messageGUID) {
        // Each call makes a new LiveData, so observers of an earlier fetch never see this one's
        // result.
        onMessageRequest = new MutableLiveData<>();

        //Log
        Crashlytics.getInstance().log("Fetching Message: Message GUID -> " + messageGUID);

        //Create Disposeable.
        Disposable disposable = repository.fetchMessage(messageGUID, onMessageRequest);

        //Keep the disposable with the earlier ones so it can be disposed when cleared.
        ((CompositeDisposable) this.disposable.getValue()).add(disposable);

        return onMessageRequest;
    }

    /**
     * Delete a specific message given its messageGUID.
     * @param messageGUID
     */
    public boolean deleteMessage(String messageGUID) {
        // Only flags the stored message as marked for deletion and reports whether that write
        // succeeded; no network call is made here.
        return repository.markAsDelete(messageGUID);
    }

    public LiveData<Disposable> getDisposeable() {
        return this.disposable;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if(mMessageResults != null) {
            // Listeners are detached before the Realm is closed further down.
            mMessageResults.removeAllChangeListeners();
            mMessageResults = null;
        }

        //Ensure that the disposable is disposed.
        if(disposable.getValue() != null && !disposable.getValue().isDisposed()) {
            //Dispose disposable.
            disposable.getValue().dispose();
        }

        if(mRealm != null)
            mRealm.close();
    }
}
