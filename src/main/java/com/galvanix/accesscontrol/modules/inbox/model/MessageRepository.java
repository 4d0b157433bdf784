package com.galvanix.accesscontrol.modules.inbox.model;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.galvanix.accesscontrol.modules.inbox.api.MessageAPI;
import com.galvanix.accesscontrol.utils.NetworkResponse;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

import org.json.JSONObject;

/**
 * Wraps local Realm reads and writes for inbox messages together with the matching API calls.
 * Callbacks use setValue, which LiveData allows only on the main thread. The Singles from
 * MessageAPI must therefore deliver there, on the same thread as the Realm.
 */
public class MessageRepository {
   Realm mRealm;

   public MessageRepository(Realm realm) {
       this.mRealm = realm;
   }

   public RealmResults<InboxMessage> getMessage(String messageGUID) {
       // Returns null when no Realm was given.
       if(mRealm == null)
           return null;

       return mRealm.where(InboxMessage.class).equalTo("messageGuid", messageGUID).findAll();
   }

   public Disposable fetchMessage(String messageGUID, MutableLiveData<NetworkResponse> onNetworkResponse) {
       return MessageAPI.fetchMessage(messageGUID).subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
           @Override
           public void onSuccess(HttpResponseResult httpResponseResult) {
               //Has the API returned any errors?
               try {
                   if (httpResponseResult.Error == null) {
                       // When there is no error and no JSON body, nothing is posted to
                       // onNetworkResponse.
                       if (httpResponseResult.JSONObjectResult != null) {

                           final JSONObject object = httpResponseResult.JSONObjectResult;

                           Log.d("MessageActivity", object.toString());

                           final InboxMessage message = new InboxMessage(object);

                           // Exceptions are caught inside the transaction, so the transaction
                           // still commits. The failure reaches observers through the LiveData
                           // instead.
                           mRealm.executeTransaction(realm -> {
                               try {
                                   realm.copyToRealm(message);
                                   onNetworkResponse.setValue(new NetworkResponse(httpResponseResult));
                               } catch (Exception e1) {
                                    onNetworkResponse.setValue(new NetworkResponse(e1));
                               }
                           });
                       }
                   } else {
                       onNetworkResponse.setValue(new NetworkResponse(httpResponseResult.Error));
                   }
               } catch (Exception e) {
                   onNetworkResponse.setValue(new NetworkResponse(e));
               }
           }

           @Override
           public void onError(Throwable e) {
               onNetworkResponse.setValue(new NetworkResponse(e));
           }
       });
   }

    /**
     * Deletes a message from the API and replicates this change locally on the device.
     * @param messageGUID
     * @param onNetworkResponse
     * @return
     */
    public Disposable deleteMessage(String messageGUID, MutableLiveData<NetworkResponse> onNetworkResponse) {

       //Make the API call to process the state changes for the delete action.
       return MessageAPI.deleteMessage(messageGUID).subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
           @Override
           public void onSuccess(HttpResponseResult httpResponseResult) {
               Log.d("MessageRepository", "On Success.");

               try {
                   //Delete Message Locally on Device.
                   final RealmResults<InboxMessage> results = mRealm.where(InboxMessage.class).equalTo("messageGuid", messageGUID).findAll();
                   // Deletion has to happen inside a write transaction. A failure there is only
                   // recorded, and no response is posted.
                   mRealm.executeTransaction((realm) -> {
                       //Delete all results from realm.
                       try {
                           results.deleteAllFromRealm();
                           onNetworkResponse.setValue(new NetworkResponse());
                       } catch (Exception e1) {
                         Crashlytics.getInstance().recordException(new Exception("Failed to Delete Message."));
                       }

                   });
               } catch (Exception e) {
                   onNetworkResponse.setValue(new NetworkResponse(e));
               }
           }

           @Override
           public void onError(Throwable e) {
            Log.d("MessageRepository", "On Error.");
            onNetworkResponse.setValue(new NetworkResponse(e));
           }
       });
   }

    /**
     * Delete a list of messages from the API and replicates this change locally on the device.
     * @param onNetworkResponse
     * @return
     */
   public Disposable deleteMessages(MutableLiveData<NetworkResponse> onNetworkResponse) {

       //Get all messages that should be deleted.
       final RealmResults<InboxMessage> results = mRealm.where(InboxMessage.class).equalTo("isMarkedAsDeleted", true).findAll();

       //Copy all messages from Realm.
       final List<InboxMessage> _messages = mRealm.copyFromRealm(results);

       String guids = "";
       int index = 0;

       //Combine all guids into one string.
       for(InboxMessage message : _messages) {
           // Builds a comma-separated list. For example, GUIDs a, b and c give "a,b,c", and a
           // single message gives just its GUID.
           guids = guids + (index == 0 ? message.getMessageGuid() : "," +message.getMessageGuid());
           index++;
       }

       //Ensure that there is at least one message to attempt to delete from the network.
       if(results.size() > 0) {

           //Execute Disposeable.
           return MessageAPI.deleteMessage(guids).subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
               @Override
               public void onSuccess(HttpResponseResult httpResponseResult) {
                   //Delete Message Locally on Device.

                   try {

                       mRealm.executeTransaction((realm) -> {

                           //Loop through each message and the remove it locally, because the API has approved this message
                           //to be deleted.
                           for (InboxMessage message : _messages) {

                               //Delete all results from realm.
                               try {
                                   realm.where(InboxMessage.class).equalTo("messageGuid", message.getMessageGuid()).findAll().deleteAllFromRealm();
                               } catch (Exception e1) {
                                   Crashlytics.getInstance().recordException(new Exception("Failed to Delete Message."));
                               }
                           }

                           // Unlike the single delete, onNetworkResponse may be null here.
                           if(onNetworkResponse != null) {
                               onNetworkResponse.setValue(new NetworkResponse());
                           }
                       });
                   } catch (Exception e) {
                       if(onNetworkResponse != null) {
                           onNetworkResponse.setValue(new NetworkResponse(e));
                       }
                   }
               }

               @Override
               public void onError(Throwable e) {
                   //Log
                   Crashlytics.getInstance().log("Error whilst deleting messages.");
                   Crashlytics.getInstance().recordException(e);

                   if(onNetworkResponse != null) {
                       onNetworkResponse.setValue(new NetworkResponse(e));
                   }
               }
           });
       }

       //Return null because there is nothing to attempt to delete.
       return null;
   }

    /**
     * Marks a single message for deletion from the network/api and the device's local memory.
     * @param messageGUID
     * @return
     */
   public boolean markAsDelete(String messageGUID) {
        try {
            //Prepare method to mark message for deletion.
            RealmQuery<InboxMessage> inboxMessageRealmQuery = mRealm.where(InboxMessage.class);
            inboxMessageRealmQuery.equalTo("messageGuid", messageGUID);

            //Find messages.
            final RealmResults<InboxMessage> results = inboxMessageRealmQuery.findAll();

            //Set messages for deletion.
            mRealm.executeTransaction((realm) -> {
                // This only flags the message, and deleteMessages later sends flagged messages to
                // the API. It returns true even when no message matches the GUID.
                results.setValue("isMarkedAsDeleted", true);
            });

            return true;
        }catch (Exception e) {
            Crashlytics.getInstance().recordException(e);
            return false;
        }
   }
}
