/*
 * Declares one getter/setter pair per support ticket column, seven in all, each pair sharing its
 * column's name and value type.
 */
package io.realm;

import java.util.Date;

/**
 * Accessors for the SupportTicket model. Each pair must match its field's name and type.
 */
public interface com_galvanix_openitemsdk_helpers_communication_SupportTicketRealmProxyInterface {
    public String realmGet$TicketGUID();
    public void realmSet$TicketGUID(String value);
    public String realmGet$QueryType();
    public void realmSet$QueryType(String value);
    public String realmGet$Description();
    public void realmSet$Description(String value);
    public String realmGet$State();
    public void realmSet$State(String value);
    /**
     * StatusID is a primitive int, so its column is required and reads as a number, never null,
     * unlike the String and Date columns.
     */
    public int realmGet$StatusID();
    public void realmSet$StatusID(int value);
    public Date realmGet$CreatedDate();
    public void realmSet$CreatedDate(Date value);
    public String realmGet$Conversation();
    public void realmSet$Conversation(String value);
}
