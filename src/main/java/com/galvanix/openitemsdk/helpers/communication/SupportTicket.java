/*
 * Keeps one support ticket as a Realm row, built from the server's JSON by the JSONObject
 * constructor. It implements the generated proxy interface's realmGet$/realmSet$ pairs, and the
 * public getters and setters all delegate to them. The same code therefore reads fields on an
 * unmanaged copy and the stored row when Realm substitutes its proxy.
 */
package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.JSONHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_SupportTicketRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm-persisted support ticket of this member, keyed by the server's TicketGUID. State is the
 * server's status name (SupportTicketStatusName) and Conversation the ticket's replies as the JSON
 * array the details call answers, kept so the ticket can be read offline.
 */
public class SupportTicket extends RealmObject implements
        com_galvanix_openitemsdk_helpers_communication_SupportTicketRealmProxyInterface {

    /**
     * Primary key, so a ticket read again with the same TicketGUID maps to the same row.
     */
    @PrimaryKey
    public String TicketGUID;
    public String QueryType;
    public String Description;
    public String State;
    /**
     * 0 when the JSON has no SupportTicketStatusID, because optInt falls back to 0.
     */
    public int StatusID;
    public Date CreatedDate;
    /**
     * Null until an answer that carries Replies is read.
     */
    public String Conversation;

    /**
     * Realm needs this no-argument constructor to build managed instances.
     */
    public SupportTicket() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads one ticket of the server's list or details answer.
     *
     * @throws JSONException when the ticket has no TicketGUID, so the caller skips it.
     */
    public SupportTicket(JSONObject json) throws JSONException {
        // Chains to the no-argument constructor so any proxy setup runs before the setters.
        this();
        realmSet$TicketGUID(json.getString("TicketGUID"));
        // optString turns missing keys into empty strings, so these fields are not null after this
        // constructor.
        realmSet$QueryType(json.optString("QueryType"));
        realmSet$Description(json.optString("Description"));
        realmSet$State(json.optString("SupportTicketStatusName"));
        realmSet$StatusID(json.optInt("SupportTicketStatusID"));
        realmSet$CreatedDate(JSONHelper.getDate(json, "CreatedDate"));
        // Stores the array as JSON text. A list answer without Replies leaves Conversation null,
        // and a Replies value that is not an array makes getJSONArray throw a JSONException to the
        // caller.
        if (json.has("Replies"))
            realmSet$Conversation(json.getJSONArray("Replies").toString());
    }

    /**
     * Public accessors delegate to the realm pairs rather than the fields, so a managed ticket is
     * read and written through its proxy.
     */
    public String getTicketGUID() { return realmGet$TicketGUID(); }
    public void setTicketGUID(String ticketGUID) { realmSet$TicketGUID(ticketGUID); }
    public String getQueryType() { return realmGet$QueryType(); }
    public void setQueryType(String queryType) { realmSet$QueryType(queryType); }
    public String getDescription() { return realmGet$Description(); }
    public void setDescription(String description) { realmSet$Description(description); }
    public String getState() { return realmGet$State(); }
    public void setState(String state) { realmSet$State(state); }
    public int getStatusID() { return realmGet$StatusID(); }
    public void setStatusID(int statusID) { realmSet$StatusID(statusID); }
    public Date getCreatedDate() { return realmGet$CreatedDate(); }
    public void setCreatedDate(Date createdDate) { realmSet$CreatedDate(createdDate); }
    public String getConversation() { return realmGet$Conversation(); }
    public void setConversation(String conversation) { realmSet$Conversation(conversation); }

    /**
     * Implementations of the proxy interface that only touch the fields; on a managed object
     * Realm's proxy overrides them.
     */
    @Override public String realmGet$TicketGUID() { return TicketGUID; }
    @Override public void realmSet$TicketGUID(String value) { TicketGUID = value; }
    @Override public String realmGet$QueryType() { return QueryType; }
    @Override public void realmSet$QueryType(String value) { QueryType = value; }
    @Override public String realmGet$Description() { return Description; }
    @Override public void realmSet$Description(String value) { Description = value; }
    @Override public String realmGet$State() { return State; }
    @Override public void realmSet$State(String value) { State = value; }
    @Override public int realmGet$StatusID() { return StatusID; }
    @Override public void realmSet$StatusID(int value) { StatusID = value; }
    @Override public Date realmGet$CreatedDate() { return CreatedDate; }
    @Override public void realmSet$CreatedDate(Date value) { CreatedDate = value; }
    @Override public String realmGet$Conversation() { return Conversation; }
    @Override public void realmSet$Conversation(String value) { Conversation = value; }
}
