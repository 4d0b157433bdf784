/*
 * Stand-in for android-contactpicker's ContactPictureType (see Contact for why it is replaced).
 * The kind of contact badge wanted; the small stand-in picker draws no pictures, so it is only
 * accepted.
 */
package com.onegravity.contactpicker.picture;

public enum ContactPictureType {
    ROUND
}
