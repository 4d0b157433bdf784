/*
 * Holds one visitor as a Realm row. Each field has a realmGet$/realmSet$ pair implementing the
 * generated proxy interface. The setters only assign, with no checks, and when Realm hands back
 * its managed proxy those overrides read and write the stored row instead. Boxed Boolean fields
 * can be null, while primitive ones start as false or 0 on an unmanaged instance.
 * RealmHelper.processTombstones removes rows of this class by VisitorGuid.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_VisitorRealmContractRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted visitor of the visitor register, keyed by VisitorGuid. Loaded by
 * Load/RefreshVisitorsFromLastEditDate.
 */
public class VisitorRealmContract extends RealmObject implements com_galvanix_openitemsdk_helpers_communication_VisitorRealmContractRealmProxyInterface {
    /**
     * Primary key and the column a tombstone's RecordGuid is matched against when its TableName is
     * "Visitors" or this class's name.
     */
    @PrimaryKey
    public String VisitorGuid;
    public String VisitorName;
    public String ContactNumber;
    public String PersonIdentifier;
    public String PhotoUrl;
    /**
     * Boxed, so it can be null; testing it directly as a boolean throws a NullPointerException
     * when it is null.
     */
    public Boolean Blocked;
    /**
     * Also nullable, with the same unboxing rule as Blocked.
     */
    public Boolean Undesired;
    public String FacialTemplatePhotoGuid;
    public String FingerPrintTemplateGuid;
    public String PersonIdentifierType;
    public String Company;
    public Date LastEditDate;
    /**
     * Nullable Boolean, unlike the primitive FacialTemplate below, which is false when unset.
     */
    public Boolean HasFacialImage;
    public String VisitorTypeName;
    public String CountryCode;
    public String Gender;
    /**
     * Primitive, so an unset type reads as 0 rather than null; VisitorTypeName is stored
     * separately and is not derived from it.
     */
    public int VisitorTypeID;
    public String DocumentType;
    public String ExternalID;
    /**
     * Plain text rather than a Realm link, so Realm keeps no relation for it and does not check
     * that it points at a stored row.
     */
    public String ParentVisitorGuid;
    public String Comments;
    /**
     * Primitive int, 0 when unset on an unmanaged instance.
     */
    public int EnumVisitorType;
    /**
     * Primitive boolean, false when unset on an unmanaged instance.
     */
    public boolean FacialTemplate;
    public String FacialImage;
    public String NPRPhotoGuid;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public VisitorRealmContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters return the field directly; a managed proxy overrides them to read the stored row.
     */
    @Override
    public String realmGet$VisitorGuid() {
        return VisitorGuid;
    }

    @Override
    public void realmSet$VisitorGuid(String visitorGuid) {
        VisitorGuid = visitorGuid;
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
    public String realmGet$ContactNumber() {
        return ContactNumber;
    }

    @Override
    public void realmSet$ContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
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
    public String realmGet$PhotoUrl() {
        return PhotoUrl;
    }

    @Override
    public void realmSet$PhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    @Override
    public Boolean realmGet$Blocked() {
        return Blocked;
    }

    @Override
    public void realmSet$Blocked(Boolean blocked) {
        Blocked = blocked;
    }

    @Override
    public Boolean realmGet$Undesired() {
        return Undesired;
    }

    @Override
    public void realmSet$Undesired(Boolean undesired) {
        Undesired = undesired;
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
    public String realmGet$FingerPrintTemplateGuid() {
        return FingerPrintTemplateGuid;
    }

    @Override
    public void realmSet$FingerPrintTemplateGuid(String fingerPrintTemplateGuid) {
        FingerPrintTemplateGuid = fingerPrintTemplateGuid;
    }

    @Override
    public String realmGet$PersonIdentifierType() {
        return PersonIdentifierType;
    }

    @Override
    public void realmSet$PersonIdentifierType(String personIdentifierType) {
        PersonIdentifierType = personIdentifierType;
    }

    @Override
    public String realmGet$Company() {
        return Company;
    }

    @Override
    public void realmSet$Company(String company) {
        Company = company;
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
    public Boolean realmGet$HasFacialImage() {
        return HasFacialImage;
    }

    @Override
    public void realmSet$HasFacialImage(Boolean hasFacialImage) {
        HasFacialImage = hasFacialImage;
    }

    @Override
    public String realmGet$VisitorTypeName() {
        return VisitorTypeName;
    }

    @Override
    public void realmSet$VisitorTypeName(String visitorTypeName) {
        VisitorTypeName = visitorTypeName;
    }

    @Override
    public String realmGet$CountryCode() {
        return CountryCode;
    }

    @Override
    public void realmSet$CountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    @Override
    public String realmGet$Gender() {
        return Gender;
    }

    @Override
    public void realmSet$Gender(String gender) {
        Gender = gender;
    }

    @Override
    public int realmGet$VisitorTypeID() {
        return VisitorTypeID;
    }

    @Override
    public void realmSet$VisitorTypeID(int visitorTypeID) {
        VisitorTypeID = visitorTypeID;
    }

    @Override
    public String realmGet$DocumentType() {
        return DocumentType;
    }

    @Override
    public void realmSet$DocumentType(String documentType) {
        DocumentType = documentType;
    }

    @Override
    public String realmGet$ExternalID() {
        return ExternalID;
    }

    @Override
    public void realmSet$ExternalID(String externalID) {
        ExternalID = externalID;
    }

    @Override
    public String realmGet$ParentVisitorGuid() {
        return ParentVisitorGuid;
    }

    @Override
    public void realmSet$ParentVisitorGuid(String parentVisitorGuid) {
        ParentVisitorGuid = parentVisitorGuid;
    }

    @Override
    public String realmGet$Comments() {
        return Comments;
    }

    @Override
    public void realmSet$Comments(String comments) {
        Comments = comments;
    }

    @Override
    public int realmGet$EnumVisitorType() {
        return EnumVisitorType;
    }

    @Override
    public void realmSet$EnumVisitorType(int enumVisitorType) {
        EnumVisitorType = enumVisitorType;
    }

    @Override
    public boolean realmGet$FacialTemplate() {
        return FacialTemplate;
    }

    @Override
    public void realmSet$FacialTemplate(boolean facialTemplate) {
        FacialTemplate = facialTemplate;
    }

    @Override
    public String realmGet$FacialImage() {
        return FacialImage;
    }

    @Override
    public void realmSet$FacialImage(String facialImage) {
        FacialImage = facialImage;
    }

    @Override
    public String realmGet$NPRPhotoGuid() {
        return NPRPhotoGuid;
    }

    /**
     * The parameter shares the field's name, so the assignment needs this to reach the field.
     */
    @Override
    public void realmSet$NPRPhotoGuid(String NPRPhotoGuid) {
        this.NPRPhotoGuid = NPRPhotoGuid;
    }
}
