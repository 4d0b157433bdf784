/*
 * Serves the online remotes list and runs the confirm-then-trigger flow. requestRemotes and
 * hasOnlineRemotes share one query for visible access points that are not Bluetooth ones.
 * onAuthenticate builds a Remote for the chosen barcode and publishes it so the screen can confirm
 * the user. onAuthenticated then stores the authentication time and publishes the same remote for
 * triggering. onException drops the pending remote and publishes the error; mRemote carries the
 * pending remote between these calls.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.online.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.reactivex.Single;
import io.realm.Case;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.lang.ref.WeakReference;

/**
 * The online remotes: the member's visible access points that are not Bluetooth ones, and the
 * remote waiting for the user's confirmation. Keeps its Realm open while it lives, since the list
 * it hands out is live.
 */
public class OnlineRemotesViewModel extends ViewModel {

    /**
     * Opened on the thread that creates the view model and closed in onCleared; Realm objects and
     * results read from it belong to that thread.
     */
    private final Realm mRealm = Realm.getDefaultInstance();
    private final MutableLiveData<Event<Remote>> mOnTrigger = new MutableLiveData<>();
    private final MutableLiveData<Event<Remote>> mOnAuthenticate = new MutableLiveData<>();
    private final MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    /**
     * The remote waiting for confirmation; null when none is pending, so an onAuthenticated
     * without a prior onAuthenticate does nothing.
     */
    private Remote mRemote;

    private static RealmQuery<AccessContracts> query(Realm realm) {
        // not() covers the whole group that follows, so the query keeps visible rows whose
        // CheckpointType matches none of the Bluetooth types, ignoring case.
        RealmQuery<AccessContracts> query = realm.where(AccessContracts.class).equalTo("Visible", true).not().beginGroup();
        for (int i = 0; i < AccessContracts.BT_CHECKPOINT_TYPES.length; i++) {
            // or() goes only between conditions, so two types give A or B and the group never
            // starts with a dangling or.
            if (i > 0) {
                query.or();
            }
            query.equalTo("CheckpointType", AccessContracts.BT_CHECKPOINT_TYPES[i], Case.INSENSITIVE);
        }
        return query.endGroup();
    }

    public static boolean hasOnlineRemotes() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return query(realm).findFirst() != null;
        }
    }

    /**
     * The online remotes whose name contains the text (all for an empty text), by name.
     */
    public OrderedRealmCollection<AccessContracts> requestRemotes(String filter) {
        RealmQuery<AccessContracts> query = query(mRealm);
        if (!StringHelper.isNullOrEmpty(filter)) {
            query.contains("CheckpointName", filter, Case.INSENSITIVE);
        }
        return query.sort("CheckpointName", Sort.ASCENDING).findAll();
    }

    public Single<Boolean> isInternetConnected(WeakReference<Context> context) {
        return Single.fromCallable(() -> {
            Context c = context.get();
            // A context that has already been collected, or a missing connectivity service, counts
            // as offline rather than as an error.
            ConnectivityManager manager = c == null ? null : (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
            return network != null && network.isConnected();
        });
    }

    /**
     * The user chose to open the access point with this barcode; it is triggered once the user is
     * confirmed (onAuthenticated).
     */
    public void onAuthenticate(String barcode) {
        try {
            AccessContracts accessPoint = mRealm.where(AccessContracts.class).equalTo("Barcode", barcode).findFirst();
            mRemote = new Remote.Builder(barcode)
                    .setRemoteTypeIdentifer("OnlineRemote")
                    .setRemoteName(accessPoint != null ? accessPoint.getCheckpointName() : barcode)
                    .build(RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.Online));
            mRemote.setRemoteType("Online Remote");
            // setValue must run on the main thread, so onAuthenticate and onAuthenticated must be
            // called there, whereas onException uses postValue and may be called from any thread.
            mOnAuthenticate.setValue(new Event<>(mRemote));
        } catch (Exception e) {
            onException(e);
        }
    }

    public void onAuthenticated() {
        if (mRemote != null) {
            AppData.getInstance().setRemoteAuthenticationTimestamp();
            mOnTrigger.setValue(new Event<>(mRemote));
            // Clearing the pending remote after publishing means each confirmation triggers the
            // remote only once.
            mRemote = null;
        }
    }

    public void onException(Throwable throwable) {
        mRemote = null;
        mOnException.postValue(new Event<>(throwable));
    }

    public LiveData<Event<Remote>> onTrigger() {
        return mOnTrigger;
    }

    public LiveData<Event<Remote>> onAuthenticate() {
        return mOnAuthenticate;
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }

    @Override
    protected void onCleared() {
        mRealm.close();
    }
}
