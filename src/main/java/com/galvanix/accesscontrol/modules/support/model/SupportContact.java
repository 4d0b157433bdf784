package com.galvanix.accesscontrol.modules.support.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way to reach the estate's support desk. The number holds what the contact opens: a "tel:"
 * number, a WhatsApp link, a web link or a "mailto:" address (see SupportContactAdapter).
 */
public class SupportContact {

    public String mContactName;
    public String mContactNumber;

    public SupportContact(JSONObject json) throws JSONException {
        mContactName = json.getString("Name");
        mContactNumber = json.getString("Value");
    }
}
