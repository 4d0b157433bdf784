package com.galvanix.openitemsdk.helpers.communication;

/**
 * User types of the user register, known to the app only by their server IDs (the IDs the
 * loaders ask for are in UserContract.c_DefaultUserTypeFilter).
 */
public enum EnumUserTypes {
    ;

    /**
     * Display text of a user type, e.g. "UserType: 3".
     */
    public static String getStringValueFromInt(int userTypeID) {
        return "UserType: " + userTypeID;
    }
}
