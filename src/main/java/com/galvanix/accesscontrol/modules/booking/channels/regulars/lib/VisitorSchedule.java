package com.galvanix.accesscontrol.modules.booking.channels.regulars.lib;

import java.util.ArrayList;
import java.util.Date;

/**
 * A regular visitor's schedule as the server sends it: the visit period, the weekdays with their
 * time codes ("Disabled" when none), venues, purposes and vehicle.
 */
public class VisitorSchedule {
    public String VisitorScheduleGuid;
    public String VisitorName;
    public String Comments;
    public String PIN;
    public String VehicleRegNo;
    public String VehicleMake;

    public Date StartDate;
    public Date EndDate;

    public boolean Repeat;
    public boolean AfterHours;

    public boolean Monday;
    public boolean Tuesday;
    public boolean Wednesday;
    public boolean Thursday;
    public boolean Friday;
    public boolean Saturday;
    public boolean Sunday;

    public String MondayTimeCode;
    public String TuesdayTimeCode;
    public String WednesdayTimeCode;
    public String ThursdayTimeCode;
    public String FridayTimeCode;
    public String SaturdayTimeCode;
    public String SundayTimeCode;

    public ArrayList<String> Purposes;
    public ArrayList<String> Amenities;

    /**
     * Null when the server has not decided.
     */
    public Boolean Approved;
    public boolean biometric;

    public VisitorSchedule() {
    }
}
