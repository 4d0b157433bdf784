/*
 * Declares the Realm accessor pairs for a user record, with one getter and one setter per field
 * sharing a type. Apart from the int UserTypeID, every field is a String or Date reference and may
 * be null. Most of the Date pairs hold validity, induction and compliance times.
 */
package io.realm;

import java.util.Date;

public interface com_galvanix_openitemsdk_helpers_communication_UserContractRealmProxyInterface {
    public String realmGet$UserGuid();
    public void realmSet$UserGuid(String value);
    public String realmGet$UserName();
    public void realmSet$UserName(String value);
    public String realmGet$PrincipalID();
    public void realmSet$PrincipalID(String value);
    public String realmGet$PersonIdentifier();
    public void realmSet$PersonIdentifier(String value);
    /**
     * UserTypeID is a primitive int, so unlike the String and Date fields it can never be null.
     */
    public int realmGet$UserTypeID();
    public void realmSet$UserTypeID(int value);
    public String realmGet$UserGroups();
    public void realmSet$UserGroups(String value);
    public String realmGet$SerialNumber();
    public void realmSet$SerialNumber(String value);
    public String realmGet$DisplayName();
    public void realmSet$DisplayName(String value);
    public String realmGet$DisplayNameWithUserName();
    public void realmSet$DisplayNameWithUserName(String value);
    public String realmGet$ContactTel();
    public void realmSet$ContactTel(String value);
    public Date realmGet$LastEditDate();
    public void realmSet$LastEditDate(Date value);
    /**
     * EndDate and StartDate are independent Date fields. Nothing in this interface requires
     * StartDate to fall before EndDate.
     */
    public Date realmGet$EndDate();
    public void realmSet$EndDate(Date value);
    public Date realmGet$StartDate();
    public void realmSet$StartDate(Date value);
    /**
     * Finger1Template and Finger2Template are stored as Strings, one per finger, and either may be
     * null.
     */
    public String realmGet$Finger1Template();
    public void realmSet$Finger1Template(String value);
    public String realmGet$Finger2Template();
    public void realmSet$Finger2Template(String value);
    public Date realmGet$CovidScreeningPassedDateTime();
    public void realmSet$CovidScreeningPassedDateTime(Date value);
    /**
     * InductionStartTime and InductionEndTime are set separately from InductionExpiryDate below.
     * No accessor derives one from another.
     */
    public Date realmGet$InductionStartTime();
    public void realmSet$InductionStartTime(Date value);
    public Date realmGet$InductionEndTime();
    public void realmSet$InductionEndTime(Date value);
    public Date realmGet$TermsAndConditionsTime();
    public void realmSet$TermsAndConditionsTime(Date value);
    public Date realmGet$PPEIssueDateTime();
    public void realmSet$PPEIssueDateTime(Date value);
    public Date realmGet$MedicalCertificateExpiryDate();
    public void realmSet$MedicalCertificateExpiryDate(Date value);
    public Date realmGet$PDPExpiryDate();
    public void realmSet$PDPExpiryDate(Date value);
    public Date realmGet$InductionExpiryDate();
    public void realmSet$InductionExpiryDate(Date value);
}
