package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;

import io.reactivex.Single;

/**
 * One way of opening an access point (Bluetooth, online...). A refusal the server reports comes
 * as a result carrying its exception; a failure to reach the access point as an error.
 */
public interface ITriggerStrategy {

    Single<RemoteTriggerResult> Trigger(Context context, Remote remote);

    String getTag();
}
