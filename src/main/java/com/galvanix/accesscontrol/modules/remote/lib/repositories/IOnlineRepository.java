package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

import java.util.Map;

/**
 * The server calls of the online remotes. A reply whose ReturnCode is not 200 comes with its
 * Error set and its JSONObjectResult holding ReturnCode and Message.
 */
public interface IOnlineRepository {

    Single<HttpResponseResult> trigger(String remoteId, Map<String, Object> params);
}
