package com.galvanix.openitemsdk.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Realm-persisted schedule of a regular visitor: the visit period, the weekdays with their time
 * codes ("Disabled" when none), venues and purposes (comma separated), vehicle and the biometric
 * rule. Comments is the server's message for the visitor.
 */
public class RegularVisitorScheduleContract extends RealmObject {
    @PrimaryKey
    public String VisitorScheduleGuid;
    public String VisitorName;
    public String Comments;
    public String PIN;
    public String VehicleRegNo;
    public String VehicleMake;
    public String Amenities;
    public String Purposes;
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
    public Boolean Approved;
    public boolean Biometric;

    public String realmGet$VisitorScheduleGuid() {
        return VisitorScheduleGuid;
    }

    public String realmGet$Comments() {
        return Comments;
    }

    public Date realmGet$StartDate() {
        return StartDate;
    }

    public Date realmGet$EndDate() {
        return EndDate;
    }

    public boolean realmGet$AfterHours() {
        return AfterHours;
    }

    public boolean realmGet$Monday() {
        return Monday;
    }

    public boolean realmGet$Tuesday() {
        return Tuesday;
    }

    public boolean realmGet$Wednesday() {
        return Wednesday;
    }

    public boolean realmGet$Thursday() {
        return Thursday;
    }

    public boolean realmGet$Friday() {
        return Friday;
    }

    public boolean realmGet$Saturday() {
        return Saturday;
    }

    public boolean realmGet$Sunday() {
        return Sunday;
    }

    public String realmGet$MondayTimeCode() {
        return MondayTimeCode;
    }

    public void realmSet$MondayTimeCode(String value) {
        MondayTimeCode = value;
    }

    public String realmGet$TuesdayTimeCode() {
        return TuesdayTimeCode;
    }

    public void realmSet$TuesdayTimeCode(String value) {
        TuesdayTimeCode = value;
    }

    public String realmGet$WednesdayTimeCode() {
        return WednesdayTimeCode;
    }

    public void realmSet$WednesdayTimeCode(String value) {
        WednesdayTimeCode = value;
    }

    public String realmGet$ThursdayTimeCode() {
        return ThursdayTimeCode;
    }

    public void realmSet$ThursdayTimeCode(String value) {
        ThursdayTimeCode = value;
    }

    public String realmGet$FridayTimeCode() {
        return FridayTimeCode;
    }

    public void realmSet$FridayTimeCode(String value) {
        FridayTimeCode = value;
    }

    public String realmGet$SaturdayTimeCode() {
        return SaturdayTimeCode;
    }

    public void realmSet$SaturdayTimeCode(String value) {
        SaturdayTimeCode = value;
    }

    public String realmGet$SundayTimeCode() {
        return SundayTimeCode;
    }

    public void realmSet$SundayTimeCode(String value) {
        SundayTimeCode = value;
    }

    public boolean realmGet$Biometric() {
        return Biometric;
    }

    public void realmSet$Biometric(boolean value) {
        Biometric = value;
    }
}
