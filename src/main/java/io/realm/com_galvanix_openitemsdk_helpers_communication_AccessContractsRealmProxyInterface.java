/*
 * Declares the Realm accessor pairs for an access-contract record: one realmGet$ that returns a
 * stored field and one realmSet$ that takes its new value. Each field's getter and setter share a
 * Java type, and that type fixes whether the stored value can be null. Changing a field's type or
 * name therefore means changing both of its signatures together.
 */
package io.realm;

import java.util.Date;

public interface com_galvanix_openitemsdk_helpers_communication_AccessContractsRealmProxyInterface {
    /**
     * AutoTriggerThreshold is a primitive int rather than Integer, so it can never be null. A
     * value that was never set reads as 0.
     */
    public int realmGet$AutoTriggerThreshold();
    public void realmSet$AutoTriggerThreshold(int value);
    public String realmGet$Barcode();
    public void realmSet$Barcode(String value);
    public String realmGet$BarcodeHash();
    public void realmSet$BarcodeHash(String value);
    public String realmGet$CheckpointID();
    public void realmSet$CheckpointID(String value);
    public String realmGet$Direction();
    public void realmSet$Direction(String value);
    /**
     * Active, like Visible and Strict below, is a primitive boolean, so it is always true or false
     * and never null.
     */
    public boolean realmGet$Active();
    public void realmSet$Active(boolean value);
    public String realmGet$CheckpointName();
    public void realmSet$CheckpointName(String value);
    public String realmGet$Description();
    public void realmSet$Description(String value);
    public String realmGet$CheckpointType();
    public void realmSet$CheckpointType(String value);
    public String realmGet$ShortName();
    public void realmSet$ShortName(String value);
    public boolean realmGet$Visible();
    public void realmSet$Visible(boolean value);
    /**
     * StartDate and EndDate are Date references and may be null, unlike the primitive fields of
     * this record.
     */
    public Date realmGet$StartDate();
    public void realmSet$StartDate(Date value);
    public Date realmGet$EndDate();
    public void realmSet$EndDate(Date value);
    /**
     * There is one time code for each weekday, from Monday through Sunday. Each is held as a
     * String in its own pair, seven pairs in all.
     */
    public String realmGet$MondayTimeCode();
    public void realmSet$MondayTimeCode(String value);
    public String realmGet$TuesdayTimeCode();
    public void realmSet$TuesdayTimeCode(String value);
    public String realmGet$WednesdayTimeCode();
    public void realmSet$WednesdayTimeCode(String value);
    public String realmGet$ThursdayTimeCode();
    public void realmSet$ThursdayTimeCode(String value);
    public String realmGet$FridayTimeCode();
    public void realmSet$FridayTimeCode(String value);
    public String realmGet$SaturdayTimeCode();
    public void realmSet$SaturdayTimeCode(String value);
    public String realmGet$SundayTimeCode();
    public void realmSet$SundayTimeCode(String value);
    public boolean realmGet$Strict();
    public void realmSet$Strict(boolean value);
    /**
     * LastSeen is a long, not a Date, so it stores a plain number. Its unit is decided by the code
     * that writes it, not here.
     */
    public long realmGet$LastSeen();
    public void realmSet$LastSeen(long value);
    public int realmGet$SignalThreshold();
    public void realmSet$SignalThreshold(int value);
    public String realmGet$Image();
    public void realmSet$Image(String value);
    public String realmGet$ExtraData();
    public void realmSet$ExtraData(String value);
}
