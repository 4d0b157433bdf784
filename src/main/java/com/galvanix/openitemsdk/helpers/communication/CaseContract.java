/*
 * Holds one active PIN case as a Realm row, with a pair of accessors for each field. Code reads
 * and writes the fields through the realmGet$ and realmSet$ methods, which a managed Realm proxy
 * replaces so that values reach the stored row. On a plain instance those methods just use the
 * public fields. The constructor runs the proxy's context injection before any accessor can be
 * used.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted active PIN (a case of the server), keyed by CaseGuid. LoadActivePins and
 * RefreshActivePins fetch the pins changed since the newest stored LastEditDate; DeleteOldPins
 * removes pins whose EndDate has passed unless they are Permanent.
 */
public class CaseContract extends RealmObject {
    /**
     * Only CaseGuid is unique. PIN has no key of its own here, so two rows may carry the same PIN
     * text.
     */
    @PrimaryKey
    public String CaseGuid;
    public String PIN;
    public String Symptom;
    public String MessageBody;
    public String Cellphone;
    public String Comments;
    public String MembershipNumber;
    public String CustomerID;
    public Date StartDate;
    public Date EndDate;
    /**
     * Boxed, so it may be null as well as true or false. A caller that unboxes it without checking
     * for null first gets a NullPointerException.
     */
    public Boolean Permanent;
    public Date LastEditDate;

    public CaseContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The accessor pairs below pass values straight through, with no null checks and no copy of
     * the Date objects. On a plain instance, mutating a returned Date therefore changes the stored
     * field itself.
     */
    public String realmGet$CaseGuid() {
        return CaseGuid;
    }

    public void realmSet$CaseGuid(String caseGuid) {
        CaseGuid = caseGuid;
    }

    public String realmGet$PIN() {
        return PIN;
    }

    public void realmSet$PIN(String PIN) {
        this.PIN = PIN;
    }

    public String realmGet$Symptom() {
        return Symptom;
    }

    public void realmSet$Symptom(String symptom) {
        Symptom = symptom;
    }

    public String realmGet$MessageBody() {
        return MessageBody;
    }

    public void realmSet$MessageBody(String messageBody) {
        MessageBody = messageBody;
    }

    public String realmGet$Cellphone() {
        return Cellphone;
    }

    public void realmSet$Cellphone(String cellphone) {
        Cellphone = cellphone;
    }

    public String realmGet$Comments() {
        return Comments;
    }

    public void realmSet$Comments(String comments) {
        Comments = comments;
    }

    public String realmGet$MembershipNumber() {
        return MembershipNumber;
    }

    public void realmSet$MembershipNumber(String membershipNumber) {
        MembershipNumber = membershipNumber;
    }

    public String realmGet$CustomerID() {
        return CustomerID;
    }

    public void realmSet$CustomerID(String customerID) {
        CustomerID = customerID;
    }

    public Date realmGet$StartDate() {
        return StartDate;
    }

    public void realmSet$StartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date realmGet$EndDate() {
        return EndDate;
    }

    public void realmSet$EndDate(Date endDate) {
        EndDate = endDate;
    }

    public Boolean realmGet$Permanent() {
        return Permanent;
    }

    public void realmSet$Permanent(Boolean permanent) {
        Permanent = permanent;
    }

    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }
}
