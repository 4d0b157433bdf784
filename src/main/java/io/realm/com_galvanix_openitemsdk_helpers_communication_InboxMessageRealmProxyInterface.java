package io.realm;

import java.util.Date;

/**
 * Accessors for the InboxMessage model. Each pair must match its field's name and type.
 */
public interface com_galvanix_openitemsdk_helpers_communication_InboxMessageRealmProxyInterface {
    public String realmGet$messageGuid();
    public void realmSet$messageGuid(String value);
    public String realmGet$subject();
    public void realmSet$subject(String value);
    public String realmGet$body();
    public void realmSet$body(String value);
    public String realmGet$messageType();
    public void realmSet$messageType(String value);
    public String realmGet$messageTag();
    public void realmSet$messageTag(String value);
    public String realmGet$thumbnail();
    public void realmSet$thumbnail(String value);
    public String realmGet$fileURL();
    public void realmSet$fileURL(String value);
    public Date realmGet$creationDate();
    public void realmSet$creationDate(Date value);
    public Date realmGet$lastModifiedDate();
    public void realmSet$lastModifiedDate(Date value);
    /**
     * The four flags are primitive booleans, so they are required columns and never null.
     */
    public boolean realmGet$isRead();
    public void realmSet$isRead(boolean value);
    public boolean realmGet$isReceived();
    public void realmSet$isReceived(boolean value);
    public boolean realmGet$isActive();
    public void realmSet$isActive(boolean value);
    public boolean realmGet$isMarkedAsDeleted();
    public void realmSet$isMarkedAsDeleted(boolean value);
}
