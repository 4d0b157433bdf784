package com.galvanix.accesscontrol.modules.booking.channels.regulars.adapters;

import com.galvanix.accesscontrol.modules.booking.channels.regulars.lib.VisitorSchedule;

/**
 * A regular or prospective visitor as the server lists them, before it is stored in Realm. Kept
 * in AppData.regularsList.
 */
public class VisitorArrayItem {
    public String VisitorGuid;
    public String VisitorName;
    public String PersonIdentifier;
    public String ContactNumber;
    /**
     * The server's StatusMessage.
     */
    public String Status;
    public String FacialTemplatePhotoGuid;
    public String NPRFacialTemplatePhotoGuid;
    public String NPRPhotoGuid;
    /**
     * Null for a visitor without a schedule.
     */
    public VisitorSchedule VisitorSchedule;

    public VisitorArrayItem() {
    }
}
