/*
 * Stores one user as a Realm entity that lists, searches, and sorts through the display-item
 * interfaces. It checks the start and end dates for validity and expiry, and formats them for
 * display. Fingerprint templates stored as text are decoded to bytes, and the user can be
 * converted into medical-certificate and credential objects. _displaySelect may append the user
 * type and groups to DisplayNameWithUserName. Because compareTo and _searchables call it, sorting
 * or searching can change that stored field.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.util.Base64;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.BinUtils;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_UserContractRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserContract extends RealmObject implements IPhotoDisplayItem,
        com_galvanix_openitemsdk_helpers_communication_UserContractRealmProxyInterface {
    /**
     * A query-string fragment that starts with "&", so it can only be appended after an existing
     * parameter.
     */
    public static final String c_DefaultUserTypeFilter = "&UserTypeIDs=1,3,4,9,10,12,13,14,15,16,17,18,30,31,33,99";
    /**
     * Realm primary key; getPhotoUrl and _id also use it as the user's identifier.
     */
    @PrimaryKey
    public String UserGuid;
    public String UserName;
    public String DisplayName;
    public String DisplayNameWithUserName;
    public Date StartDate;
    public Date EndDate;
    public Date InductionEndTime;
    public Date InductionStartTime;
    public Date InductionExpiryDate;
    public Date MedicalCertificateExpiryDate;
    public Date PDPExpiryDate;
    public String ContactTel;
    public Date PPEIssueDateTime;
    public Date TermsAndConditionsTime;
    public int UserTypeID;
    public Date LastEditDate;
    public String PersonIdentifier;
    public Date CovidScreeningPassedDateTime;
    /**
     * The two fingerprint templates are stored as text, either hex or Base64, and decoded by
     * getFingerTemplates.
     */
    public String Finger1Template;
    public String Finger2Template;
    public String PrincipalID;
    public String UserGroups;
    public String SerialNumber;

    public UserContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String _id() {
        return realmGet$UserGuid();
    }

    /**
     * Uses DisplayName when it is non-empty and otherwise falls back to UserName, which may itself
     * be null.
     */
    @Override
    public String _display() {
        if(!StringHelper.isNullOrEmpty(realmGet$DisplayName())) return realmGet$DisplayName();
        return realmGet$UserName();
    }

    /**
     * With no start and no end date, the user is always valid. Each date present is passed through
     * DateHelper.getDateUTC before it is compared with the current time. A user before the start,
     * or after the end, is invalid. The end check is skipped once the start check has failed.
     */
    public boolean isValidUser() {

        Date now = new Date();
        boolean isValid = true;

        if (realmGet$StartDate() == null && realmGet$EndDate() == null){
            return true;
        }

        if (realmGet$StartDate() != null && now.before(DateHelper.getDateUTC(realmGet$StartDate()))) {
            isValid = false;
        }
        if(isValid && realmGet$EndDate() != null && now.after(DateHelper.getDateUTC(realmGet$EndDate()))) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Traces: start only gives "Valid From: S ", end only gives "Valid Until: E", both give "Valid
     * From: S Until: E", and neither gives "Valid ".
     */
    public String getStartEndDateDisplay() {
        String startEndDatesDisplay = "Valid ";

        if (realmGet$StartDate() != null) {
            startEndDatesDisplay = String.format("Valid From: %s ", DateHelper.getDateOnlyFormatted(realmGet$StartDate()));
        }

        if (realmGet$EndDate() != null) {
            startEndDatesDisplay += String.format("Until: %s", DateHelper.getDateOnlyFormatted(realmGet$EndDate()));
        }

        return startEndDatesDisplay;
    }

    /**
     * Traces: both dates give "S - E", a single date gives just that date, and neither gives an
     * empty string.
     */
    public String getSimplifiedEndDateDisplay() {
        String startEndDatesDisplay = "";

        if (realmGet$StartDate() != null) {
            startEndDatesDisplay = "" + DateHelper.getDateOnlyFormatted(realmGet$StartDate());
        }

        if (realmGet$StartDate() != null && realmGet$EndDate() != null) {
            startEndDatesDisplay += " - ";
        }

        if (realmGet$EndDate() != null) {
            startEndDatesDisplay += String.format("%s", DateHelper.getDateOnlyFormatted(realmGet$EndDate()));
        }

        return startEndDatesDisplay;
    }

    /**
     * When access events are enabled, the user type name is appended on a new line, followed by a
     * UserGroups line if groups exist. Both changes are written back into DisplayNameWithUserName.
     * The contains check on the type name stops repeated calls from appending again. When
     * DisplayNameWithUserName is empty, _display is used instead.
     */
    @Override
    public String _displaySelect() {
        if(!StringHelper.isNullOrEmpty(realmGet$DisplayNameWithUserName())) {
            if (OpenItemData.getInstance().hasAccessEvents()) {
                String userType = EnumUserTypes.getStringValueFromInt(realmGet$UserTypeID());
                if (!realmGet$DisplayNameWithUserName().contains(userType)) {
                    realmSet$DisplayNameWithUserName(realmGet$DisplayNameWithUserName() + "\r\n" + userType);
                    if(!StringHelper.isNullOrEmpty(realmGet$UserGroups())) {
                        realmSet$DisplayNameWithUserName(realmGet$DisplayNameWithUserName() + "\r\nUserGroups: " + realmGet$UserGroups() + "\r\n");
                    }
                }
            }
            return realmGet$DisplayNameWithUserName();
        }
        return _display();
    }

    @Override
    public void _set_display(String displayValue) {
        realmSet$DisplayName(displayValue);
    }

    /**
     * Searches cover the select text, including any appended type and groups, the UserGuid, and
     * the PersonIdentifier.
     */
    public String[] _searchables() {
        return new String[]{_displaySelect(), _id(), realmGet$PersonIdentifier()};
    }

    /**
     * The image is identified by UserGuid, falling back to PersonIdentifier when the guid is
     * empty. LastEditDate is formatted into the URL, so each edit date yields a distinct URL.
     */
    @Override
    public String getPhotoUrl() {

        if (StringHelper.isNullOrEmpty(this.realmGet$UserGuid())) {
            return OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=UserFacialPhoto&userid=" + this.realmGet$PersonIdentifier() + "&LastEditDate=" + DateHelper.getDateTimeFileNameFormatted(this.realmGet$LastEditDate());
        } else {
            return OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=UserFacialPhoto&userid=" + this.realmGet$UserGuid() + "&LastEditDate=" + DateHelper.getDateTimeFileNameFormatted(this.realmGet$LastEditDate());
        }
    }

    /**
     * Always false, and getImage returns an empty array, so the photo is only available through
     * getPhotoUrl.
     */
    @Override
    public boolean hasImage() {
        return false;
    }

    @Override
    public byte[] getImage() {
        return new byte[0];
    }

    @Override
    public void setImage(byte[] imageBytes) {

    }

    @Override
    public void setImageBase64(String imageBase64) {

    }

    public boolean hasExpiryDate() {
        return realmGet$EndDate() != null;
    }

    /**
     * Expiry is measured from the midnight that DateHelper.setTimeToMidnight derives from EndDate,
     * without the UTC conversion that isValidUser applies. No end date means never expired.
     */
    public boolean isExpired() {
        if (realmGet$EndDate() == null) {
            return false;
        }

        Date midnight = DateHelper.setTimeToMidnight(realmGet$EndDate());
        return new Date().after(midnight);
    }

    /**
     * Returns an empty string rather than null when there is no end date.
     */
    public String getExpiryDateString() {
        if (realmGet$EndDate() == null) {
            return "";
        }

        return DateHelper.getDateOnlyFormatted(realmGet$EndDate());
    }

    /**
     * True if at least one template is non-empty. getFingerTemplates then yields one or two
     * entries.
     */
    public boolean hasFingerprints() {
        return !StringHelper.isNullOrEmpty(realmGet$Finger1Template()) || !StringHelper.isNullOrEmpty(realmGet$Finger2Template());
    }

    /**
     * Each non-empty template is tried first as hex. Any exception from that falls back to Base64
     * decoding, and an exception from Base64 propagates to the caller. Finger1 is added before
     * Finger2, so the list holds 0 to 2 arrays in that order.
     */
    public List<byte[]> getFingerTemplates() {
        List<byte[]> fingerTemplates = new ArrayList<>();

        if(realmGet$Finger1Template() != null && realmGet$Finger1Template().length() > 0){
            try {
                byte[] bytes = BinUtils.hexStringToByteArray(realmGet$Finger1Template());
                fingerTemplates.add(bytes);
            }catch (Exception ex){
                byte[] bytes = Base64.decode(realmGet$Finger1Template(), Base64.DEFAULT);
                fingerTemplates.add(bytes);
            }
        }
        if(realmGet$Finger2Template() != null && realmGet$Finger2Template().length() > 0){
            try {
                byte[] bytes = BinUtils.hexStringToByteArray(realmGet$Finger2Template());
                fingerTemplates.add(bytes);
            }catch (Exception ex){
                byte[] bytes = Base64.decode(realmGet$Finger2Template(), Base64.DEFAULT);
                fingerTemplates.add(bytes);
            }
        }

        return fingerTemplates;
    }

    /**
     * DisplayName receives the _display fallback, while PersonIdentifierName receives the raw
     * DisplayName, which can be null.
     */
    public MedicalCertificateContract ToMedicalCertificateContract(){
        MedicalCertificateContract medicalCertificateContract = new MedicalCertificateContract();
        medicalCertificateContract.DisplayName = this._display();
        medicalCertificateContract.EmployeeNumber = this.realmGet$UserName();
        medicalCertificateContract.MedicalExpiryDate = this.realmGet$MedicalCertificateExpiryDate();
        medicalCertificateContract.PDPExpiryDate = realmGet$PDPExpiryDate();
        medicalCertificateContract.InductionExpiryDate = this.realmGet$InductionExpiryDate();
        medicalCertificateContract.PersonIdentifier = this.realmGet$PersonIdentifier();
        medicalCertificateContract.PersonIdentifierName = this.realmGet$DisplayName();
        return medicalCertificateContract;
    }

    /**
     * Fixes the document type to "OIUSER" and appends any decoded fingerprint templates to the
     * credential's Fingerprints list.
     */
    public CredentialBase toCredentialBase() {
        CredentialBase credentialBase = new CredentialBase();
        credentialBase.DisplayName = this._display();
        credentialBase.UserName = this.realmGet$UserName();
        credentialBase.PersonIdentificationNumber = this.realmGet$PersonIdentifier();
        credentialBase.DocumentType = "OIUSER";
        credentialBase.UserGroups = this.realmGet$UserGroups();

        if (hasFingerprints()) {
            List<byte[]> fingerTemplates = this.getFingerTemplates();
            credentialBase.Fingerprints.addAll(fingerTemplates);
        }

        return credentialBase;
    }

    /**
     * Compares case-insensitively by select text, or by _display text when either side's select
     * text is null. Calling _displaySelect here can append type and group lines to
     * DisplayNameWithUserName as a side effect.
     */
    @Override
    public int compareTo(IDisplayItem c) {
        if (this._displaySelect() == null || c._displaySelect() == null) {
            return this._display().compareToIgnoreCase(c._display());
        }
        return this._displaySelect().compareToIgnoreCase(c._displaySelect());
    }

    /**
     * A null or empty input never matches. Otherwise a case-insensitive match on any of
     * PersonIdentifier, UserName, or UserGuid is enough, so "ab12" matches a UserName of "AB12".
     */
    public boolean isEqualsToPersonIdentifier(String idNumber) {

        if (StringHelper.isNullOrEmpty(idNumber)) {
            return false;
        }

        return idNumber.equalsIgnoreCase(realmGet$PersonIdentifier()) ||
                idNumber.equalsIgnoreCase(realmGet$UserName()) ||
                idNumber.equalsIgnoreCase(realmGet$UserGuid());
    }

    /**
     * The realmGet$/realmSet$ pairs below only read and write the plain fields; the methods above
     * use them, so a Realm-managed proxy can serve stored values.
     */
    @Override
    public String realmGet$UserGuid() {
        return UserGuid;
    }

    @Override
    public void realmSet$UserGuid(String userGuid) {
        UserGuid = userGuid;
    }

    @Override
    public String realmGet$UserName() {
        return UserName;
    }

    @Override
    public void realmSet$UserName(String userName) {
        UserName = userName;
    }

    @Override
    public String realmGet$DisplayName() {
        return DisplayName;
    }

    @Override
    public void realmSet$DisplayName(String displayName) {
        DisplayName = displayName;
    }

    @Override
    public String realmGet$DisplayNameWithUserName() {
        return DisplayNameWithUserName;
    }

    @Override
    public void realmSet$DisplayNameWithUserName(String displayNameWithUserName) {
        DisplayNameWithUserName = displayNameWithUserName;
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
    public Date realmGet$InductionEndTime() {
        return InductionEndTime;
    }

    @Override
    public void realmSet$InductionEndTime(Date inductionEndTime) {
        InductionEndTime = inductionEndTime;
    }

    @Override
    public Date realmGet$InductionStartTime() {
        return InductionStartTime;
    }

    @Override
    public void realmSet$InductionStartTime(Date inductionStartTime) {
        InductionStartTime = inductionStartTime;
    }

    @Override
    public Date realmGet$InductionExpiryDate() {
        return InductionExpiryDate;
    }

    @Override
    public void realmSet$InductionExpiryDate(Date inductionExpiryDate) {
        InductionExpiryDate = inductionExpiryDate;
    }

    @Override
    public Date realmGet$MedicalCertificateExpiryDate() {
        return MedicalCertificateExpiryDate;
    }

    @Override
    public void realmSet$MedicalCertificateExpiryDate(Date medicalCertificateExpiryDate) {
        MedicalCertificateExpiryDate = medicalCertificateExpiryDate;
    }

    @Override
    public Date realmGet$PDPExpiryDate() {
        return PDPExpiryDate;
    }

    @Override
    public void realmSet$PDPExpiryDate(Date PDPExpiryDate) {
        this.PDPExpiryDate = PDPExpiryDate;
    }

    @Override
    public String realmGet$ContactTel() {
        return ContactTel;
    }

    @Override
    public void realmSet$ContactTel(String contactTel) {
        ContactTel = contactTel;
    }

    @Override
    public Date realmGet$PPEIssueDateTime() {
        return PPEIssueDateTime;
    }

    @Override
    public void realmSet$PPEIssueDateTime(Date PPEIssueDateTime) {
        this.PPEIssueDateTime = PPEIssueDateTime;
    }

    @Override
    public Date realmGet$TermsAndConditionsTime() {
        return TermsAndConditionsTime;
    }

    @Override
    public void realmSet$TermsAndConditionsTime(Date termsAndConditionsTime) {
        TermsAndConditionsTime = termsAndConditionsTime;
    }

    @Override
    public int realmGet$UserTypeID() {
        return UserTypeID;
    }

    @Override
    public void realmSet$UserTypeID(int userTypeID) {
        UserTypeID = userTypeID;
    }

    @Override
    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    @Override
    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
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
    public Date realmGet$CovidScreeningPassedDateTime() {
        return CovidScreeningPassedDateTime;
    }

    @Override
    public void realmSet$CovidScreeningPassedDateTime(Date covidScreeningPassedDateTime) {
        CovidScreeningPassedDateTime = covidScreeningPassedDateTime;
    }

    @Override
    public String realmGet$Finger1Template() {
        return Finger1Template;
    }

    @Override
    public void realmSet$Finger1Template(String finger1Template) {
        Finger1Template = finger1Template;
    }

    @Override
    public String realmGet$Finger2Template() {
        return Finger2Template;
    }

    @Override
    public void realmSet$Finger2Template(String finger2Template) {
        Finger2Template = finger2Template;
    }

    @Override
    public String realmGet$PrincipalID() {
        return PrincipalID;
    }

    @Override
    public void realmSet$PrincipalID(String principalID) {
        PrincipalID = principalID;
    }

    @Override
    public String realmGet$UserGroups() {
        return UserGroups;
    }

    @Override
    public void realmSet$UserGroups(String userGroups) {
        UserGroups = userGroups;
    }

    @Override
    public String realmGet$SerialNumber() {
        return SerialNumber;
    }

    @Override
    public void realmSet$SerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }
}
