/*
 * Holds the data for one advanced booking request in public fields: the visitor, the visitor and
 * booking types, the start and end dates, the delivery method and the email. toString() writes
 * each field as a "name: value" line, with the dates written as yyyyMMdd.
 */
package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvancedBooking {

    public String VisitorName;
    public String VisitorPhoneNumber;
    public String VisitorType;
    public String BookingType;
    public Date BookingDateTime;
    public Date BookingEndDateTime;
    public String DeliveryMethod;
    public String VisitorEmail;

    @Override
    public String toString() {
        // Only the day is kept in the output, so two bookings at different times on the same day
        // print the same date line.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        StringBuilder s = new StringBuilder();
        s.append("VisitorName: "+this.VisitorName+"\n");
        s.append("VisitorPhoneNumber: "+this.VisitorPhoneNumber+"\n");
        s.append("VisitorType: "+this.VisitorType+"\n");
        s.append("BookingType: "+this.BookingType+"\n");
        // A null date makes format throw. The empty catch then drops that whole line, so the
        // output omits the entry rather than printing null.
        try{s.append("BookingDateTime: "+sdf.format(this.BookingDateTime)+"\n");}
        catch(Exception ex){}
        try{s.append("BookingEndDateTime: "+sdf.format(this.BookingEndDateTime)+"\n");}
        catch(Exception ex){}
        s.append("DeliveryMethod: "+this.DeliveryMethod+"\n");
        s.append("VisitorEmail: "+this.VisitorEmail+"\n");
        return s.toString();
    }
}
