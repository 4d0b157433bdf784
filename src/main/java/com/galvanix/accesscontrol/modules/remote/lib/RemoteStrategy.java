/*
 * Builds a remote's opening as a lazy chain of Singles: validation, then trigger, with an optional
 * failover strategy taking over on error. doTrigger only assembles the chain; nothing runs until
 * subscription. Validation parameters are merged into the remote's extras before the trigger
 * starts, so the trigger can read them. Failover is another RemoteStrategy and may have its own
 * check and failover.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.triggers.ITriggerStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.validators.IValidationStrategy;

import io.reactivex.Single;

import java.util.Collections;
import java.util.Map;

/**
 * How a remote is opened: an optional check first (its parameters join the remote's extras), then
 * the trigger; when the trigger fails, the failover strategy, if any, is tried instead.
 */
public class RemoteStrategy {

    public enum RemoteType {
        Bluetooth,
        BluetoothWithOnlineFailover,
        Online,
        Barcode,
        CheckIn,
        PasswordlessSignIn
    }

    private final ITriggerStrategy mTrigger;
    private IValidationStrategy mValidation;
    /**
     * Fixed at construction, unlike the validation, which can be swapped later.
     */
    private final RemoteStrategy mFailover;

    public RemoteStrategy(ITriggerStrategy trigger, IValidationStrategy validation, RemoteStrategy failover) {
        mTrigger = trigger;
        mValidation = validation;
        mFailover = failover;
    }

    public void setValidationStrategy(IValidationStrategy validation) {
        mValidation = validation;
    }

    public Single<RemoteTriggerResult> doTrigger(Context context, Remote remote) {
        // Without validation an empty map goes through the same flatMap, so the trigger path stays
        // the same.
        Single<Map<String, Object>> checked = mValidation == null
                ? Single.just(Collections.<String, Object>emptyMap())
                : mValidation.doValidation(context, remote);
        Single<RemoteTriggerResult> triggered = checked.flatMap(params -> {
            // A parameter replaces any extra with the same key.
            remote.getExtras().putAll(params);
            return mTrigger.Trigger(context, remote);
        });
        if (mFailover == null) {
            return triggered;
        }
        // Only an error signal switches to failover, including a failed validation. A
        // RemoteTriggerResult that carries an exception is a success here and does not fail over.
        return triggered.onErrorResumeNext(e -> {
            remote.log(mTrigger.getTag(), "Failed, trying " + mFailover + ": " + e);
            return mFailover.doTrigger(context, remote);
        });
    }

    @Override
    public String toString() {
        return mTrigger.getTag() + (mValidation != null ? " after " + mValidation.getTag() : "");
    }
}
