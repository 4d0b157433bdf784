package com.galvanix.accesscontrol.modules.remote.lib;

import android.content.Context;

import com.galvanix.accesscontrol.lib.exceptions.VersionException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One request to open an access point: its id (the access point's Barcode), the extras sent
 * along, the strategy that opens it and a log of the attempt that goes to the server when it
 * fails.
 */
public class Remote {

    /**
     * Decides when asked whether the user must confirm the trigger.
     */
    public interface AuthenticationRequirement {
        boolean isRequired();
    }

    private final String mRemoteID;
    private final UUID mTransactionID = UUID.randomUUID();
    private final long mCreated = System.currentTimeMillis();
    private final StringBuilder mLog = new StringBuilder();
    private final Map<String, Object> mExtras;
    private final RemoteStrategy mStrategy;
    private final String mRemoteTypeIdentifier;
    private String mRemoteName;
    private String mRemoteType;
    private boolean mAutoTriggerRemote;
    private AuthenticationRequirement mAuthenticationRequired = () -> false;

    private Remote(Builder builder, RemoteStrategy strategy) {
        mRemoteID = builder.mRemoteID;
        mExtras = builder.mExtras;
        mRemoteTypeIdentifier = builder.mRemoteTypeIdentifier;
        mRemoteName = builder.mRemoteName;
        mStrategy = strategy;
    }

    /**
     * Runs the strategy when subscribed, off the main thread, and delivers on the main thread. A
     * result saying the app is too old fails the Single, so the update prompt shows: retrying
     * can't help.
     */
    public Single<RemoteTriggerResult> Trigger(Context context) {
        log("Trigger: " + mStrategy);
        return Single.defer(() -> mStrategy.doTrigger(context, this))
                .flatMap(result -> result.getException() instanceof VersionException
                        ? Single.<RemoteTriggerResult>error(result.getException())
                        : Single.just(result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    public UUID getTransactionID() {
        return mTransactionID;
    }

    public String getRemoteName() {
        return mRemoteName;
    }

    public void setRemoteName(String remoteName) {
        mRemoteName = remoteName;
    }

    public String getRemoteTypeIdentifier() {
        return mRemoteTypeIdentifier;
    }

    /**
     * The kind shown while triggering; the type identifier unless one was set.
     */
    public String getRemoteType() {
        return mRemoteType != null ? mRemoteType : mRemoteTypeIdentifier;
    }

    public void setRemoteType(String remoteType) {
        mRemoteType = remoteType;
    }

    public boolean isAutoTriggerRemote() {
        return mAutoTriggerRemote;
    }

    public void setAutoTriggerRemote(boolean autoTriggerRemote) {
        mAutoTriggerRemote = autoTriggerRemote;
    }

    public boolean isAuthenticationRequired() {
        return mAuthenticationRequired.isRequired();
    }

    public void setIsAuthenticationRequired(AuthenticationRequirement requirement) {
        mAuthenticationRequired = requirement;
    }

    public Map<String, Object> getExtras() {
        return mExtras;
    }

    public boolean hasExtra(String key) {
        return mExtras.containsKey(key);
    }

    public Object getExtra(String key) {
        return mExtras.get(key);
    }

    public void addExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    /**
     * Milliseconds since the remote was made.
     */
    public long getDuration() {
        return System.currentTimeMillis() - mCreated;
    }

    /**
     * The log of this attempt, one line per entry.
     */
    public String getStackTrace() {
        synchronized (mLog) {
            return mLog.toString();
        }
    }

    public void log(String message) {
        synchronized (mLog) {
            mLog.append('+').append(getDuration()).append("ms ").append(message).append('\n');
        }
    }

    public void log(String tag, String message) {
        log("[" + tag + "] " + message);
    }

    public static class Builder {
        private final String mRemoteID;
        private final Map<String, Object> mExtras = new HashMap<>();
        private String mRemoteTypeIdentifier;
        private String mRemoteName;

        public Builder(String remoteId) {
            mRemoteID = remoteId;
        }

        public Builder addExtra(String key, Object value) {
            mExtras.put(key, value);
            return this;
        }

        public Builder setRemoteTypeIdentifer(String remoteTypeIdentifier) {
            mRemoteTypeIdentifier = remoteTypeIdentifier;
            return this;
        }

        public Builder setRemoteName(String remoteName) {
            mRemoteName = remoteName;
            return this;
        }

        public Remote build(RemoteStrategy strategy) {
            return new Remote(this, strategy);
        }
    }
}
