package com.galvanix.accesscontrol.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-app route taken from a deep link: the name of the tab or screen it is meant for (for
 * example "SupportTicket") and its parameters (for example "url" with the full link).
 */
public class DeepRoute {

    private final String mName;
    private final Map<String, Object> mParams;

    public DeepRoute(String name, Map<String, Object> params) {
        mName = name;
        mParams = (params == null) ? new HashMap<>() : params;
    }

    public String getName() {
        return mName;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }
}
