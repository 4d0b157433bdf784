/*
 * Declares the Realm accessor pairs for a visitor record, with one getter and one setter per field
 * sharing a type. The flags are split between nullable Boolean (Blocked, Undesired,
 * HasFacialImage) and primitive boolean (FacialTemplate). The two type codes are primitive int.
 */
package io.realm;

import java.util.Date;

public interface com_galvanix_openitemsdk_helpers_communication_VisitorRealmContractRealmProxyInterface {
    public String realmGet$VisitorGuid();
    public void realmSet$VisitorGuid(String value);
    public String realmGet$VisitorName();
    public void realmSet$VisitorName(String value);
    public String realmGet$ContactNumber();
    public void realmSet$ContactNumber(String value);
    public String realmGet$PersonIdentifier();
    public void realmSet$PersonIdentifier(String value);
    public String realmGet$PhotoUrl();
    public void realmSet$PhotoUrl(String value);
    /**
     * Blocked and Undesired are boxed Boolean and may be null. A null is neither true nor false,
     * so test with Boolean.TRUE.equals rather than unboxing, which throws NullPointerException.
     */
    public Boolean realmGet$Blocked();
    public void realmSet$Blocked(Boolean value);
    public Boolean realmGet$Undesired();
    public void realmSet$Undesired(Boolean value);
    public String realmGet$FacialTemplatePhotoGuid();
    public void realmSet$FacialTemplatePhotoGuid(String value);
    public String realmGet$FingerPrintTemplateGuid();
    public void realmSet$FingerPrintTemplateGuid(String value);
    public String realmGet$PersonIdentifierType();
    public void realmSet$PersonIdentifierType(String value);
    public String realmGet$Company();
    public void realmSet$Company(String value);
    public Date realmGet$LastEditDate();
    public void realmSet$LastEditDate(Date value);
    /**
     * HasFacialImage is a nullable Boolean, while FacialTemplate further down is a primitive
     * boolean. The two are separate fields with nothing keeping them in step.
     */
    public Boolean realmGet$HasFacialImage();
    public void realmSet$HasFacialImage(Boolean value);
    public String realmGet$VisitorTypeName();
    public void realmSet$VisitorTypeName(String value);
    public String realmGet$CountryCode();
    public void realmSet$CountryCode(String value);
    public String realmGet$Gender();
    public void realmSet$Gender(String value);
    /**
     * VisitorTypeID and EnumVisitorType are both primitive int and never null. VisitorTypeName is
     * a separate String field.
     */
    public int realmGet$VisitorTypeID();
    public void realmSet$VisitorTypeID(int value);
    public String realmGet$DocumentType();
    public void realmSet$DocumentType(String value);
    public String realmGet$ExternalID();
    public void realmSet$ExternalID(String value);
    /**
     * ParentVisitorGuid is a String, not a Realm object link, so reading it loads no related
     * record.
     */
    public String realmGet$ParentVisitorGuid();
    public void realmSet$ParentVisitorGuid(String value);
    public String realmGet$Comments();
    public void realmSet$Comments(String value);
    public int realmGet$EnumVisitorType();
    public void realmSet$EnumVisitorType(int value);
    public boolean realmGet$FacialTemplate();
    public void realmSet$FacialTemplate(boolean value);
    public String realmGet$FacialImage();
    public void realmSet$FacialImage(String value);
    public String realmGet$NPRPhotoGuid();
    public void realmSet$NPRPhotoGuid(String value);
}
