/*
 * Describes one gate or scan checkpoint as a Realm row and answers what kind of gate it is. Every
 * type test compares CheckpointType with one of the five type constants, ignoring case.
 * CheckpointType is read through its accessor, so a managed proxy supplies the stored value. A
 * caller chooses how to open the gate from the answers to these tests; nothing in this class opens
 * a gate itself.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted checkpoint (a gate or scan point), keyed by CheckpointID. CheckpointType says how
 * its gate opens; ShortName or Url may hold the gate controller's IP address.
 */
public class CheckPointContract extends RealmObject {
    /**
     * These are the type codes as the server sends them in CheckpointType. Case is ignored, so
     * "ble" or "BLEONLY" also match. The whole string must match, though, so "BLEOnly" alone never
     * counts as "BLE".
     */
    public static final String CHECKPOINT_TYPE_BLE = "BLE";
    public static final String CHECKPOINT_TYPE_BLE_ONLY = "BLEOnly";
    public static final String CHECKPOINT_TYPE_IMPRO = "Impro";
    public static final String CHECKPOINT_TYPE_GC = "GC";
    public static final String CHECKPOINT_TYPE_GATE_MAGIC = "GateMagic";

    @PrimaryKey
    public String CheckpointID;
    public String Barcode;
    public String CheckpointName;
    public String CheckpointType;
    public String ShortName;
    public String Url;
    public Date LastEditDate;

    public CheckPointContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * equalsIgnoreCase is called on the non-null constant, so a null CheckpointType gives false
     * instead of throwing. As a result, every test below is false for a checkpoint that has no
     * type.
     */
    private boolean isType(String type) {
        return type.equalsIgnoreCase(realmGet$CheckpointType());
    }

    /**
     * Opened over Bluetooth, alone or with the online trigger as fall-back.
     */
    public boolean isBLEBasedCheckpoint() {
        // A "BLEOnly" checkpoint is true both here and in isBLEOnlyCheckpoint. Callers that treat
        // the two kinds differently must test isBLEOnlyCheckpoint first.
        return isType(CHECKPOINT_TYPE_BLE) || isType(CHECKPOINT_TYPE_BLE_ONLY);
    }

    public boolean isBLEOnlyCheckpoint() {
        return isType(CHECKPOINT_TYPE_BLE_ONLY);
    }

    public boolean isImproBasedCheckpoint() {
        return isType(CHECKPOINT_TYPE_IMPRO);
    }

    /**
     * A gate controller that takes the LOCALTRIG command (OpenGateViaTCPTask).
     */
    public boolean isGCGate() {
        return isType(CHECKPOINT_TYPE_GC);
    }

    public boolean isGateMagicWithoutBT() {
        return isType(CHECKPOINT_TYPE_GATE_MAGIC);
    }

    /**
     * These accessors pass values through unchanged. isType reads the type through
     * realmGet$CheckpointType, so a managed row is judged by its stored type.
     */
    public String realmGet$CheckpointID() {
        return CheckpointID;
    }

    public void realmSet$CheckpointID(String checkpointID) {
        CheckpointID = checkpointID;
    }

    public String realmGet$Barcode() {
        return Barcode;
    }

    public void realmSet$Barcode(String barcode) {
        Barcode = barcode;
    }

    public String realmGet$CheckpointName() {
        return CheckpointName;
    }

    public void realmSet$CheckpointName(String checkpointName) {
        CheckpointName = checkpointName;
    }

    public String realmGet$CheckpointType() {
        return CheckpointType;
    }

    public void realmSet$CheckpointType(String checkpointType) {
        CheckpointType = checkpointType;
    }

    public String realmGet$ShortName() {
        return ShortName;
    }

    public void realmSet$ShortName(String shortName) {
        ShortName = shortName;
    }

    public String realmGet$Url() {
        return Url;
    }

    public void realmSet$Url(String url) {
        Url = url;
    }

    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }
}
