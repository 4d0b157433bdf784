package com.galvanix.accesscontrol.modules.registration.lib.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One estate (client) that knows a mobile number, as the registration server lists it: its client
 * config key, its name and the number's membership there.
 */
public class Client {

    private final String mClientConfigKey;
    private final String mClientName;
    private final String mMembershipNumber;

    public Client(String clientConfigKey, String clientName, String membershipNumber) {
        mClientConfigKey = clientConfigKey;
        mClientName = clientName;
        mMembershipNumber = membershipNumber;
    }

    /**
     * Reads an entry of the server's Clients array. ClientConfigKey is required; a missing
     * ClientName becomes the key.
     */
    public Client(JSONObject json) throws JSONException {
        this(json.getString("ClientConfigKey"), json.optString("ClientName", json.getString("ClientConfigKey")),
                json.optString("MembershipNumber", ""));
    }

    public String getMembershipNumber() {
        return mMembershipNumber;
    }

    public String getClientConfigKey() {
        return mClientConfigKey;
    }

    public String getClientName() {
        return mClientName;
    }

    @Override
    public String toString() {
        return mClientName;
    }
}
