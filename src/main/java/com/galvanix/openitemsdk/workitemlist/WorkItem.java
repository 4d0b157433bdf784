/*
 * Holds the mutable state of one work item: the visitor, vehicle, case, checkpoint and credential
 * data that callers fill in through public fields, plus a log of timestamped scan entries. Most
 * query methods read these fields in a fixed order of precedence, such as Credential before the
 * getPersonResult JSON and top-level JSON keys before the nested "nameValuePairs" object. Mutating
 * helpers such as setOpenGateLocked and setVisitorScheduleContract append ScanItem entries through
 * addScanItem, which stamps each with a UTC-shifted time and the device location. workItemListItem
 * must be set before shouldPrintTicket, and before isFacialVerificationValid(true), because both
 * dereference it without a null check.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.location.Location;
import android.util.Log;

import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.CheckPointContract;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.EventSpaceDelegateContract;
import com.galvanix.openitemsdk.helpers.communication.FacialResult;
import com.galvanix.openitemsdk.helpers.communication.LocationContract;
import com.galvanix.openitemsdk.helpers.communication.PrincipalContract;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.ScanItem;
import com.galvanix.openitemsdk.helpers.communication.SecurityCheckContract;
import com.galvanix.openitemsdk.helpers.communication.SecurityCheckVisitorContract;
import com.galvanix.openitemsdk.helpers.communication.TransporterContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.VehicleContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;
import com.galvanix.openitemsdk.helpers.fingerprints.FingerprintTemplate;
import com.galvanix.openitemsdk.helpers.scanners.ScanHelper;
import com.galvanix.openitemsdk.modules.ble.BLELocalTriggerInfo;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is exposed as public fields that callers assign directly; the methods below derive
 * answers from whichever of those fields are filled in.
 */
public class WorkItem {
    public VisitorScheduleContract visitorScheduleContract;
    public boolean hasShownCommentsMessage = false;
    /**
     * Boxed Booleans start as false, not null, so isCancelled can unbox cancelled safely unless a
     * caller assigns null.
     */
    public Boolean cancelled = false;
    public Boolean rejected = false;
    /**
     * Epoch milliseconds of the last change, written by setDataChanged through setLastModified.
     */
    protected long lastModified = 0;

    public Boolean isValidationBypassed = false;
    public UUID workItemGuid;
    public UUID parentWorkItemGuid;
    public String parentWorkItemTemplateItemGuid;
    public String username;
    public String PIN = "";
    public String _identity = "";
    private String _membershipName = "";
    private Date dateTimePrinted = null;
    public boolean isPrinting = false;
    /**
     * Set in the constructor and set again by the first setDataChanged call, each time as local
     * time shifted back by the zone's raw offset.
     */
    public Date CreationDateUTC;
    public boolean _identityMatch = true;
    public boolean hasPromptedFacialEnrollment = false;
    public boolean hasPromptedFacialVerification = false;
    public boolean hasPromptedUserFacialVerification = false;
    public String visitorName = "";
    public String visitorNumber = "";
    public VisitorContract visitorContract = null;
    public int visitorTypeID = 0;
    public String visitorTypeName = "";
    public String entryPIN = "";
    public String _caseID = "";
    public String checkpointBarcode = "";
    /**
     * Starts at -1, a value distinct from any recorded count of zero or more; numberOfMinors
     * follows the same convention.
     */
    public int numberOfPassengers = -1;
    public int numberOfMinors = -1;
    public CheckPointContract checkPoint;
    public CheckPointContract gateCheckPoint;
    public CredentialBase Credential = null;
    public List<CaseContract> caseContracts;
    public JSONObject openGateResult = null;
    public JSONObject getPersonResult = null;
    public JSONObject getCaseResult;
    public ContactContract Resident = null;
    public CaseContract caseContract = null;
    public String vehicleRegNo = null;
    public boolean vehicleRegNoVerificationMismatch = false;
    public VehicleContract currentVehicleContract = null;
    public HashMap<String, String> vehicleData = null;
    public HashMap<String, String> trailerData = null;
    public String trailerVehicleRegNo = null;
    /**
     * Besides caller data, this map holds the "validationMessage" text that
     * appendValidationMessage builds and getValidationMessage reads back.
     */
    public HashMap<String, Object> additionalData = new HashMap<>();
    public HashMap<String, String> exceptions = new HashMap<>();
    public WorkItemListItem workItemListItem = null;
    public boolean ticketPrinted = false;
    public EventSpaceDelegateContract eventSpaceDelegateContract = null;
    public ArrayList<SecurityCheckVisitorContract> passengers = null;
    /**
     * Stays null until addScanItem creates it, so readers such as scanItemWithBarcode must handle
     * a null list.
     */
    public ArrayList<ScanItem> scanItems = null;
    public String facialVerificationImage;
    public String freeMemoryStartInfo = null;
    public String freeMemoryEndInfo = null;
    public boolean faceManuallyVerified = false;
    public boolean showManualFacialVerificationDialog = true;
    public FacialResult facialResult = null;
    public FingerprintTemplate fingerprintTemplate = null;
    public FacialResult identifyUserFacialResult = null;
    public int mrzRequestCode = 0;
    public String IMEI = "";
    public String MAC = "";
    public boolean isDriverNameValid = false;
    public boolean isVehicleRegistrationValid = false;
    public boolean isTrailerRegistrationValid = false;
    public String DecodedBy;
    public boolean adHocPINBusy = false;
    public boolean sendVoiceClearancePINSMS = false;
    public String adhocPINMessage = "";
    public String adhocCaseId = "";
    public String adhocPINMessageResult = "";
    public String tagOnEntry = "";
    public boolean tagOnEntryOverride = false;
    public boolean tagOnEntryLookupFailed = false;
    public CheckPointContract TagId = null;
    public String TagValidationMessage = null;
    public CustomerContract Customer = null;
    public PrincipalContract Principal = null;
    public String residentContactNumber = null;
    public boolean customerCheckPointScanned = false;
    public UserContract User = null;
    public TransporterContract transporter = null;
    public String visiting = null;
    public String visitorScheduleGuid = "";
    public String ImageIdentity = "";
    public String ImageVehicle = "";
    public String ImageTrailer = "";
    /**
     * Created eagerly, so hasAssetInfo depends on whether AssetSerial has been filled in, not on
     * whether this object exists.
     */
    public AssetInfo assetInfo = new AssetInfo();
    public boolean isVisitorBlocked = false;
    public boolean isVehicleBlocked = false;
    public Date DateCompletedUTC;
    /**
     * Copied from entranceSecurityCheck by setEntranceSecurityCheck, so the numeric id remains
     * available in this non-transient field.
     */
    public int EntranceSecurityCheckID = 0;
    /**
     * Marked transient, so Java serialization and any serializer that honours the keyword skip it.
     */
    public transient HashMap<String, Object> controls = null;
    public boolean dataChanged = false;
    public LocationContract location;
    public JSONObject localTriggerInfo;
    public JSONObject localTriggerInfo1;
    public Document document;
    public ArrayList<BLELocalTriggerInfo> bleLocalTriggerInfo;

    /**
     * In the code shown, clearTag is the only method that calls this listener.
     */
    private OnWorkItemModified mModifiedListener;
    /**
     * Marked transient, and setEntranceSecurityCheck never overwrites it with null once it holds a
     * value.
     */
    private transient SecurityCheckContract entranceSecurityCheck;

    /**
     * Only setOpenGateLocked writes this flag, and it only sets it to true.
     */
    private boolean isOpenGateLocked;

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getMembershipName() {
        return _membershipName;
    }

    /**
     * A null argument is stored and returned as null; only the two ad hoc names are turned into an
     * empty string, compared case-insensitively, so "ad hoc visitor override" also yields "".
     */
    public String setMembershipName(String membershipName) {
        if ("Ad Hoc Visitor".equalsIgnoreCase(membershipName) ||
                "Ad Hoc Visitor Override".equalsIgnoreCase(membershipName))
            membershipName = "";
        _membershipName = membershipName;
        return _membershipName;
    }

    public boolean hasCaseId() {
        return !StringHelper.isNullOrEmpty(_caseID);
    }

    public void setModifiedListener(OnWorkItemModified modifiedListener) {
        mModifiedListener = modifiedListener;
    }

    public boolean isOpenGateLocked() {
        return isOpenGateLocked;
    }

    /**
     * Besides setting the flag, this logs a "setOpenGateLocked" scan entry carrying the current
     * checkpointBarcode with zero in and out counts, so the lock appears in the scan log.
     */
    public void setOpenGateLocked() {
        this.isOpenGateLocked = true;
        addScanItem("setOpenGateLocked", checkpointBarcode, "", 0, 0);
    }

    /**
     * Once setTicketPrintedDateTime receives a non-null date this returns false, whatever the list
     * item's setting; passing null makes printing eligible again.
     */
    public boolean shouldPrintTicket() {
        return workItemListItem.shouldPrintTicket() && dateTimePrinted == null;
    }

    public void setTicketPrintedDateTime(Date dateTime) {
        dateTimePrinted = dateTime;
    }

    /**
     * Creates the list on first use, and it does not check for duplicates, so adding the same
     * contract twice stores it twice.
     */
    public void addCaseContract(CaseContract caseContract) {
        if (caseContracts == null) {
            caseContracts = new ArrayList<CaseContract>();
        }
        caseContracts.add(caseContract);
    }

    /**
     * Unlike the plain field setters, this notifies any registered listener after clearing the
     * tag.
     */
    public void clearTag() {
        TagId = null;

        if (mModifiedListener != null) {
            mModifiedListener.onModify();
        }
    }

    /**
     * Each work item made this way gets a fresh random identity.
     */
    public WorkItem() {
        this(UUID.randomUUID());
    }


    public boolean getDataChanged() {
        return dataChanged;
    }

    /**
     * Stamps lastModified on this work item.
     * CreationDateUTC is reset only on the first change; later calls leave it alone because
     * dataChanged stays true.
     */
    public void setDataChanged() {
        setLastModified(System.currentTimeMillis());
        if (dataChanged == false) {
            Calendar now = Calendar.getInstance();
            int offset = now.getTimeZone().getRawOffset();
            // Example: with a raw offset of +2 hours (7,200,000 ms), a local time of 10:00 becomes
            // a Date showing 08:00. Because the raw offset leaves out daylight saving, the shift
            // is the same all year.
            now.add(Calendar.MILLISECOND, -offset);
            CreationDateUTC = now.getTime();
            dataChanged = true;
        }
    }

    /**
     * username stays null when the OpenItemData singleton is not available; CreationDateUTC uses
     * the same raw-offset shift as setDataChanged.
     */
    public WorkItem(UUID uuid) {
        workItemGuid = uuid;
        if (OpenItemData.getInstance() != null)
            username = OpenItemData.getInstance().getMemberNumber();
        Calendar now = Calendar.getInstance();
        int offset = now.getTimeZone().getRawOffset();
        now.add(Calendar.MILLISECOND, -offset);
        CreationDateUTC = now.getTime();
    }

    /**
     * A non-empty adhocCaseId is enough on its own. Otherwise the case symptom decides: any value
     * whose lower-case form starts with "adhoc", such as "AdHocGuest", or one of the two
     * voice-clearance names in any letter case.
     */
    public boolean isAdhocCaseContract() {
        if (!StringHelper.isNullOrEmpty(adhocCaseId)) {
            return true;
        }
        return caseContract != null && caseContract.realmGet$Symptom() != null &&
                (caseContract.realmGet$Symptom().toLowerCase().startsWith("adhoc") ||
                        "Voice Clearance".equalsIgnoreCase(caseContract.realmGet$Symptom()) ||
                        "Voice Clearance Contractor".equalsIgnoreCase(caseContract.realmGet$Symptom()));
    }


    /**
     * An explicit adhocPINMessage takes precedence; otherwise an ad hoc case supplies its message
     * body, and in every other case the result is an empty string.
     */
    public String getAdhocPINMessage() {
        if (!StringHelper.isNullOrEmpty(adhocPINMessage)) {
            return adhocPINMessage;
        }
        if (isAdhocCaseContract()) {
            return caseContract.realmGet$MessageBody();
        }

        return "";

    }

    /**
     * A null case or an empty symptom returns false before any comparison; otherwise the symptom
     * must equal one of three names, ignoring letter case.
     */
    public boolean isCollectionAndDelivery() {
        if (caseContract == null || StringHelper.isNullOrEmpty(caseContract.realmGet$Symptom()))
            return false;

        return "pre-book-CollectionsDeliveries".equalsIgnoreCase(caseContract.realmGet$Symptom()) ||
                "VerifyMemberAndCreatePinDelivery".equalsIgnoreCase(caseContract.realmGet$Symptom()) ||
                "Collections & Deliveries".equalsIgnoreCase(caseContract.realmGet$Symptom());
    }

    /**
     * Starts as true, so any comparison that cannot be made counts as a match. The visitor's
     * number is checked first, and then the entrance security check's visitor number, but only if
     * the first check passed; both use mobile-number equality against the case cellphone.
     */
    public boolean isCurrentCaseAndVisitorSameContactNumbers() {
        boolean contactEqual = true;
        if (visitorContract != null && caseContract != null) {
            contactEqual = StringHelper.equalsMobileNumbers(visitorContract.ContactNumber, caseContract.realmGet$Cellphone());
        }
        if (contactEqual && caseContract != null &&
                getEntranceSecurityCheck() != null &&
                getEntranceSecurityCheck().VisitorContract != null) {
            contactEqual = StringHelper.equalsMobileNumbers(getEntranceSecurityCheck().VisitorContract.ContactNumber, caseContract.realmGet$Cellphone());
        }
        return contactEqual;
    }

    /**
     * This and the next four checks delegate to gateCheckPoint and return false when no gate
     * checkpoint is set.
     */
    public boolean isBLEGateCheckpoint() {
        if (gateCheckPoint != null) {
            return gateCheckPoint.isBLEBasedCheckpoint();
        }
        return false;
    }

    public boolean isBLEOnlyGateCheckpoint() {
        if (gateCheckPoint != null) {
            return gateCheckPoint.isBLEOnlyCheckpoint();
        }
        return false;
    }

    public boolean isImproGateCheckpoint() {
        if (gateCheckPoint != null) {
            return gateCheckPoint.isImproBasedCheckpoint();
        }
        return false;
    }

    public boolean isGateMagicGateWithoutBT() {
        if (gateCheckPoint != null) {
            return gateCheckPoint.isGateMagicWithoutBT();
        }
        return false;
    }

    public boolean isGCGateCheckpoint() {
        if (gateCheckPoint != null) {
            return gateCheckPoint.isGCGate();
        }
        return false;
    }

    /**
     * An Impro gate is never treated as virtual. Otherwise the answer comes from the
     * checkpointBarcode string, not from gateCheckPoint.
     */
    public boolean isVirtualGateCheckpoint() {
        if (isImproGateCheckpoint()) {
            return false;
        }

        return ScanHelper.isVirtualGate(checkpointBarcode);
    }

    /**
     * Logs the gate barcode, or null, then passes gateCheckPoint, which may be null, to ScanHelper
     * for the decision.
     */
    public boolean isNFCCheckpoint() {
        Log.d("NFCTrigger", "Gate Checkpoint: " + (gateCheckPoint != null ? gateCheckPoint.realmGet$Barcode() : null));
        return ScanHelper.isLocalNFCGate(gateCheckPoint);
    }

    /**
     * Returns the first entry whose code matches, ignoring letter case; it returns null when there
     * are no scan items, when barcode is null, or when nothing matches.
     */
    public ScanItem scanItemWithBarcode(String barcode) {
        if (scanItems != null && barcode != null) {
            for (ScanItem scanItem : scanItems) {
                if (barcode.equalsIgnoreCase(scanItem.ScanItemCode)) {
                    return scanItem;
                }
            }
        }
        return null;
    }


    /**
     * The comments argument is stored as ScanItemAction. The entry is added to the list before its
     * location and counts are filled in, which works because the list holds the same object
     * reference that the following lines update.
     */
    public ScanItem addScanItem(String scanItemType, String scanItemCode, String comments, int scanInNumber, int scanOutNumber) {
        if (scanItems == null)
            scanItems = new ArrayList<ScanItem>();

        ScanItem scanItem = new ScanItem();
        scanItem.ScanItemType = scanItemType;
        scanItem.ScanItemCode = scanItemCode;
        scanItem.ScanItemGuid = UUID.randomUUID().toString();
        Calendar now = Calendar.getInstance();
        int offset = now.getTimeZone().getRawOffset();
        now.add(Calendar.MILLISECOND, -offset);
        // DateLogged uses the same raw-offset UTC shift as CreationDateUTC, so scan times and
        // creation time are comparable.
        scanItem.DateLogged = now.getTime();
        scanItems.add(scanItem);

        // When no location is available, Latitude and Longitude keep their defaults rather than
        // failing the log entry.
        Location location = OpenItemSDK.getLocationFromSelf();
        if (location != null) {
            scanItem.Latitude = JSONHelper.roundLatLong(location.getLatitude());
            scanItem.Longitude = JSONHelper.roundLatLong(location.getLongitude());
        }

        scanItem.ScanItemType = scanItemType;
        scanItem.ScanItemAction = comments;
        scanItem.ScanInNumber = scanInNumber;
        scanItem.ScanOutNumber = scanOutNumber;

        return scanItem;
    }


    public WorkItemListItem getWorkItemListItem() {
        return workItemListItem;
    }

    /**
     * Credential's display text wins. Otherwise, if both names are present at the top level, e.g.
     * FirstName "Ann" and LastName "Lee", the result is "Ann Lee", and a nested nameValuePairs
     * object with both names then overrides it.
     */
    public String getPersonIdentifierName() {
        String ret = "";
        if (Credential != null) {
            ret = Credential._display();
        } else if (getPersonResult != null) {
            try {
                if (getPersonResult.has("LastName") && getPersonResult.has("FirstName"))
                    ret = getPersonResult.getString("FirstName") + " " + getPersonResult.getString("LastName");
                if (getPersonResult.has("nameValuePairs")) {
                    JSONObject nameValuePairs = getPersonResult.getJSONObject("nameValuePairs");
                    if (nameValuePairs.has("LastName") && nameValuePairs.has("FirstName"))
                        ret = nameValuePairs.getString("FirstName") + " " + nameValuePairs.getString("LastName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public String getPersonIdentifier() {
        // When a credential is present, its field is returned as is, even if null.
        if ((Credential != null))
            return Credential.PersonIdentificationNumber;
        else if (getPersonResult != null) {
            try {
                JSONObject result = getPersonResult;
                // Lookup order: PersonIdentificationNumber, then PersonIdentifier at the top
                // level, then the same two keys inside nameValuePairs; an empty string is returned
                // if none is found or parsing fails.
                if (result.has("PersonIdentificationNumber"))
                    return result.getString("PersonIdentificationNumber");
                else if (result.has("PersonIdentifier"))
                    return result.getString("PersonIdentifier");
                if (result.has("nameValuePairs")) {
                    JSONObject nameValuePairs = result.getJSONObject("nameValuePairs");
                    if (nameValuePairs.has("PersonIdentificationNumber"))
                        return nameValuePairs.getString("PersonIdentificationNumber");
                    else if (nameValuePairs.has("PersonIdentifier"))
                        return nameValuePairs.getString("PersonIdentifier");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same precedence as getPersonIdentifier, but for a single DL_ClassCode key: a credential
     * returns its field as is, then the top-level key, then the nested one, else an empty string.
     */
    public String getDL_ClassCode() {
        if ((Credential != null))
            return Credential.DL_ClassCode;
        else if (getPersonResult != null) {
            try {
                JSONObject result = getPersonResult;
                if (result.has("DL_ClassCode"))
                    return result.getString("DL_ClassCode");
                if (result.has("nameValuePairs")) {
                    JSONObject nameValuePairs = result.getJSONObject("nameValuePairs");
                    if (nameValuePairs.has("DL_ClassCode"))
                        return nameValuePairs.getString("DL_ClassCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Passing null only clears the field, and visitorScheduleGuid and visitorTypeName keep their
     * old values.
     */
    public void setVisitorScheduleContract(VisitorScheduleContract visitorScheduleContract) {
        this.visitorScheduleContract = visitorScheduleContract;
        if (this.visitorScheduleContract != null) {
            visitorScheduleGuid = visitorScheduleContract.realmGet$VisitorScheduleGuid();
            // The default Realm instance is opened for a single lookup and closed straight after;
            // the visitor type name is read into a plain field before the close.
            Realm realm = Realm.getDefaultInstance();
            RegularContract regularContract = realm.where(RegularContract.class).equalTo("VisitorScheduleGuid", visitorScheduleGuid).findFirst();
            if (regularContract != null) {
                visitorTypeName = regularContract.realmGet$VisitorTypeName();
            }
            realm.close();
            // A regular schedule clears a resident already set: a "ResidentClearedByRegular" scan
            // entry records the schedule id with the resident's number as its action, and then
            // both resident fields are cleared.
            if (Resident != null) {
                addScanItem("ResidentClearedByRegular", visitorScheduleContract._id(), residentContactNumber, 0, 0);
                Resident = null;
                residentContactNumber = null;
            }
        }
    }

    /**
     * True only when a serial has been captured; the other asset fields are not consulted.
     */
    public boolean hasAssetInfo() {
        return assetInfo != null && !StringHelper.isNullOrEmpty(assetInfo.AssetSerial);
    }

    public boolean isBlocked() {
        return isVehicleBlocked || isVisitorBlocked;
    }

    public SecurityCheckContract getEntranceSecurityCheck() {
        return entranceSecurityCheck;
    }

    /**
     * A null argument is ignored and the previous check is kept, so once a check has been set this
     * field cannot be cleared through the setter.
     */
    public void setEntranceSecurityCheck(SecurityCheckContract entranceSecurityCheck) {
        if (entranceSecurityCheck != null)
            this.entranceSecurityCheck = entranceSecurityCheck;
        if (this.entranceSecurityCheck != null) {
            this.EntranceSecurityCheckID = this.entranceSecurityCheck.SecurityCheckID;
        }
    }

    /**
     * Every piece must be present and non-empty. The registration number and the person identifier
     * are each compared to the entrance check without regard to letter case.
     */
    public boolean currentVehicleAndPersonMatchesEntranceSecurityCheck() {
        return entranceSecurityCheck != null && entranceSecurityCheck.VehicleLicenseDiskContract != null &&
                !StringHelper.isNullOrEmpty(vehicleRegNo) && !StringHelper.isNullOrEmpty(getPersonIdentifier()) &&
                vehicleRegNo.equalsIgnoreCase(entranceSecurityCheck.VehicleLicenseDiskContract.RegNo) &&
                getPersonIdentifier().equalsIgnoreCase(entranceSecurityCheck.PersonIdentifier);
    }

    /**
     * Returns true only when text was added. Messages are deduplicated by substring, so with "Gate
     * closed\n" stored, appending "Gate" adds nothing, while appending "Expired" gives "Gate
     * closed\nExpired\n". A null or empty message leaves the map untouched.
     */
    public boolean appendValidationMessage(String message) {
        boolean ret = false;
        if (!StringHelper.isNullOrEmpty(message)) {
            if (additionalData == null)
                additionalData = new HashMap<>();
            String validationMessage = getValidationMessage();
            if (validationMessage == null)
                validationMessage = "";
            if (validationMessage.indexOf(message) < 0) {
                validationMessage += message + "\n";
                ret = true;
            }
            additionalData.put("validationMessage", validationMessage);
        }
        return ret;
    }

    /**
     * Returns an empty string only when the map is null; if the key was never set, the cast yields
     * null, which appendValidationMessage treats as empty.
     */
    public String getValidationMessage() {
        if (additionalData == null)
            return "";
        return (String) additionalData.get("validationMessage");
    }

    /**
     * When no list item is attached, the direction defaults to "Enter".
     */
    public String getDirection() {
        if (workItemListItem != null) {
            return workItemListItem.getDirection();
        }
        return "Enter";
    }

    /**
     * Reads the "MembershipNumber" key from the case result and returns an empty string when no
     * case result is held.
     */
    public String getMemberContactNumber() throws JSONException {
        String ret = "";
        if (getCaseResult != null) {
            ret = JSONHelper.getString(getCaseResult, "MembershipNumber");
        }
        return ret;
    }

    /**
     * Stamps completion with the same raw-offset UTC shift used elsewhere, and removes the
     * "FacialImage" entry so the completed item no longer carries that image data.
     */
    public void Complete() {
        Calendar now = Calendar.getInstance();
        int offset = now.getTimeZone().getRawOffset();
        now.add(Calendar.MILLISECOND, -offset);
        DateCompletedUTC = now.getTime();
        if (getPersonResult != null && getPersonResult.has("FacialImage")) {
            getPersonResult.remove("FacialImage");
        }
    }

    /**
     * A completion date at or before the epoch counts as not completed, not just a null date.
     */
    public boolean isCompleted() {
        return DateCompletedUTC != null && DateCompletedUTC.after(new Date(0));
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * With checkCredential false, the result is always PENDING. Otherwise, a credential selects
     * the two-factor facial setting and no credential selects the plain facial setting; if that
     * setting is off, the result is also PENDING. When it is on, a missing facialResult gives
     * NOT_ENROLLED, codes 5014 or 5018 give INVALID, code 5013 gives VALID, and any other code
     * gives UNKNOWN.
     */
    public FacialVerificationState isFacialVerificationValid(boolean checkCredential) {
        if (checkCredential) {
            if (Credential != null && workItemListItem.shouldPerform2FactorFacialVerification()) {
                if (facialResult == null)
                    return FacialVerificationState.NOT_ENROLLED;

                if (facialResult.ResultCode == 5014 ||
                        facialResult.ResultCode == 5018) {
                    return FacialVerificationState.INVALID;
                } else if (facialResult.ResultCode == 5013) {
                    return FacialVerificationState.VALID;
                } else {
                    return FacialVerificationState.UNKNOWN;
                }
            } else if (Credential == null && workItemListItem.shouldPerformFacialVerification()) {
                if (facialResult == null)
                    return FacialVerificationState.NOT_ENROLLED;

                if (facialResult.ResultCode == 5014 ||
                        facialResult.ResultCode == 5018) {
                    return FacialVerificationState.INVALID;
                } else if (facialResult.ResultCode == 5013) {
                    return FacialVerificationState.VALID;
                } else {
                    return FacialVerificationState.UNKNOWN;
                }
            }
        }
        return FacialVerificationState.PENDING;
    }

    /**
     * Package-private, so only code in this package can name these states directly.
     */
    enum FacialVerificationState {
        VALID, NOT_ENROLLED, INVALID, PENDING, UNKNOWN
    }

    /**
     * Callback registered through setModifiedListener.
     */
    public interface OnWorkItemModified {
        void onModify();
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing WorkItem, as with the
     * field initializer above.
     */
    public class AssetInfo {
        public String InputType;
        public String AssetSerial;
        public String AssetImage;
        public String OCRText;
        public Integer RecognitionTime;
    }

    /**
     * Also a non-static inner class; boxes stays null until a caller supplies a list.
     */
    public class Document {
        public String DocumentID;
        public ArrayList<BoxDimensionsItem> boxes;
    }
}
