package com.galvanix.openitemsdk.helpers.communication;

/**
 * A display item with a photo, given either as a URL to load or as image bytes held on the item.
 */
public interface IPhotoDisplayItem extends IDisplayItem {

    String getPhotoUrl();

    boolean hasImage();

    byte[] getImage();

    void setImage(byte[] imageBytes);

    void setImageBase64(String imageBase64);
}
