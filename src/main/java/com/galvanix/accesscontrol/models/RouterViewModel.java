package com.galvanix.accesscontrol.models;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.utils.DeepRoute;
import com.galvanix.accesscontrol.utils.Event;

/**
 * Passes deep links from MainActivity to the modules that handle them. In-app routes (a tab name
 * and its parameters) go out through onRoute(); intents forwarded from LaunchActivity (such as a
 * shared vCard) go out through onDeepLink(). Each value is wrapped in a single-use Event; a route's
 * listener checks the name (peekEvent) before it marks the route handled, so each takes only its own.
 */
public class RouterViewModel extends ViewModel {

    private final MutableLiveData<Event<DeepRoute>> mOnRoute = new MutableLiveData<>();
    private final MutableLiveData<Event<DeepLink>> mOnDeepLink = new MutableLiveData<>();

    public void onRoute(DeepRoute route) {
        publish(mOnRoute, new Event<>(route));
    }

    public LiveData<Event<DeepRoute>> onRoute() {
        return mOnRoute;
    }

    /**
     * Only the intent is kept, so the view model never holds on to the activity passed in.
     */
    public void onDeepLink(Context context, Intent intent) {
        if (intent == null)
            return;

        publish(mOnDeepLink, new Event<>(new DeepLink(intent)));
    }

    public LiveData<Event<DeepLink>> onDeepLink() {
        return mOnDeepLink;
    }

    /**
     * setValue only works on the main thread; from any other thread the value is posted.
     */
    private static <T> void publish(MutableLiveData<T> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper())
            data.setValue(value);
        else
            data.postValue(value);
    }

    /**
     * An intent that reached the app from outside, e.g. ACTION_SEND with a "text/x-vcard" stream.
     */
    public static class DeepLink {
        private final Intent mIntent;

        public DeepLink(Intent intent) {
            mIntent = intent;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
