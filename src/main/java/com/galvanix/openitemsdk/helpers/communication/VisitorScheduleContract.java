package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.StringHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_VisitorScheduleContractRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted visitor schedule (an expected visit with its PIN and allowed days), keyed by
 * VisitorScheduleGuid. Loaded by RefreshVisitorSchedules.
 */
public class VisitorScheduleContract extends RealmObject implements IDisplayItem,
        com_galvanix_openitemsdk_helpers_communication_VisitorScheduleContractRealmProxyInterface {
    @PrimaryKey
    public String VisitorScheduleGuid;
    public String VisitorName;
    public String CustomerName;
    public String CustomerDisplayName;
    public Date StartDate;
    public Date EndDate;
    public String PIN;
    public Boolean Biometric;
    public boolean Monday;
    public boolean Tuesday;
    public boolean Wednesday;
    public boolean Thursday;
    public boolean Friday;
    public boolean Saturday;
    public boolean Sunday;
    public boolean AfterHours;
    public boolean IsValid;
    public String ValidationMessage;
    public String PersonIdentifier;
    public String CustomerID;
    public String FacialTemplatePhotoGuid;
    public String VehicleRegNo;
    public String ReferenceNumber;
    public boolean Repeat;
    public int MaxEntriesPerDay;

    public VisitorScheduleContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String _id() {
        return realmGet$VisitorScheduleGuid();
    }

    @Override
    public String _display() {
        return realmGet$VisitorName();
    }

    /**
     * The visitor's name, followed by the customer visited when known.
     */
    @Override
    public String _displaySelect() {
        String customer = StringHelper.isNullOrEmpty(realmGet$CustomerDisplayName()) ? realmGet$CustomerName() : realmGet$CustomerDisplayName();
        if (StringHelper.isNullOrEmpty(customer)) {
            return realmGet$VisitorName();
        }
        return realmGet$VisitorName() + "\r\n" + customer;
    }

    @Override
    public void _set_display(String displayValue) {
        realmSet$VisitorName(displayValue);
    }

    /**
     * Orders by visitor name, ignoring case; schedules without a name come first.
     */
    @Override
    public int compareTo(IDisplayItem c) {
        String mine = _display() == null ? "" : _display();
        String other = c == null || c._display() == null ? "" : c._display();
        return mine.compareToIgnoreCase(other);
    }

    @Override
    public String realmGet$VisitorScheduleGuid() {
        return VisitorScheduleGuid;
    }

    @Override
    public void realmSet$VisitorScheduleGuid(String visitorScheduleGuid) {
        VisitorScheduleGuid = visitorScheduleGuid;
    }

    @Override
    public String realmGet$VisitorName() {
        return VisitorName;
    }

    @Override
    public void realmSet$VisitorName(String visitorName) {
        VisitorName = visitorName;
    }

    @Override
    public String realmGet$CustomerName() {
        return CustomerName;
    }

    @Override
    public void realmSet$CustomerName(String customerName) {
        CustomerName = customerName;
    }

    @Override
    public String realmGet$CustomerDisplayName() {
        return CustomerDisplayName;
    }

    @Override
    public void realmSet$CustomerDisplayName(String customerDisplayName) {
        CustomerDisplayName = customerDisplayName;
    }

    @Override
    public Date realmGet$StartDate() {
        return StartDate;
    }

    @Override
    public void realmSet$StartDate(Date startDate) {
        StartDate = startDate;
    }

    @Override
    public Date realmGet$EndDate() {
        return EndDate;
    }

    @Override
    public void realmSet$EndDate(Date endDate) {
        EndDate = endDate;
    }

    @Override
    public String realmGet$PIN() {
        return PIN;
    }

    @Override
    public void realmSet$PIN(String PIN) {
        this.PIN = PIN;
    }

    @Override
    public Boolean realmGet$Biometric() {
        return Biometric;
    }

    @Override
    public void realmSet$Biometric(Boolean biometric) {
        Biometric = biometric;
    }

    @Override
    public boolean realmGet$Monday() {
        return Monday;
    }

    @Override
    public void realmSet$Monday(boolean monday) {
        Monday = monday;
    }

    @Override
    public boolean realmGet$Tuesday() {
        return Tuesday;
    }

    @Override
    public void realmSet$Tuesday(boolean tuesday) {
        Tuesday = tuesday;
    }

    @Override
    public boolean realmGet$Wednesday() {
        return Wednesday;
    }

    @Override
    public void realmSet$Wednesday(boolean wednesday) {
        Wednesday = wednesday;
    }

    @Override
    public boolean realmGet$Thursday() {
        return Thursday;
    }

    @Override
    public void realmSet$Thursday(boolean thursday) {
        Thursday = thursday;
    }

    @Override
    public boolean realmGet$Friday() {
        return Friday;
    }

    @Override
    public void realmSet$Friday(boolean friday) {
        Friday = friday;
    }

    @Override
    public boolean realmGet$Saturday() {
        return Saturday;
    }

    @Override
    public void realmSet$Saturday(boolean saturday) {
        Saturday = saturday;
    }

    @Override
    public boolean realmGet$Sunday() {
        return Sunday;
    }

    @Override
    public void realmSet$Sunday(boolean sunday) {
        Sunday = sunday;
    }

    @Override
    public boolean realmGet$AfterHours() {
        return AfterHours;
    }

    @Override
    public void realmSet$AfterHours(boolean afterHours) {
        AfterHours = afterHours;
    }

    @Override
    public boolean realmGet$IsValid() {
        return IsValid;
    }

    @Override
    public void realmSet$IsValid(boolean isValid) {
        IsValid = isValid;
    }

    @Override
    public String realmGet$ValidationMessage() {
        return ValidationMessage;
    }

    @Override
    public void realmSet$ValidationMessage(String validationMessage) {
        ValidationMessage = validationMessage;
    }

    @Override
    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    @Override
    public void realmSet$PersonIdentifier(String personIdentifier) {
        PersonIdentifier = personIdentifier;
    }

    @Override
    public String realmGet$CustomerID() {
        return CustomerID;
    }

    @Override
    public void realmSet$CustomerID(String customerID) {
        CustomerID = customerID;
    }

    @Override
    public String realmGet$FacialTemplatePhotoGuid() {
        return FacialTemplatePhotoGuid;
    }

    @Override
    public void realmSet$FacialTemplatePhotoGuid(String facialTemplatePhotoGuid) {
        FacialTemplatePhotoGuid = facialTemplatePhotoGuid;
    }

    @Override
    public String realmGet$VehicleRegNo() {
        return VehicleRegNo;
    }

    @Override
    public void realmSet$VehicleRegNo(String vehicleRegNo) {
        VehicleRegNo = vehicleRegNo;
    }

    @Override
    public String realmGet$ReferenceNumber() {
        return ReferenceNumber;
    }

    @Override
    public void realmSet$ReferenceNumber(String referenceNumber) {
        ReferenceNumber = referenceNumber;
    }

    @Override
    public boolean realmGet$Repeat() {
        return Repeat;
    }

    @Override
    public void realmSet$Repeat(boolean repeat) {
        Repeat = repeat;
    }

    @Override
    public int realmGet$MaxEntriesPerDay() {
        return MaxEntriesPerDay;
    }

    @Override
    public void realmSet$MaxEntriesPerDay(int maxEntriesPerDay) {
        MaxEntriesPerDay = maxEntriesPerDay;
    }
}
