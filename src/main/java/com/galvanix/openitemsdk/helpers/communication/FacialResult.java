package com.galvanix.openitemsdk.helpers.communication;

/**
 * Result of a facial verification: 5013 is a match, 5014 and 5018 are no match.
 */
public class FacialResult {
    public int ResultCode;

    public FacialResult() {
    }
}
