/*
 * Holds the state and one-off events that the remotes screen and its child fragments share through
 * LiveData. Callers push updates through the plain methods, and observers subscribe to the
 * matching LiveData getters. Most values are wrapped in Event so that an observer can tell a value
 * it has already handled from a new one, while the filter and hide values are plain and are
 * redelivered to each new observer.
 */
package com.galvanix.accesscontrol.modules.remote.model;

import android.location.Location;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.RemotesRepository;
import com.galvanix.accesscontrol.utils.Event;

public class RemotesViewModel extends ViewModel {

    private static final String TAG = "RemotesViewModel";
    private MutableLiveData<Event<Location>> mOnLocationUpdate = new MutableLiveData<>();
    private MutableLiveData<Event<Boolean>> mOnRefresh = new MutableLiveData<>();
    private MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    private MutableLiveData<Event<String[]>> mRequestPermission = new MutableLiveData<>();
    private MutableLiveData<String> mOnFilter = new MutableLiveData<>();
    private MutableLiveData<Boolean> mOnHide = new MutableLiveData<>();
    private MutableLiveData<Event<Remote>> mOnTrigger = new MutableLiveData<>();
    private MutableLiveData<Event<Exception>> mOnAuthenticationFailure = new MutableLiveData<>();
    /**
     * Public cache of the most recent location passed to onLocationUpdate, readable without
     * observing.
     */
    public Location mLastLocation;



    public void onLocationUpdate(Location location) {
        mLastLocation = location;
        // setValue delivers synchronously and must be called on the main thread, unlike the
        // postValue calls used by refresh, onException, onAuthenticationFailure and doTrigger.
        mOnLocationUpdate.setValue(new Event<>(location));
    }

    public LiveData<Event<Location>> onLocationUpdate() {
        return mOnLocationUpdate;
    }

    public LiveData<Event<Boolean>> onRefresh() {
        return mOnRefresh;
    }

    public LiveData<String> onFilter() {
        return mOnFilter;
    }

    public LiveData<Boolean> onHide() {
        return mOnHide;
    }

    public void refresh() {
        // postValue may be called from any thread; if several values are posted before the main
        // thread runs, only the last one is delivered.
        mOnRefresh.postValue(new Event<>(true));
    }

    public void hide(boolean hide) {
        mOnHide.setValue(hide);
    }

    public void filter(String text) {
        mOnFilter.setValue(text);
    }

    public void onException(Throwable throwable) {
        mOnException.postValue(new Event<>(throwable));
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }

    public LiveData<Event<String[]>> onPermissionRequest() {
        return mRequestPermission;
    }

    public void onAuthenticationFailure(Exception e) {
        mOnAuthenticationFailure.postValue(new Event<>(e));
    }

    public LiveData<Event<Exception>> onAuthenticationFailure() {
        return mOnAuthenticationFailure;
    }

    public void requestPermission(String[] permissions) {
        // Logs the array length, so a null array throws here before any event is set.
        Log.d(TAG, "Request Permissions: "+permissions.length);
        mRequestPermission.setValue(new Event<>(permissions));
    }

    public void requestPermission(String permission) {
        // Wraps the single permission in a one-element array so observers always receive String[].
        mRequestPermission.setValue(new Event<>(new String[]{permission}));
    }

    public LiveData<Event<Remote>> onTrigger() {
        return mOnTrigger;
    }

    public void doTrigger(Remote remote) {
        mOnTrigger.postValue(new Event<>(remote));
    }

    public boolean hasAutoTriggers() {
        // Builds a new repository on every call and asks it whether any remote is set to trigger
        // automatically.
        return new RemotesRepository().hasAutoTriggerRemotes();
    }
}
