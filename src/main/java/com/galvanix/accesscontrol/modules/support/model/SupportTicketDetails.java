package com.galvanix.accesscontrol.modules.support.model;

import com.galvanix.openitemsdk.helpers.JSONHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The details call's answer for one ticket: its status and its conversation (Replies, oldest first,
 * each {Message, From, CreatedDate, AttachmentName}). Missing values stay empty.
 */
public class SupportTicketDetails {

    public String SupportTicketStatusName;
    public int SupportTicketStatusID;
    public String QueryType;
    public String Description;
    public Date CreatedDate;
    public JSONArray Replies;

    public SupportTicketDetails(JSONObject json) {
        SupportTicketStatusName = json.optString("SupportTicketStatusName");
        SupportTicketStatusID = json.optInt("SupportTicketStatusID");
        QueryType = json.optString("QueryType");
        Description = json.optString("Description");
        CreatedDate = JSONHelper.getDate(json, "CreatedDate");
        Replies = json.optJSONArray("Replies") != null ? json.optJSONArray("Replies") : new JSONArray();
    }
}
