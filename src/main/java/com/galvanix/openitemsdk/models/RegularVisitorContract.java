package com.galvanix.openitemsdk.models;

import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted regular or prospective visitor of the member. A regular has an identity
 * number (PersonIdentifier); a prospective visitor still has to give it (Status says so).
 */
public class RegularVisitorContract extends RealmObject {
    @PrimaryKey
    public String VisitorGuid;
    public String VisitorName;
    public String PersonIdentifier;
    public String ContactNumber;
    public String Status;
    public String FacialTemplatePhotoGuid;
    public String NPRFacialTemplatePhotoGuid;
    public String NPRPhotoGuid;
    public boolean isRegular;
    public RegularVisitorScheduleContract VisitorSchedule;

    /**
     * The enrolled face's photo, or "" when the visitor has no facial template.
     */
    public String getFacialPhotoUrl() {
        return imageUrl(StringHelper.isNullOrEmpty(FacialTemplatePhotoGuid) ? NPRFacialTemplatePhotoGuid : FacialTemplatePhotoGuid);
    }

    /**
     * The visitor's photo, else the enrolled face's photo, else "".
     */
    public String getPhotoUrl() {
        return StringHelper.isNullOrEmpty(NPRPhotoGuid) ? getFacialPhotoUrl() : imageUrl(NPRPhotoGuid);
    }

    private static String imageUrl(String photoGuid) {
        return StringHelper.isNullOrEmpty(photoGuid) ? "" : APIHelper.getBaseUrlWithPathString("Data/Image.ashx?DrawImageType=VisitorPhoto&photoguid=" + photoGuid);
    }

    public boolean realmGet$isRegular() {
        return isRegular;
    }

    public RegularVisitorScheduleContract realmGet$VisitorSchedule() {
        return VisitorSchedule;
    }

    public String realmGet$VisitorGuid() {
        return VisitorGuid;
    }

    public String realmGet$Status() {
        return Status;
    }

    public String realmGet$ContactNumber() {
        return ContactNumber;
    }

    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    public String realmGet$FacialTemplatePhotoGuid() {
        return FacialTemplatePhotoGuid;
    }

    public String realmGet$NPRFacialTemplatePhotoGuid() {
        return NPRFacialTemplatePhotoGuid;
    }
}
