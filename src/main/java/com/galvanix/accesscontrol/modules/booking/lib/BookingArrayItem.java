package com.galvanix.accesscontrol.modules.booking.lib;

import java.util.Date;

/**
 * One of the member's recent pre-bookings, as listed by the advanced booking screen and kept in
 * AppData.quickBookList.
 */
public class BookingArrayItem {
    public Date BookingDateTime;
    public String CaseID;
    /**
     * The PIN part of CaseID, or "NoPin".
     */
    public String BookingPin;
    public String StatusCode;
    public String VisitorName;
    public String VisitorPhoneNumber;

    public BookingArrayItem() {
    }
}
