package com.galvanix.accesscontrol.models;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModel;

/**
 * Holds the deep link LaunchActivity was opened with while the splash screen decides where to go,
 * so it can be handed on to registration or to MainActivity.
 */
public class LaunchViewModel extends ViewModel {

    /**
     * Query parameter of a registration link; the same name as the registration extra key.
     */
    private static final String PARAM_CLIENT_CONFIG_KEY = "ClientConfigKey";

    /**
     * The pending deep link, or null. LaunchActivity clears it once it has been forwarded.
     */
    public Intent mRoute;

    public void onRoute(Intent route) {
        mRoute = route;
    }

    /**
     * A link is a registration request when it is a VIEW link whose URL carries a ClientConfigKey
     * query parameter or whose path mentions registration, e.g.
     * "https://host/register?ClientConfigKey=abc". Shared content (vCards and the like) is not.
     */
    public boolean isRegistrationRequest() {
        if (mRoute == null || !Intent.ACTION_VIEW.equals(mRoute.getAction()))
            return false;

        Uri data = mRoute.getData();
        if (data == null || !data.isHierarchical())
            return false;

        if (data.getQueryParameter(PARAM_CLIENT_CONFIG_KEY) != null)
            return true;

        String path = data.getPath();
        return path != null && path.toLowerCase().contains("regist");
    }
}
