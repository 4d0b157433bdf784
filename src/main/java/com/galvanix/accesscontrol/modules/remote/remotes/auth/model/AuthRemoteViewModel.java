package com.galvanix.accesscontrol.modules.remote.remotes.auth.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.model.BarcodeViewModel;
import com.galvanix.accesscontrol.utils.Event;

import io.reactivex.Single;

/**
 * Passwordless sign-in: a sign-in QR code shown by another screen (e.g. the estate's web portal)
 * is scanned and sent to the server, which signs that screen in as this member.
 */
public class AuthRemoteViewModel {

    private final MutableLiveData<Event<Remote>> mOnPasswordlessSignIn = new MutableLiveData<>();
    private final MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();

    public void onPasswordlessSignIn(String code, String image) {
        try {
            mOnPasswordlessSignIn.setValue(new Event<>(new Remote.Builder(code)
                    .addExtra(BarcodeViewModel.PARAM_KEY_IMAGE, image)
                    .setRemoteTypeIdentifer("PasswordlessSignIn")
                    .setRemoteName("Passwordless Sign In")
                    .build(RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.PasswordlessSignIn))));
        } catch (Exception e) {
            mOnException.setValue(new Event<>(e));
        }
    }

    /**
     * Delivers on the main thread; the result carries the server's message, or its refusal.
     */
    public Single<RemoteTriggerResult> doPasswordlessSignIn(Remote remote) {
        return remote.Trigger(AccessControlApplication.getAppContext());
    }

    public LiveData<Event<Remote>> onPasswordlessSignIn() {
        return mOnPasswordlessSignIn;
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }
}
