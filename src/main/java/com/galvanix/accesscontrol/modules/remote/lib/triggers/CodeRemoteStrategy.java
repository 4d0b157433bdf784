package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.OnlineRepository;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a scanned QR code (the remote's id, e.g. a visitor's check-in code or a sign-in code) with
 * the remote's extras to one server call. The server's Message becomes the result's message and the
 * remote's name; a refusal comes back as a result carrying a ServerMessageException.
 */
public class CodeRemoteStrategy implements ITriggerStrategy {

    private final OnlineRepository mRepository;
    private final String mPath;

    public CodeRemoteStrategy(OnlineRepository repository, String path) {
        mRepository = repository;
        mPath = path;
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(Context context, Remote remote) {
        Map<String, Object> params = new HashMap<>(remote.getExtras());
        params.put("Code", remote.getRemoteID());
        return mRepository.post(mPath, params).map(response -> {
            String message = response.JSONObjectResult.optString("Message", "");
            remote.log(getTag(), response.JSONObjectResult.optInt("ReturnCode", -1) + " " + message);
            RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote).build();
            if (response.Error != null) {
                result.setException(new ServerMessageException(message));
            } else {
                result.setMessage(message);
                remote.setRemoteName(message);
            }
            return result;
        });
    }

    @Override
    public String getTag() {
        return "CodeStrategy " + mPath;
    }
}
