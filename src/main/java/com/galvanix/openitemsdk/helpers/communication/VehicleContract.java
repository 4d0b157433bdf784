/*
 * Stores one vehicle as a Realm row whose fields are reached through realmGet$/realmSet$ pairs,
 * which a Realm proxy subclass overrides to read and write the stored row.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted vehicle, keyed by VehicleGuid.
 */
public class VehicleContract extends RealmObject {
    /**
     * Primary key, so Realm keeps at most one row per VehicleGuid.
     */
    @PrimaryKey
    public String VehicleGuid;
    /**
     * Stored as given; nothing here trims or changes its case.
     */
    public String RegNo;
    public String Make;
    public String Model;
    public String Colour;
    /**
     * Set only by callers; no setter here touches it when other fields change.
     */
    public Date LastEditDate;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public VehicleContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String realmGet$VehicleGuid() {
        return VehicleGuid;
    }

    public void realmSet$VehicleGuid(String vehicleGuid) {
        VehicleGuid = vehicleGuid;
    }

    public String realmGet$RegNo() {
        return RegNo;
    }

    public void realmSet$RegNo(String regNo) {
        RegNo = regNo;
    }

    public String realmGet$Make() {
        return Make;
    }

    public void realmSet$Make(String make) {
        Make = make;
    }

    public String realmGet$Model() {
        return Model;
    }

    public void realmSet$Model(String model) {
        Model = model;
    }

    public String realmGet$Colour() {
        return Colour;
    }

    public void realmSet$Colour(String colour) {
        Colour = colour;
    }

    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }
}
