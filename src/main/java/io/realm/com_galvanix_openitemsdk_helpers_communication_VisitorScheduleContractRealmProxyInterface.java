/*
 * Declares the Realm accessor pairs for a visitor schedule, with one getter and one setter per
 * field sharing a type. A schedule combines a StartDate to EndDate range with seven primitive
 * weekday flags, an AfterHours flag and a MaxEntriesPerDay count. It also stores IsValid and
 * ValidationMessage alongside those fields.
 */
package io.realm;

import java.util.Date;

public interface com_galvanix_openitemsdk_helpers_communication_VisitorScheduleContractRealmProxyInterface {
    public String realmGet$VisitorScheduleGuid();
    public void realmSet$VisitorScheduleGuid(String value);
    public String realmGet$VisitorName();
    public void realmSet$VisitorName(String value);
    public String realmGet$CustomerName();
    public void realmSet$CustomerName(String value);
    public String realmGet$CustomerDisplayName();
    public void realmSet$CustomerDisplayName(String value);
    public Date realmGet$StartDate();
    public void realmSet$StartDate(Date value);
    public Date realmGet$EndDate();
    public void realmSet$EndDate(Date value);
    public String realmGet$PIN();
    public void realmSet$PIN(String value);
    /**
     * Biometric is a boxed Boolean and may be null, unlike the primitive weekday flags that
     * follow.
     */
    public Boolean realmGet$Biometric();
    public void realmSet$Biometric(Boolean value);
    /**
     * Monday through Sunday are primitive booleans, one per weekday, so each is always true or
     * false and never null.
     */
    public boolean realmGet$Monday();
    public void realmSet$Monday(boolean value);
    public boolean realmGet$Tuesday();
    public void realmSet$Tuesday(boolean value);
    public boolean realmGet$Wednesday();
    public void realmSet$Wednesday(boolean value);
    public boolean realmGet$Thursday();
    public void realmSet$Thursday(boolean value);
    public boolean realmGet$Friday();
    public void realmSet$Friday(boolean value);
    public boolean realmGet$Saturday();
    public void realmSet$Saturday(boolean value);
    public boolean realmGet$Sunday();
    public void realmSet$Sunday(boolean value);
    public boolean realmGet$AfterHours();
    public void realmSet$AfterHours(boolean value);
    /**
     * IsValid is a stored primitive boolean, kept beside ValidationMessage, which is a String that
     * may be null.
     */
    public boolean realmGet$IsValid();
    public void realmSet$IsValid(boolean value);
    public String realmGet$ValidationMessage();
    public void realmSet$ValidationMessage(String value);
    public String realmGet$PersonIdentifier();
    public void realmSet$PersonIdentifier(String value);
    public String realmGet$CustomerID();
    public void realmSet$CustomerID(String value);
    public String realmGet$FacialTemplatePhotoGuid();
    public void realmSet$FacialTemplatePhotoGuid(String value);
    public String realmGet$VehicleRegNo();
    public void realmSet$VehicleRegNo(String value);
    public String realmGet$ReferenceNumber();
    public void realmSet$ReferenceNumber(String value);
    /**
     * Repeat is a primitive boolean, so it defaults to false when never set.
     */
    public boolean realmGet$Repeat();
    public void realmSet$Repeat(boolean value);
    /**
     * MaxEntriesPerDay is a primitive int and can't be null. A value of 0 is stored as is, and
     * nothing here gives it a special meaning.
     */
    public int realmGet$MaxEntriesPerDay();
    public void realmSet$MaxEntriesPerDay(int value);
}
