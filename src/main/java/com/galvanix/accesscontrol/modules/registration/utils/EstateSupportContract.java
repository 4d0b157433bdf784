package com.galvanix.accesscontrol.modules.registration.utils;

/**
 * One estate offered by the support form's estate search: the server's id, code, config key and
 * name, and the address that takes the estate's registration requests ("" when it has none).
 * The name is what the autocomplete list shows.
 */
public class EstateSupportContract {

    private final int mClientID;
    private final String mClientCode;
    private final String mClientConfigKey;
    private final String mClientName;
    private final String mRegistrationEmail;

    public EstateSupportContract(int clientID, String clientCode, String clientConfigKey,
                                 String clientName, String registrationEmail) {
        mClientID = clientID;
        mClientCode = clientCode;
        mClientConfigKey = clientConfigKey;
        mClientName = clientName;
        mRegistrationEmail = registrationEmail;
    }

    public int getClientID() {
        return mClientID;
    }

    public String getClientCode() {
        return mClientCode;
    }

    public String getClientConfigKey() {
        return mClientConfigKey;
    }

    public String getClientName() {
        return mClientName;
    }

    public String getRegistrationEmail() {
        return mRegistrationEmail;
    }

    @Override
    public String toString() {
        return mClientName;
    }
}
