package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.RealmObject;
import io.realm.com_galvanix_openitemsdk_helpers_communication_AccessContractsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Realm-persisted access contract: one gate (checkpoint) the member may open, with its barcode,
 * Bluetooth name (ShortName) and signal thresholds. AppData.setAccessContracts replaces them all
 * from the contact payload. The Bluetooth remotes keep their scan state in Active, Description
 * ("rssi" or "rssi/threshold") and LastSeen.
 * <p>
 * There is no primary key: the rows are only ever replaced as a whole with copyToRealm, and a
 * repeated barcode in the payload must not abort the whole replacement.
 */
public class AccessContracts extends RealmObject implements com_galvanix_openitemsdk_helpers_communication_AccessContractsRealmProxyInterface {
    /**
     * CheckpointType of a Bluetooth gate that falls back to the online trigger when out of range.
     */
    public static final String CHECKPOINT_TYPE_BLE = "BLE";
    /**
     * CheckpointType of a Bluetooth gate that opens over Bluetooth only.
     */
    public static final String CHECKPOINT_TYPE_BLE_ONLY = "BLEOnly";
    /**
     * Every Bluetooth CheckpointType; the Bluetooth remote list shows contracts of these types.
     */
    public static final String[] BT_CHECKPOINT_TYPES = {CHECKPOINT_TYPE_BLE, CHECKPOINT_TYPE_BLE_ONLY};

    /**
     * Thresholds are RSSI values in dBm. No AutoTriggerThreshold (0) means no auto trigger; no
     * SignalThreshold lets any signal count as in range.
     */
    private static final int DEFAULT_AUTO_TRIGGER_THRESHOLD = 0;
    private static final int DEFAULT_SIGNAL_THRESHOLD = -100;
    private static final int DEFAULT_RELAY = 1;

    public int AutoTriggerThreshold;
    public String Barcode;
    public String BarcodeHash;
    public String CheckpointID;
    public String Direction;
    public boolean Active;
    public String CheckpointName;
    public String Description;
    public String CheckpointType;
    public String ShortName;
    public boolean Visible;
    public Date StartDate;
    public Date EndDate;
    public String MondayTimeCode;
    public String TuesdayTimeCode;
    public String WednesdayTimeCode;
    public String ThursdayTimeCode;
    public String FridayTimeCode;
    public String SaturdayTimeCode;
    public String SundayTimeCode;
    public boolean Strict;
    public long LastSeen;
    public int SignalThreshold;
    public String Image;
    public String ExtraData;

    public AccessContracts() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * One access contract of the contact payload's AccessContracts list. Keys are the field
     * names. A contract with neither Barcode nor CheckpointID cannot be matched to a remote and
     * gives null, so the caller skips it. Active (in Bluetooth range) starts false until a scan
     * sees the gate, unless the server says otherwise; LastSeen starts at 0.
     */
    public static AccessContracts Parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        AccessContracts contract = new AccessContracts();
        contract.realmSet$Barcode(text(json, "Barcode"));
        contract.realmSet$CheckpointID(text(json, "CheckpointID"));
        if (StringHelper.isNullOrEmpty(contract.realmGet$Barcode()) && StringHelper.isNullOrEmpty(contract.realmGet$CheckpointID())) {
            return null;
        }
        contract.realmSet$BarcodeHash(text(json, "BarcodeHash"));
        contract.realmSet$Direction(text(json, "Direction"));
        contract.realmSet$CheckpointName(text(json, "CheckpointName"));
        contract.realmSet$Description(text(json, "Description"));
        contract.realmSet$CheckpointType(text(json, "CheckpointType"));
        contract.realmSet$ShortName(text(json, "ShortName"));
        contract.realmSet$Image(text(json, "Image"));
        contract.realmSet$ExtraData(text(json, "ExtraData"));
        contract.realmSet$MondayTimeCode(text(json, "MondayTimeCode"));
        contract.realmSet$TuesdayTimeCode(text(json, "TuesdayTimeCode"));
        contract.realmSet$WednesdayTimeCode(text(json, "WednesdayTimeCode"));
        contract.realmSet$ThursdayTimeCode(text(json, "ThursdayTimeCode"));
        contract.realmSet$FridayTimeCode(text(json, "FridayTimeCode"));
        contract.realmSet$SaturdayTimeCode(text(json, "SaturdayTimeCode"));
        contract.realmSet$SundayTimeCode(text(json, "SundayTimeCode"));
        contract.realmSet$StartDate(RealmController.parseDate(text(json, "StartDate")));
        contract.realmSet$EndDate(RealmController.parseDate(text(json, "EndDate")));
        contract.realmSet$AutoTriggerThreshold(json.optInt("AutoTriggerThreshold", DEFAULT_AUTO_TRIGGER_THRESHOLD));
        contract.realmSet$SignalThreshold(json.optInt("SignalThreshold", DEFAULT_SIGNAL_THRESHOLD));
        contract.realmSet$Active(json.optBoolean("Active", false));
        contract.realmSet$Visible(json.optBoolean("Visible", true));
        contract.realmSet$Strict(json.optBoolean("Strict", false));
        contract.realmSet$LastSeen(0);
        return contract;
    }

    /**
     * The value as text; null when absent or JSON null. Objects and arrays give their JSON text.
     */
    private static String text(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return String.valueOf(json.opt(key));
    }

    public String getBarcode() {
        return realmGet$Barcode();
    }

    public String getBarcodeHash() {
        return realmGet$BarcodeHash();
    }

    public String getCheckpointName() {
        return realmGet$CheckpointName();
    }

    public String getShortName() {
        return realmGet$ShortName();
    }

    public String getDescription() {
        return realmGet$Description();
    }

    public void setDescription(String description) {
        realmSet$Description(description);
    }

    public boolean getStrict() {
        return realmGet$Strict();
    }

    /**
     * In Bluetooth range: set by each scan that sees the gate with enough signal.
     */
    public boolean isActive() {
        return realmGet$Active();
    }

    public void setActive(boolean active) {
        realmSet$Active(active);
    }

    public long getLastSeen() {
        return realmGet$LastSeen();
    }

    public void setLastSeen(long lastSeen) {
        realmSet$LastSeen(lastSeen);
    }

    public int getAutoTriggerThreshold() {
        return realmGet$AutoTriggerThreshold();
    }

    public int getSignalThreshold() {
        return realmGet$SignalThreshold();
    }

    /**
     * Same rule as RemotesRepository.hasAutoTriggerRemotes: a threshold above -100 and not 0.
     */
    public boolean isAutoTriggerable() {
        return realmGet$AutoTriggerThreshold() > -100 && realmGet$AutoTriggerThreshold() != 0;
    }

    public boolean isBLECheckPoint() {
        for (String type : BT_CHECKPOINT_TYPES) {
            if (type.equalsIgnoreCase(realmGet$CheckpointType())) {
                return true;
            }
        }
        return false;
    }

    public boolean isBLEOnlyCheckpoint() {
        return CHECKPOINT_TYPE_BLE_ONLY.equalsIgnoreCase(realmGet$CheckpointType());
    }

    /**
     * Relay the gate pulses: "Relay" of ExtraData (a JSON object), else the number after the last
     * '.' of the Barcode ("&lt;siteId&gt;.&lt;pulse&gt;"), else 1.
     */
    public int getRelay() {
        JSONObject extra = getExtraDataJSON();
        if (extra != null && extra.has("Relay")) {
            int relay = extra.optInt("Relay", -1);
            if (relay >= 0) {
                return relay;
            }
        }
        String barcode = realmGet$Barcode();
        if (barcode != null && barcode.lastIndexOf('.') >= 0) {
            try {
                return Integer.parseInt(barcode.substring(barcode.lastIndexOf('.') + 1).trim());
            } catch (NumberFormatException ignored) {
                // no pulse number in the barcode
            }
        }
        return DEFAULT_RELAY;
    }

    /**
     * Serial number of the gate's Bluetooth controller: "SerialNo" of ExtraData, else "".
     */
    public String getSerialNo() {
        JSONObject extra = getExtraDataJSON();
        if (extra != null && !extra.isNull("SerialNo")) {
            return extra.optString("SerialNo", "");
        }
        return "";
    }

    private JSONObject getExtraDataJSON() {
        String extraData = realmGet$ExtraData();
        if (StringHelper.isNullOrEmpty(extraData) || !extraData.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(extraData);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int realmGet$AutoTriggerThreshold() {
        return AutoTriggerThreshold;
    }

    @Override
    public void realmSet$AutoTriggerThreshold(int autoTriggerThreshold) {
        AutoTriggerThreshold = autoTriggerThreshold;
    }

    @Override
    public String realmGet$Barcode() {
        return Barcode;
    }

    @Override
    public void realmSet$Barcode(String barcode) {
        Barcode = barcode;
    }

    @Override
    public String realmGet$BarcodeHash() {
        return BarcodeHash;
    }

    @Override
    public void realmSet$BarcodeHash(String barcodeHash) {
        BarcodeHash = barcodeHash;
    }

    @Override
    public String realmGet$CheckpointID() {
        return CheckpointID;
    }

    @Override
    public void realmSet$CheckpointID(String checkpointID) {
        CheckpointID = checkpointID;
    }

    @Override
    public String realmGet$Direction() {
        return Direction;
    }

    @Override
    public void realmSet$Direction(String direction) {
        Direction = direction;
    }

    @Override
    public boolean realmGet$Active() {
        return Active;
    }

    @Override
    public void realmSet$Active(boolean active) {
        Active = active;
    }

    @Override
    public String realmGet$CheckpointName() {
        return CheckpointName;
    }

    @Override
    public void realmSet$CheckpointName(String checkpointName) {
        CheckpointName = checkpointName;
    }

    @Override
    public String realmGet$Description() {
        return Description;
    }

    @Override
    public void realmSet$Description(String description) {
        Description = description;
    }

    @Override
    public String realmGet$CheckpointType() {
        return CheckpointType;
    }

    @Override
    public void realmSet$CheckpointType(String checkpointType) {
        CheckpointType = checkpointType;
    }

    @Override
    public String realmGet$ShortName() {
        return ShortName;
    }

    @Override
    public void realmSet$ShortName(String shortName) {
        ShortName = shortName;
    }

    @Override
    public boolean realmGet$Visible() {
        return Visible;
    }

    @Override
    public void realmSet$Visible(boolean visible) {
        Visible = visible;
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
    public String realmGet$MondayTimeCode() {
        return MondayTimeCode;
    }

    @Override
    public void realmSet$MondayTimeCode(String mondayTimeCode) {
        MondayTimeCode = mondayTimeCode;
    }

    @Override
    public String realmGet$TuesdayTimeCode() {
        return TuesdayTimeCode;
    }

    @Override
    public void realmSet$TuesdayTimeCode(String tuesdayTimeCode) {
        TuesdayTimeCode = tuesdayTimeCode;
    }

    @Override
    public String realmGet$WednesdayTimeCode() {
        return WednesdayTimeCode;
    }

    @Override
    public void realmSet$WednesdayTimeCode(String wednesdayTimeCode) {
        WednesdayTimeCode = wednesdayTimeCode;
    }

    @Override
    public String realmGet$ThursdayTimeCode() {
        return ThursdayTimeCode;
    }

    @Override
    public void realmSet$ThursdayTimeCode(String thursdayTimeCode) {
        ThursdayTimeCode = thursdayTimeCode;
    }

    @Override
    public String realmGet$FridayTimeCode() {
        return FridayTimeCode;
    }

    @Override
    public void realmSet$FridayTimeCode(String fridayTimeCode) {
        FridayTimeCode = fridayTimeCode;
    }

    @Override
    public String realmGet$SaturdayTimeCode() {
        return SaturdayTimeCode;
    }

    @Override
    public void realmSet$SaturdayTimeCode(String saturdayTimeCode) {
        SaturdayTimeCode = saturdayTimeCode;
    }

    @Override
    public String realmGet$SundayTimeCode() {
        return SundayTimeCode;
    }

    @Override
    public void realmSet$SundayTimeCode(String sundayTimeCode) {
        SundayTimeCode = sundayTimeCode;
    }

    @Override
    public boolean realmGet$Strict() {
        return Strict;
    }

    @Override
    public void realmSet$Strict(boolean strict) {
        Strict = strict;
    }

    @Override
    public long realmGet$LastSeen() {
        return LastSeen;
    }

    @Override
    public void realmSet$LastSeen(long lastSeen) {
        LastSeen = lastSeen;
    }

    @Override
    public int realmGet$SignalThreshold() {
        return SignalThreshold;
    }

    @Override
    public void realmSet$SignalThreshold(int signalThreshold) {
        SignalThreshold = signalThreshold;
    }

    @Override
    public String realmGet$Image() {
        return Image;
    }

    @Override
    public void realmSet$Image(String image) {
        Image = image;
    }

    @Override
    public String realmGet$ExtraData() {
        return ExtraData;
    }

    @Override
    public void realmSet$ExtraData(String extraData) {
        ExtraData = extraData;
    }
}
