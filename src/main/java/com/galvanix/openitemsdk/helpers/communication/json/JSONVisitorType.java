package com.galvanix.openitemsdk.helpers.communication.json;

import com.galvanix.openitemsdk.helpers.communication.VisitorTypeContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the visitor types of the contact payload's VisitorTypeContracts list.
 */
public class JSONVisitorType {

    private JSONVisitorType() {
    }

    /**
     * @throws JSONException when the entry has no VisitorTypeID, the key it is stored under.
     */
    public static VisitorTypeContract Parse(JSONObject json) throws JSONException {
        VisitorTypeContract visitorType = new VisitorTypeContract();
        visitorType.realmSet$VisitorTypeID(json.getInt("VisitorTypeID"));
        visitorType.realmSet$VisitorTypeName(json.isNull("VisitorTypeName") ? null : json.optString("VisitorTypeName", null));
        return visitorType;
    }
}
