package com.galvanix.accesscontrol.modules.support.model;

import java.util.List;

/**
 * What the ticket list call brings besides the tickets, which go to Realm: the support contacts,
 * the estate's description of the support desk and its user manual link (either may be null).
 */
public class RequestTicketResponse {
    public List<SupportContact> mContacts;
    public String mDisclaimer;
    public String mUserManualURL;
}
