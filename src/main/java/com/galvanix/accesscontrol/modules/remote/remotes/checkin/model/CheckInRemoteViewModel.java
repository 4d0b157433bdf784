package com.galvanix.accesscontrol.modules.remote.remotes.checkin.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.model.BarcodeViewModel;
import com.galvanix.accesscontrol.utils.Event;

/**
 * Turns a scanned visitor QR code into a check-in remote, which the Remotes screen triggers: the
 * server checks the visitor in and names them in its answer.
 */
public class CheckInRemoteViewModel {

    private final MutableLiveData<Event<Remote>> mOnCheckIn = new MutableLiveData<>();

    public void onCheckIn(String code, String photo) {
        try {
            mOnCheckIn.setValue(new Event<>(new Remote.Builder(code)
                    .addExtra(BarcodeViewModel.PARAM_KEY_IMAGE, photo)
                    .setRemoteTypeIdentifer("CheckInRemote")
                    .setRemoteName("Visitor Check In")
                    .build(RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.CheckIn))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public LiveData<Event<Remote>> onCheckIn() {
        return mOnCheckIn;
    }
}
