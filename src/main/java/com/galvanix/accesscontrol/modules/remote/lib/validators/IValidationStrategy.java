package com.galvanix.accesscontrol.modules.remote.lib.validators;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;

import io.reactivex.Single;

import java.util.Map;

/**
 * A check made before a trigger; its parameters are added to the remote's extras, which the
 * trigger sends on.
 */
public interface IValidationStrategy {

    Single<Map<String, Object>> doValidation(Context context, Remote remote);

    String getTag();
}
