/*
 * Keeps the app's server-driven configuration and some user and booking state in one shared
 * AppData object, created lazily by getInstance and extending OpenItemData. Most settings pair a
 * private field with an AppPreferences key: setters write both, and getters either re-read the
 * stored value on every call or load it only while the field is empty. parse() takes the
 * configuration JSON, reads each known key and passes the values through those setters, also
 * refreshing Realm tables of access contracts and visitor types. Booking helpers read the
 * selected-booking fields, call case endpoints over HTTP and pass the reply to messaging apps
 * through intents.
 */
package com.galvanix.accesscontrol.config;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.onegravity.contactpicker.contact.Contact;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.channels.regulars.adapters.RegularPossibleArrayItem;
import com.galvanix.accesscontrol.modules.booking.channels.regulars.adapters.VisitorArrayItem;
import com.galvanix.accesscontrol.modules.booking.lib.BookingArrayItem;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.AppPreferences;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.TypefaceHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.helpers.communication.VisitorTypeContract;
import com.galvanix.openitemsdk.helpers.communication.json.JSONVisitorType;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpRequestAsyncTask;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.galvanix.openitemsdk.workitemlist.CustomerArrayItem;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters come in three styles that must be kept apart when changing one: some re-read
 * AppPreferences on each call, so the stored value always wins; some load only while the field is
 * null or empty, so the field wins once filled; and a few return the field whenever it was set in
 * this process and fall back to the stored value otherwise. Setters normally update both, except
 * for a handful of values kept only in memory.
 */
public class AppData extends OpenItemData {

    public final boolean useEvents = false;

    private boolean _isSOS = false;
    private boolean _isPasscodeEnabled;
    private boolean _isMobileAppScan;
    private boolean _isMobileAppPreBook;
    private boolean _isMobileAppRegulars;
    private boolean _isMobileAppRegularsTabHidden;
    private boolean _isMobileAppSupportTickets;
    boolean _isMobileAppRegularsTimePart;
    private int _mobileAppRegularsMaxDurationDays;
    boolean _isMobileAppRegularsApproval;
    private boolean _isMobileAppMobileAdvancedBookings;
    private boolean _isMobileAppSOS;
    private boolean _isMobileAppSOSLongPress;
    private boolean _isMobileAppRating;
    private boolean _isMobileAppInbox;
    private boolean _isMobileAppNFC;
    private boolean _isMobileAppRemote;
    boolean _isMobileAppRemoteReadOnly;
    boolean _isMobileAppRemoteScanBarcode;
    boolean _isMobileAppGPSPromixity;

    private boolean _isMobileAppVisitors;
    private boolean _isMobileAppInviteFuture;
    private boolean _isMobileAppInviteContact;
    private boolean _isMobileAppInviteNumber;
    private boolean _isMobileAppCollectionsDeliveries;
    private boolean _isMobileAppPasscodeMandatory;
    private boolean _isRegistrationOTPSent;

    private String _MaintenanceMessage;
    private String _SOSAdvancedFeatureMessage;
    private String _mobileAppInformationLink;
    private String _mobileAppInformationLinkTabName;
    private String _mobileAppAdditionalInformationLink;
    private String _mobileAppAdditionalInformationLinkTabName;
    private String _mobileAppAndroidUserManual;
    private String _mobileAppProspectiveVisitorName;
    private String _mobileAppSOSMedicalNumber;
    private String _mobileAppSOSRoadsideNumber;
    private String _phoneNumberForVerification;
    private String _whatsAppNumber;
    private String _bannerImageURL;

    private boolean _isMobileAppRegularDetailSegue;

    /**
     * Counted in seconds since the epoch, not milliseconds. getVerificationOTPSentSeconds
     * overwrites it from the stored value on each call, so assigning this public field directly
     * never reaches AppPreferences.
     */
    public long _verificationOTPSentSeconds;

    private boolean _isMobileAppPedestrians;
    private String _mobileAppGroupBookingsMinMax;
    private String _mobileAppGroupBookingsDisclaimer;

    /**
     * Holds an R.id button id rather than an index. getBookingType and getPINMessage compare it
     * with the btnBookings ids, and the 0 set by clearSelectedBooking matches none of them, so the
     * booking type falls back to "Events".
     */
    public int selectedQuickBooking;
    /**
     * Read by sendCase, which URL-encodes it; URLEncoder.encode throws NullPointerException on
     * null, and that exception is not caught there, so this must hold a string
     * (clearSelectedBooking sets it to empty) before sendCase runs.
     */
    public String selectedPersonName;
    /**
     * When null, createGroupJSONFromServer uses the current day instead.
     */
    public Date selectedCaseDate;
    public ArrayList<BookingArrayItem> quickBookList = new ArrayList<>();
    public ArrayList<VisitorArrayItem> regularsList = new ArrayList<>();
    public ArrayList<RegularPossibleArrayItem> regularsPossibleList = new ArrayList<>();
    public ArrayList<CustomerArrayItem> customersList = new ArrayList<>();

    /**
     * Package names checked with AccessControlApplication.isAppInstalled and set on the outgoing
     * intents so that the message opens in that specific app.
     */
    public static final String cWHATSSAP_APP_ID = "com.whatsapp";
    public final String cWHATSSAP_BUSINESS_APP_ID = "com.whatsapp.w4b";
    public final String cTELEGRAM = "org.telegram.messenger";
    private final String c_WhatsApp_API = "https://api.whatsapp.com/send?phone=";

    /**
     * Booking type names; getBookingType picks one and the server requests send it as the suffix
     * of a "pre-book-" symptom, for example "pre-book-Visitors".
     */
    public final static String cContractors = "Contractors";
    public final static String cVisitors = "Visitors";
    public final static String cGolf = "Golf";
    public final static String cPedestrian = "Pedestrians";
    public final static String cCollectionsDeliveries = "CollectionsDeliveries";
    /**
     * Keys like these are used twice: parse() reads them from the configuration JSON, and the
     * matching getter and setter reuse the same text as the AppPreferences key, so the server name
     * and the stored name stay identical.
     */
    public static final String c_mobileAppPedestrains = "MobileAppPedestrians";
    public static final String c_MobileAppCollectionsDeliveries = "MobileAppCollectionsDeliveries";
    public static final String c_MobileAppContrators = "MobileAppContractors";
    public static final String c_MobileAppMobileAdvancedBookings = "MobileAppAdvancedBookings";
    public static final String c_MobileAppPreBookVisitors = "MobileAppPreBookVisitors";
    public static final String c_MobileAppRegularDetailSegue = "MobileAppRegularDetailSegue";
    public static final String c_MobileAppInviteFuture = "MobileAppInviteFuture";
    public static final String c_MobileAppInviteContact = "MobileAppInviteContact";
    public static final String c_MobileAppInviteNumber = "MobileAppInviteNumber";
    /**
     * Looked up inside the stored configuration object by getLinkedToCustomers, not in
     * AppPreferences.
     */
    public static final String c_LinkedToCustomers = "LinkedToCustomers";

    private static final String c_MobileAppAdvancedBookingsMaxDurationDays = "MobileAppAdvancedBookingsMaxDurationDays";
    /**
     * This key backs getMobileAppAdvancedBookingsMultiEntryPins and its setter, even though those
     * methods use different wording.
     */
    private static final String c_MobileAppAdvancedBookingsPermanentPins = "MobileAppAdvancedBookingsPermanentPins";

    public static final String c_MobileAppFacialEnrol = "MobileAppFacialEnrol";

    private static final String c_MobileAppContractorsDisclaimer = "MobileAppContractorsDisclaimer";

    /**
     * The same text is both the JSON key read in parse() and the preference key for the member's
     * profile picture guid.
     */
    public static final String c_MemberProfilePictureGuid = "PhotoGuid";

    public static final String c_AccessContracts = "AccessContracts";

    /**
     * Optional in the configuration; parse() calls setPinLength only when the key is present.
     */
    public static final String c_AccessControlPinLength = "AccessControlPinLength";

    public static final String c_MaintenanceMessage = "MaintenanceMessage";

    public final static String cPermanent = "permanent";
    public final static String cPermanentPersonIdentifier = "permanent-personidentifier";

    /**
     * Kept only in this field and not in AppPreferences, so it stays null in each process until
     * setNFCAccessPointEncryptionKey runs, as parse() does when the configuration carries a
     * non-empty key.
     */
    private String NFCAccessPointEncryptionKey;
    /**
     * Held in memory only, like the NFC key; parse() sets it only from a non-empty AccessTags
     * value.
     */
    private String AccessTags;

    private String contactNotificationEmail;

    /**
     * Preference keys for the last choices made when inviting a visitor; parse() does not read
     * them from the configuration.
     */
    public static final String c_VisitorTypePreference = "VisitorTypePreference";
    public static final String c_VisitorBookingDatePreference = "VisitorBookingDatePreference";
    public static final String c_InviteViaPreference = "VisitorInviteViaPreference";

    /**
     * Each CONFIG_ key in this block is read by parse() from the configuration JSON; only some of
     * them are also used as AppPreferences keys.
     */
    public static final String CONFIG_LOGOUT_OTP = "MobileAppRequireOTPonLogout";

    public static final String CONFIG_ACTIVE_PINS_HEARTBEAT = "MobileAppActivePINsHeartbeatInSeconds";
    public static final String CONFIG_BOOKINGS_DISCLAIMER = "MobileAppGroupBookingsDisclaimer";
    public static final String CONFIG_BOOKINGS_GROUP_BOOKINGS = "MobileAppGroupBookingsMinMax";
    public static final String CONFIG_CONTACT_NAME = "ContactName";
    public static final String CONFIG_CUSTOMER_ADDRESS = "CustomerAddress";
    public static final String CONFIG_HAS_PRINCIPAL_REGISTRAR = "hasPrinicpalRegister";
    public static final String CONFIG_LOCATION = "Location";
    public static final String CONFIG_MINIMUM_APP_VERSION = "MobileAppAndroidMinimumVersion";
    public static final String CONFIG_MODULE_ADDITIONAL_INFORMATION = "MobileAppAdditionalInformationLink";
    public static final String CONFIG_MODULE_ADHOC = "MobileAppAdhoc";
    public static final String CONFIG_MODULE_INBOX = "MobileAppInbox";
    public static final String CONFIG_MODULE_INFORMATION = "MobileAppInformationLink";
    public static final String CONFIG_MODULE_NFC = "MobileAppNfcKey";
    public static final String CONFIG_MODULE_PANIC = "IsSOS";
    public static final String CONFIG_MODULE_PRE_BOOK = "MobileAppPreBook";
    public static final String CONFIG_MODULE_REGULARS = "MobileAppRegulars";
    public static final String CONFIG_MODULE_REMOTE = "MobileAppRemote";
    public static final String CONFIG_MODULE_SCAN = "MobileAppScan";
    public static final String CONFIG_MODULE_SOS = "MobileAppSOS";
    public static final String CONFIG_MODULE_SUPPORT = "MobileAppSupportTickets";
    public static final String CONFIG_MODULE_WORKLIST = "MobileAppWorkList";
    public static final String CONFIG_OPEN_ITEM_SERVICE_BASE_URL = "OpenItemServiceBaseUrl";
    public static final String CONFIG_PADDING_TOP = "MobileAppScreenPaddingTop";
    public static final String CONFIG_PRINCIPAL_ID = "PrincipalID";
    public static final String CONFIG_PRINCIPAL_TEL_NO = "PrincipalTelNo";
    public static final String CONFIG_SCANNER_API_KEY = "PDF417APIKey";
    public static final String CONFIG_SETTINGS_BANNER_URL = "MobileAppPromotionalBannerImage";
    public static final String CONFIG_SETTINGS_EMAIL_PREFERENCE = "EmailPreferences";
    public static final String CONFIG_SETTINGS_MAINTAIN_VEHICLES = "MobileAppMaintainVehicles";
    public static final String CONFIG_SETTINGS_MASK_IDENTITY = "MaskPersonIdentifierAfterDigits";
    public static final String CONFIG_SETTINGS_PASSCODE_REMOTE_SCAN = "MobileAppRemotePasscodeMandatory";
    public static final String CONFIG_SETTINGS_PREFERED_EMAIL = "EmailAddress";
    public static final String CONFIG_SETTINGS_RATE_APP = "MobileAppShowRateApp";
    public static final String CONFIG_SOS_LONG_PRESS = "MobileAppSOSLongPress";
    public static final String CONFIG_SUPERVISOR = "IsSupervisor";
    public static final String CONFIG_SUPPORT_DESC = "MobileAppSupportDesc";
    public static final String CONFIG_SUPPORT_NUMBER = "MobileAppSupportNumber";
    public static final String CONFIG_VOICE_CLEARANCE_DURATION = "MobileAppVoiceClearanceMaxDurationSeconds";
    public static final String CONFIG_VOICE_CLEARANCE_SIP_DOMAIN = "SIPDomain";
    public static final String CONFIG_VOICE_CLEARANCE_SIP_PASSWORD = "SIPPassword";
    public static final String CONFIG_VOICE_CLEARANCE_SIP_USERNAME = "SIPUserName";
    public static final String CONFIG_VOICE_CLEARANCE_SIP_USER_AGENT = "SIPAgentHeader";

    /**
     * Boxed so that null can mean not yet set in this process; in that case
     * getEmailNotificationPreference falls back to the stored value, which defaults to true.
     */
    private Boolean notificationPreference;
    private String location;

    public static final String c_ProspectiveVisitorName = "MobileAppProspectiveVisitorName";
    public static final String c_MobileAppSOSUserManual = "MobileAppSOSUserManual";
    public static final String c_MobileAppSOSMedicalNumber = "MobileAppSOSMedicalNumber";
    public static final String c_MobileAppSOSRoadsideNumber = "MobileAppSOSRoadsideNumber";
    public static final String c_MobileAppRegularsApproval = "MobileAppRegularsApproval";
    public static final String c_MobileAppRegularsTimePart = "MobileAppRegularsTimePart";
    public static final String c_MobileAppRegularsTabHidden = "MobileAppRegularsTabHidden";
    public static final String c_MobileAppProspectiveVisitorDetailRequired = "MobileAppProspectiveVisitorDetailRequired";
    public static final String c_MobileAppPasscodeMandatory = "MobileAppPasscodeMandatory";
    public static final String c_MobileAppRemoteUserManual = "MobileAppRemoteUserManual";
    public static final String c_MobileAppRemoteAuth = "MobileAppRemoteAuth";
    public static final String c_MobileAppRemoteAuthenticationTimestamp = "MobileAppRemoteAuthenticationTimestamp";
    public static final String c_MobileAppPreBookGolf = "MobileAppPreBookGolf";
    public static final String c_MobileAppRemoteBTProximity = "MobileAppRemoteBTProximity";
    public static final String c_MobileAppRemoteGPSProxmity = "MobileAppRemoteGPSProximity";
    public static final String c_MobileAppRemoteReadOnly = "MobileAppRemoteReadOnly";
    public static final String c_MobileAppRemoteScanBarcode = "MobileAppRemoteScanBarcode";
    public static final String c_MobileAppRemoteScanCheckIn = "MobileAppRemoteScanCheckIn";
    public static final String c_MobileAppRemoteWifiProximity = "MobileAppRemoteWifiProximitySSIDS";
    public static final String c_RequestContactByDeviceTokenTimestamp = "RequestContactByDeviceTokenTimestamp";

    public static final String c_LastRemoteAutoTrigger = "MobileAppLastRemoteAutoTrigger";

    /**
     * Starts null. setSelectedPhoneNumber normalizes non-null input with
     * StringHelper.fixMobileNumber, and sendCase calls replace on it directly, so it must be set,
     * or cleared to empty, before a case is sent.
     */
    private String selectedPhoneNumber;

    /**
     * Returns true when the build's ClientConfigKey string resource is null or empty, meaning no
     * client key is baked into the app resources; it ignores any key stored at runtime.
     */
    public boolean getIsGenericApp() {
        String clientConfigKey = AccessControlApplication.getAppContext().getString(R.string.ClientConfigKey);
        return StringHelper.isNullOrEmpty(clientConfigKey);
    }

    public static final String CONFIG_NFC_ACCESS_TAGS = "AccessTags";

    public final static String cVehicles = "Vehicles";

    /**
     * Updates the field and the "whatsAppNumber" preference together, so getWhatsAppNumber sees
     * the new value at once without a reload.
     */
    public void setWhatsAppNumber(String whatsAppNumber) {
        if (StringHelper.isNullOrEmpty(_whatsAppNumber)) {
            _whatsAppNumber = null;
        }
        _whatsAppNumber = whatsAppNumber;
        AppPreferences.getInstance().putString("whatsAppNumber", whatsAppNumber);
    }

    /**
     * Reloads from preferences while the field is null or empty, so an empty cached value does not
     * stick; the default when nothing is stored is null.
     */
    public String getWhatsAppNumber() {
        if (StringHelper.isNullOrEmpty(_whatsAppNumber)) {
            _whatsAppNumber = AppPreferences.getInstance().getString("whatsAppNumber", null);
        }
        return _whatsAppNumber;
    }

    /**
     * Loads from preferences only while the field is null; an empty string, once cached or set, is
     * returned as is, and shouldShowBannerImage treats that as no banner.
     */
    public String getBannerImageURL() {
        if (_bannerImageURL == null) {
            _bannerImageURL = AppPreferences.getInstance().getString("bannerImageURL", null);
        }
        return _bannerImageURL;
    }

    public void setBannerImageURL(String bannerImageURL) {
        _bannerImageURL = bannerImageURL;
        AppPreferences.getInstance().putString("bannerImageURL", bannerImageURL);
    }

    private String _bannerTargetURL;

    public String getBannerTargetURL() {
        if (_bannerTargetURL == null) {
            _bannerTargetURL = AppPreferences.getInstance().getString("bannerTargetURL", null);
        }
        return _bannerTargetURL;
    }

    public void setBannerTargetURL(String bannerTargetURL) {
        _bannerTargetURL = bannerTargetURL;
        AppPreferences.getInstance().putString("bannerTargetURL", bannerTargetURL);
    }

    /**
     * The order of the checks decides the result: no banner URL gives false for any role, a
     * supervisor always gets true, and anyone else sees the banner only when isGuard() is false.
     * For example, a supervisor who is also a guard, with a URL set, gets true.
     */
    public boolean shouldShowBannerImage(){
        if(StringHelper.isNullOrEmpty(getBannerImageURL()))
            return false;
        if(getIsSupervisor())
            return true;
        return !AppData.getInstance().isGuard();
    }

    private String mSelectedEstate;
    private String mDefaultTab;

    private static AppData instance;

    public AppData() {

    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     * Methods in this class such as the group-booking getters and parse() reach state through it,
     * so an object built separately with the public constructor would not share their in-memory
     * fields.
     */
    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    /**
     * AppPreferences must be initialised before any preference-backed getter or setter runs, which
     * is why that call comes before the instance is created; any exception from that init
     * propagates to the caller.
     */
    public static void init(Context context) throws Exception {
        AppPreferences.init(context);
        getInstance();
    }

    public String getSelectedPhoneNumber() {
        return selectedPhoneNumber;
    }

    /**
     * Null input is ignored, and the previous number is kept.
     */
    public void setSelectedPhoneNumber(String value) {
        if (value != null) {
            selectedPhoneNumber = StringHelper.fixMobileNumber(value);
        }
    }

    /**
     * Resets the booking selection to a neutral state. Booking id 0 makes getBookingType return
     * "Events", and empty strings rather than null keep sendCase's replace and URL-encoding calls
     * from failing on the phone number and the name.
     */
    public void clearSelectedBooking() {
        selectedQuickBooking = 0;
        selectedPhoneNumber = "";
        selectedPersonName = "";
        selectedCaseDate = null;
    }

    private String _principalPanicNr;

    private static final String cRegistrationEmail = "RegistrationEmail";
    public static final String cSelectedEstate = "SelectedEstate";
    private static final String cDefaultTab = "defaultTab";

    private Typeface _fontAwesome;

    /**
     * Loads the typeface once from the application context and caches it for later calls.
     */
    public Typeface getFontAwesome() {
        if (_fontAwesome == null) {
            _fontAwesome = TypefaceHelper.get(AccessControlApplication.getAppContext(), "fontawesome-webfont.ttf");
        }
        return _fontAwesome;
    }

    /**
     * Stores the current time in milliseconds as the last auto-trigger, and
     * isOnAutoTriggerCooldown measures from it. All cooldown methods synchronize on the instance,
     * so reads and writes of the stored time do not interleave.
     */
    public synchronized void setRemoteAutoTriggerCooldown() {
        long now = System.currentTimeMillis();
        AppPreferences.getInstance().putLong(c_LastRemoteAutoTrigger, now);
    }

    /**
     * Lets a caller record a chosen millisecond timestamp. A value later than now makes the
     * elapsed time negative, which still counts as being on cooldown.
     */
    public synchronized void setRemoteAutoTriggerCooldown(long timestamp) {
        AppPreferences.getInstance().putLong(c_LastRemoteAutoTrigger, timestamp);
    }

    /**
     * Storing 0 makes the elapsed time equal to the current epoch milliseconds, far above one
     * minute, so the cooldown ends at once.
     */
    public synchronized void resetRemoteAutoTriggerCooldown() {
        AppPreferences.getInstance().putLong(c_LastRemoteAutoTrigger, 0);
    }

    /**
     * On cooldown while fewer than 60 whole seconds have passed since the last trigger; the
     * elapsed milliseconds are divided by 1000 with truncation. For example, 59,999 ms gives 59
     * and true, while 60,000 ms gives 60 and false.
     */
    public synchronized boolean isOnAutoTriggerCooldown() {
        return (getRemoteAutoTriggerCooldown() / 1000) < 60;
    }

    /**
     * Returns the milliseconds elapsed since the stored trigger time, not the time remaining. With
     * nothing stored, the default 0 makes it the full epoch time.
     */
    public synchronized long getRemoteAutoTriggerCooldown() {
        long now =System.currentTimeMillis();
        long lastTrigger = AppPreferences.getInstance().getLong(c_LastRemoteAutoTrigger, 0);
        return now - lastTrigger;
    }

    private Typeface _fontAwesome4;

    public Typeface getFontAwesome4() {
        if (_fontAwesome4 == null) {
            _fontAwesome4 = TypefaceHelper.get(AccessControlApplication.getAppContext(), "fa-regular-400.ttf");
        }
        return _fontAwesome4;
    }

    /**
     * Held in memory only: set through setContactDetails and never reloaded from preferences.
     */
    private JSONObject _contactDetails;


    public JSONObject getContactDetails() {
        return _contactDetails;
    }

    public void setContactDetails(JSONObject contactDetails) {
        _contactDetails = contactDetails;
    }

    public void putSelectedEstate(String selectedEstate) {
        mSelectedEstate = selectedEstate;
        AppPreferences.getInstance().putString(cSelectedEstate, selectedEstate);
    }

    /**
     * Reloads while the field is null or empty; defaults to an empty string when nothing was
     * stored.
     */
    public String getSelectedEstate() {
        if (StringHelper.isNullOrEmpty(mSelectedEstate))
            mSelectedEstate = AppPreferences.getInstance().getString(cSelectedEstate, "");
        return mSelectedEstate;
    }

    public void setDefaultTab(String defaultTab) {
        Log.d("DefaultTab",""+defaultTab);
        mDefaultTab = defaultTab;
        AppPreferences.getInstance().putString(cDefaultTab, defaultTab);
    }
    /**
     * Re-reads the stored value on every call and overwrites the field, so the field never serves
     * as a cache on its own.
     */
    public String getDefaultTab() {
        mDefaultTab = AppPreferences.getInstance().getString(cDefaultTab, "");
        return mDefaultTab;
    }

    /**
     * Stored only in preferences. parse() calls this only when the key is present, so an absent
     * key keeps the previous disclaimer.
     */
    public void setMobileAppContractorsDisclaimer(String contractorsDisclaimer) {
        AppPreferences.getInstance().putString(c_MobileAppContractorsDisclaimer, contractorsDisclaimer);
    }

    public String getMobileAppContractorsDisclaimer() {
        return AppPreferences.getInstance().getString(c_MobileAppContractorsDisclaimer,"");
    }

    /**
     * Prefers the value held by the superclass. When that is null or empty (TextUtils.isEmpty
     * covers both), it falls back to the ClientConfigKey string resource and stores it through
     * setClientConfigKey, so the next call takes the first branch. With neither available it
     * returns an empty string, never null.
     */
    @Override
    public String getClientConfigKey() {
        String clientConfigKey = super.getClientConfigKey();
        if(TextUtils.isEmpty(clientConfigKey)) {
            String ck = AccessControlApplication.getAppContext().getString(R.string.ClientConfigKey);
            if(!TextUtils.isEmpty(ck)) {
                clientConfigKey = ck;
                setClientConfigKey(ck);
            } else {
                clientConfigKey = "";
            }
        }
        return clientConfigKey;
    }

    private String MobileAppRemoteUserManual;
    /**
     * Always re-reads the stored manual link, defaulting to null, and overwrites the field.
     */
    public String getMobileAppRemoteUserManual() {
        MobileAppRemoteUserManual = AppPreferences.getInstance().getString(c_MobileAppRemoteUserManual,null);
        return MobileAppRemoteUserManual;
    }

    public void setMobileAppRemoteUserManual(String mobileAppRemoteUserManual) {
        MobileAppRemoteUserManual = mobileAppRemoteUserManual;
        AppPreferences.getInstance().putString(c_MobileAppRemoteUserManual,MobileAppRemoteUserManual);
    }

    /**
     * Loads once while the field is null; parse() always sets it from the required PrincipalTelNo
     * key.
     */
    public String getPrincipalPanicNr() {
        if (_principalPanicNr == null) {
            _principalPanicNr = AppPreferences.getInstance().getString("principalPanicNr", null);
        }
        return _principalPanicNr;
    }

    public void setPrincipalPanicNr(String principalPanicNr) {
        _principalPanicNr = principalPanicNr;
        AppPreferences.getInstance().putString("principalPanicNr", principalPanicNr);
    }

    private String _userNotificationTags;
    /**
     * JSON key of the user's chosen notification categories, which are stored as one
     * comma-separated string under "userNotificationTags".
     */
    public static final String CONFIG_SETTINGS_USER_NOTIFICATION_CATEGORIES = "Tags";
    public String getUserNotificationTags() {
        if (_userNotificationTags == null) {
            _userNotificationTags = AppPreferences.getInstance().getString("userNotificationTags", null);
        }
        return _userNotificationTags;
    }

    /**
     * Splits on commas, trimming whitespace on both sides of each comma, and returns a new mutable
     * list; null or empty input gives an empty list. For example, "a , b,c" gives [a, b, c].
     * Whitespace at the very start or end of the whole string is kept, and trailing empty items
     * are dropped, so "a,b," gives [a, b].
     */
    public ArrayList<String> getUserNotificationTagsArray() {
        ArrayList<String> tags;
        String userNotificationTags = getUserNotificationTags();

        if(userNotificationTags != null && !userNotificationTags.isEmpty()) {
            tags = new ArrayList<>(Arrays.asList(userNotificationTags.split("\\s*,\\s*")));
        } else {
            tags = new ArrayList<>();
        }

        return tags;
    }

    public void setUserNotificationTags(String preferredNotifications) {
        _userNotificationTags = preferredNotifications;
        AppPreferences.getInstance().putString("userNotificationTags", preferredNotifications);
    }

    /**
     * Joins with a bare comma, so the list round-trips through getUserNotificationTagsArray; an
     * empty list stores an empty string, which reads back as an empty list.
     */
    public void setUserNotificationTags(ArrayList<String> preferredNotificationArray) {
        setUserNotificationTags(TextUtils.join(",", preferredNotificationArray));
    }

    public static final String APP_STATE_USAGE_COUNTER = "AppUsageCounter";
    public static final String APP_STATE_RATING_DIALOG_COUNTER = "AppRatingDialogCounter";
    public static final String APP_STATE_HAS_RATED = "AppHasRated";

    /**
     * Rating prompts fall every APP_USAGES uses at first, and each count in the rating dialog
     * counter widens the gap by APP_USAGE_BACKOFF_EXPONENT times APP_USAGES; see
     * shouldShowAppRating.
     */
    private static int APP_USAGES = 10;
    private static int APP_USAGE_BACKOFF_EXPONENT = 2;

    /**
     * Reads, increments and writes back the stored counter that shouldShowAppRating tests.
     */
    public void incAppUsageCounter() {
        int counter = getAppUsageCounter();
        counter++;
        AppPreferences.getInstance().putInt(APP_STATE_USAGE_COUNTER, counter);
    }

    private int getAppUsageCounter() {
        return AppPreferences.getInstance().getInt(APP_STATE_USAGE_COUNTER, 0);
    }

    public void incAppRatingDialogCounter() {
        int counter = getAppRatingDialogCounter();
        counter++;
        AppPreferences.getInstance().putInt(APP_STATE_RATING_DIALOG_COUNTER, counter);
    }

    private int getAppRatingDialogCounter() {
        return AppPreferences.getInstance().getInt(APP_STATE_RATING_DIALOG_COUNTER, 0);
    }

    public boolean shouldShowAppRating() {

        boolean rate = false;

        // Requires the rating feature to be enabled, a user who is not a guard, and no stored
        // rating.
        if(getMobileAppRating() && !isGuard()) {

            if(!hasRated()) {

                int usages = getAppUsageCounter();

                Log.d(TAG, "Usages: " + usages + " Dialog Counter: " + getAppRatingDialogCounter());

                // The interval is 10 + dialogCount * 2 * 10 uses: 10 with no dialogs counted, 30
                // after one, 50 after two. The prompt is due when the usage count is a multiple of
                // that interval, for example 30 or 60 with one dialog counted; a count of 0 also
                // passes.
                if ((usages % (APP_USAGES + ((getAppRatingDialogCounter() * APP_USAGE_BACKOFF_EXPONENT) * APP_USAGES))) == 0) {
                    rate = true;
                }
            }
        }

        return rate;
    }

    /**
     * Once this is true, shouldShowAppRating always returns false unless it is set back to false.
     */
    public void setHasRated(boolean value) {
       AppPreferences.getInstance().putBoolean(APP_STATE_HAS_RATED, value);
    }

    private boolean hasRated() {
        return AppPreferences.getInstance().getBoolean(APP_STATE_HAS_RATED, false);
    }

    private String _registrationEmail;
    public void setRegistrationEmail(String email) {
        _registrationEmail = email;
        AppPreferences.getInstance().putString(cRegistrationEmail, _registrationEmail);
    }

    public String getRegistrationEmail() {
        // Reloads while the field is null or empty, defaulting to an empty string.
        if (StringHelper.isNullOrEmpty(_registrationEmail)) {
            _registrationEmail = AppPreferences.getInstance().getString(cRegistrationEmail, "");
        }
        return _registrationEmail;
    }

    private String _possibleNotificationTags;

    public static final String CONFIG_SETTINGS_NOTIFICATION_CATEGORIES = "PossibleNotificationTags";

    public String getPossibleNotificationTags() {
        if (_possibleNotificationTags == null) {
            _possibleNotificationTags = AppPreferences.getInstance().getString("possibleNotificationTags", null);
        }
        return _possibleNotificationTags;
    }

    /**
     * Uses the same splitting rules as getUserNotificationTagsArray, applied to the possible
     * categories that parse() receives under PossibleNotificationTags.
     */
    public ArrayList<String> getPossibleNotificationTagsArray() {
        ArrayList<String> tags;
        String possibleNotificationTags = getPossibleNotificationTags();

        if(possibleNotificationTags != null && !possibleNotificationTags.isEmpty()) {
            tags = new ArrayList<>(Arrays.asList(possibleNotificationTags.split("\\s*,\\s*")));
        } else {
            tags = new ArrayList<>();
        }

        return tags;
    }

    public void setPossibleNotificationTags(String possibleNotificationTags) {
        _possibleNotificationTags = possibleNotificationTags;
        AppPreferences.getInstance().putString("possibleNotificationTags", possibleNotificationTags);
    }

    /**
     * Re-reads the stored value on every call, default false; the field only mirrors the last
     * read.
     */
    public boolean getPasscodeSwitch() {
        _isPasscodeEnabled = AppPreferences.getInstance().getBoolean("isPasscodeEnabled", false);
        return _isPasscodeEnabled;
    }

    public void setPasscodeSwitch(boolean passcodeEnabled) {
        _isPasscodeEnabled = passcodeEnabled;
        AppPreferences.getInstance().putBoolean("isPasscodeEnabled", passcodeEnabled);
    }

    private static final String c_AutoTriggerEnabled = "isAutoTriggerEnabled";

    public boolean getAutoTriggerSwitch() {
        return AppPreferences.getInstance().getBoolean(c_AutoTriggerEnabled, false);
    }

    public void setAutoTriggerSwitch(boolean autoTriggerEnabled) {
        AppPreferences.getInstance().putBoolean(c_AutoTriggerEnabled, autoTriggerEnabled);
    }

    public boolean getMobileAppScan() {
        _isMobileAppScan = AppPreferences.getInstance().getBoolean("isMobileAppScan", false);
        return _isMobileAppScan;
    }

    public void setMobileAppScan(boolean isScan) {
        _isMobileAppScan = isScan;
        AppPreferences.getInstance().putBoolean("isMobileAppScan", isScan);
    }

    public boolean getMobileAppInbox() {
        _isMobileAppInbox = AppPreferences.getInstance().getBoolean("isMobileAppInbox", false);
        return _isMobileAppInbox;
    }

    public void setMobileAppInbox(boolean isInbox) {
        _isMobileAppInbox = isInbox;
        AppPreferences.getInstance().putBoolean("isMobileAppInbox", _isMobileAppInbox);
    }

    public void setMobileAppSupportTickets(boolean isSupportTickets) {
        _isMobileAppSupportTickets = isSupportTickets;
        AppPreferences.getInstance().putBoolean("isMobileAppSupportTickets", _isMobileAppSupportTickets);
    }

    public boolean getMobileAppSupportTickets() {
        _isMobileAppSupportTickets = AppPreferences.getInstance().getBoolean("isMobileAppSupportTickets", false);
        return _isMobileAppSupportTickets;
    }

    public boolean getMobileAppPreBook() {
        _isMobileAppPreBook = AppPreferences.getInstance().getBoolean("isMobileAppPreBook", false);
        return _isMobileAppPreBook;
    }

    public void setMobileAppPreBook(boolean isPreBook) {
        _isMobileAppPreBook = isPreBook;
        AppPreferences.getInstance().putBoolean("isMobileAppPreBook", _isMobileAppPreBook);
    }

    private static final String c_HasBiometricVisitorSchedules = "HasBiometricVisitorSchedules";

    /**
     * Defaults to true when nothing is stored; the overload with a boolean argument below is the
     * setter.
     */
    public boolean hasBiometricVisitorSchedules() {
        return AppPreferences.getInstance().getBoolean(c_HasBiometricVisitorSchedules, true);
    }

    public void hasBiometricVisitorSchedules(boolean has) {
        AppPreferences.getInstance().putBoolean(c_HasBiometricVisitorSchedules, has);
    }

    /**
     * Defaults to 365, and a stored value of 0 or below is also read as 365 without rewriting the
     * stored value. For example, if the server sends 0, the setter stores 0 and this getter
     * returns 365.
     */
    public int getMobileAppRegularsMaxDurationDays() {
        _mobileAppRegularsMaxDurationDays = AppPreferences.getInstance().getInt("MobileAppRegularsMaxDurationDays", 365);
        if (_mobileAppRegularsMaxDurationDays <= 0)
            _mobileAppRegularsMaxDurationDays = 365;
        return _mobileAppRegularsMaxDurationDays;
    }

    public void setMobileAppRegularsMaxDurationDays(int maxDuration) {
        _mobileAppRegularsMaxDurationDays = maxDuration;
        AppPreferences.getInstance().putInt("MobileAppRegularsMaxDurationDays", _mobileAppRegularsMaxDurationDays);
    }

    public boolean getMobileAppRegularsTimePart() {
        _isMobileAppRegularsTimePart = AppPreferences.getInstance().getBoolean(c_MobileAppRegularsTimePart, false);
        return _isMobileAppRegularsTimePart;
    }

    public void setMobileAppRegularsTimePart(boolean isAppRegularsTimePart) {
        _isMobileAppRegularsTimePart = isAppRegularsTimePart;
        AppPreferences.getInstance().putBoolean(c_MobileAppRegularsTimePart, _isMobileAppRegularsTimePart);
    }

    public boolean getMobileAppRegularsApproval() {
        _isMobileAppRegularsApproval = AppPreferences.getInstance().getBoolean(c_MobileAppRegularsApproval, false);
        return _isMobileAppRegularsApproval;
    }

    public void setMobileAppRegularsApproval(boolean isAppRegularsApproval) {
        _isMobileAppRegularsApproval = isAppRegularsApproval;
        AppPreferences.getInstance().putBoolean(c_MobileAppRegularsApproval, _isMobileAppRegularsApproval);
    }

    /**
     * Defaults to true when nothing is stored, while the scan, inbox, pre-book, SOS and remote
     * flags default to false.
     */
    public boolean getMobileAppRegulars() {
        _isMobileAppRegulars = AppPreferences.getInstance().getBoolean("isMobileAppRegulars", true);
        return _isMobileAppRegulars;

    }

    public void setMobileAppRegulars(boolean isMobileAppRegulars) {
        _isMobileAppRegulars = isMobileAppRegulars;
        AppPreferences.getInstance().putBoolean("isMobileAppRegulars", _isMobileAppRegulars);
    }

    /**
     * Defaults to true, so the regulars tab counts as hidden until a stored value says otherwise.
     */
    public boolean getMobileAppRegularsTabHidden() {
        _isMobileAppRegularsTabHidden = AppPreferences.getInstance().getBoolean(c_MobileAppRegularsTabHidden, true);
        return _isMobileAppRegularsTabHidden;
    }

    public void setMobileAppRegularsTabHidden(boolean hidden) {
        _isMobileAppRegularsTabHidden = hidden;
        AppPreferences.getInstance().putBoolean(c_MobileAppRegularsTabHidden, hidden);
    }

    public boolean getMobileAppMobileAdvancedBookings() {
        _isMobileAppMobileAdvancedBookings = AppPreferences.getInstance().getBoolean(c_MobileAppMobileAdvancedBookings, false);
        return _isMobileAppMobileAdvancedBookings;
    }

    public void setMobileAppMobileAdvancedBookings(boolean isMobileAdvancedBookings) {
        _isMobileAppMobileAdvancedBookings = isMobileAdvancedBookings;
        AppPreferences.getInstance().putBoolean(c_MobileAppMobileAdvancedBookings, _isMobileAppMobileAdvancedBookings);

    }

    public boolean getMobileAppSOS() {
        _isMobileAppSOS = AppPreferences.getInstance().getBoolean("isMobileAppSOS", false);
        return _isMobileAppSOS;
    }

    public void setMobileAppSOS(boolean isAppSOS) {
        _isMobileAppSOS = isAppSOS;
        AppPreferences.getInstance().putBoolean("isMobileAppSOS", _isMobileAppSOS);
    }

    public void setMobileAppRating(boolean isAppRating) {
        _isMobileAppRating = isAppRating;
        AppPreferences.getInstance().putBoolean("isMobileAppRating", isAppRating);
    }

    public boolean getMobileAppRating() {
        _isMobileAppRating = AppPreferences.getInstance().getBoolean("isMobileAppRating", false);
        return _isMobileAppRating;
    }

    public void setMobileAppSOSUserManual(String sosUserManual) {
        AppPreferences.getInstance().putString(c_MobileAppSOSUserManual, sosUserManual);
    }

    public String getMobileAppSOSUserManual() {
        return AppPreferences.getInstance().getString(c_MobileAppSOSUserManual,"");
    }

    public boolean getMobileAppRemote() {
        _isMobileAppRemote = AppPreferences.getInstance().getBoolean("isMobileAppRemote", false);
        return _isMobileAppRemote;
    }

    public void setMobileAppRemote(boolean isRemote) {
        _isMobileAppRemote = isRemote;
        AppPreferences.getInstance().putBoolean("isMobileAppRemote", _isMobileAppRemote);
    }

    public boolean getMobileAppRemoteReadOnly() {
        _isMobileAppRemoteReadOnly = AppPreferences.getInstance().getBoolean(c_MobileAppRemoteReadOnly, false);
        return _isMobileAppRemoteReadOnly;
    }

    public void setMobileAppRemoteReadOnly(boolean isRemoteReadOnly) {
        _isMobileAppRemoteReadOnly = isRemoteReadOnly;
        AppPreferences.getInstance().putBoolean(c_MobileAppRemoteReadOnly, isRemoteReadOnly);
    }


    public void setVisitorTypePreference(String visitorType) {
        AppPreferences.getInstance().putString(c_VisitorTypePreference, visitorType);
    }

    /**
     * DateHelper turns the date into a string before it is stored; the getter below passes that
     * string back to DateHelper to rebuild a Date.
     */
    public void setVisitorInviteBookingDatePreference(Date visitorBookingDate) {

        Log.d("InviteVisitor","Set Booking Date Preference: "+DateHelper.getDatePreferenceAsString(visitorBookingDate));
        AppPreferences.getInstance().putString(c_VisitorBookingDatePreference, DateHelper.getDatePreferenceAsString(visitorBookingDate));
    }

    public Date getVisitorInviteBookingDatePreference() {
        String preference = AppPreferences.getInstance().getString(c_VisitorBookingDatePreference, "");
        return DateHelper.getDatePreference(preference);
    }

    public String getVisitorTypePreference() {
        return AppPreferences.getInstance().getString(c_VisitorTypePreference, "");
    }

    public void setVisitorInviteViaPreference(String inviteVia) {
        AppPreferences.getInstance().putString(c_InviteViaPreference, inviteVia);
    }

    /**
     * Defaults to "SMS" when no choice was stored.
     */
    public String getVisitorInviteViaPreference() {
        return AppPreferences.getInstance().getString(c_InviteViaPreference, "SMS");
    }

    public boolean getMobileAppRemoteScanBarcode() {
        _isMobileAppRemoteScanBarcode = AppPreferences.getInstance().getBoolean(c_MobileAppRemoteScanBarcode, false);
        return _isMobileAppRemoteScanBarcode;
    }

    public void setMobileAppRemoteScanBarcode(boolean isMobileAppRemoteScanBarcode) {
        _isMobileAppRemoteScanBarcode = isMobileAppRemoteScanBarcode;
        AppPreferences.getInstance().putBoolean(c_MobileAppRemoteScanBarcode, _isMobileAppRemoteScanBarcode);
    }

    String _mobileAppWifiProximity;

    public void setMobileAppRemoteGPSProxmity(boolean isMobileAppGPSPromixity) {
        _isMobileAppGPSPromixity = isMobileAppGPSPromixity;
        AppPreferences.getInstance().putBoolean(c_MobileAppRemoteGPSProxmity, _isMobileAppGPSPromixity);
    }

    /**
     * Defaults to true when nothing is stored; parse() overwrites it on each configuration load.
     */
    public boolean getMobileAppRemoteGPSProximity() {
        _isMobileAppGPSPromixity = AppPreferences.getInstance().getBoolean(c_MobileAppRemoteGPSProxmity, true);
        return _isMobileAppGPSPromixity;
    }

    public void setMobileAppRemoteWifiProximity(String value) {
        _mobileAppWifiProximity = value;
        AppPreferences.getInstance().putString(c_MobileAppRemoteWifiProximity, _mobileAppWifiProximity);
    }

    /**
     * Stored as a single string with an empty default; parse() writes whatever
     * JSONHelper.getString returns for the key.
     */
    public String getMobileAppRemoteWifiProximity() {
        _mobileAppWifiProximity = AppPreferences.getInstance().getString(c_MobileAppRemoteWifiProximity, "");
        return _mobileAppWifiProximity;
    }

    public void setContactByDeviceTokenTimestamp() {
        long now = System.currentTimeMillis();
        AppPreferences.getInstance().putLong(c_RequestContactByDeviceTokenTimestamp,now);
    }

    /**
     * With nothing stored, the default 0 yields the epoch Date, not null.
     */
    public Date getContactByDeviceTokenTimestamp() {
        long timeStamp = AppPreferences.getInstance().getLong(c_RequestContactByDeviceTokenTimestamp,0);
        return new Date(timeStamp);
    }

    /**
     * Expired when no time was ever recorded or when more than 24 whole hours have passed. Hours
     * are truncated, so 24 h 59 min gives 24 and is still fresh, while 25 h gives 25 and is
     * expired. A stored time in the future gives zero or negative hours and counts as fresh.
     */
    public boolean hasContactByDeviceTokenExpired() {
        long now = System.currentTimeMillis();
        long timeStamp = AppPreferences.getInstance().getLong(c_RequestContactByDeviceTokenTimestamp,0);

        if(timeStamp == 0)
            return true;

        long diff = now - timeStamp;
        int hours   = (int) (diff / (1000*60*60));

        return hours > 24;
    }

    /**
     * Defaults to true when nothing is stored, but parse() passes false as the default when it
     * reads this key from the configuration.
     */
    public boolean getMobileAppSOSLongPress() {
        _isMobileAppSOS = AppPreferences.getInstance().getBoolean("isMobileAppSOSLongPress", true);
        return _isMobileAppSOS;
    }

    public void setMobileAppSOSLongPress(boolean isAppSOS) {
        _isMobileAppSOS = isAppSOS;
        AppPreferences.getInstance().putBoolean("isMobileAppSOSLongPress", _isMobileAppSOS);
    }

    /**
     * Recomputes the tab name when the cached name is empty or equals the localized "information"
     * string (compared ignoring case). A fallback name is therefore retried once a link arrives,
     * but a custom name taken from a link stays cached even if the link changes later.
     */
    public String getMobileAppInformationLinkTabName() {
        if (StringHelper.isNullOrEmpty(_mobileAppInformationLinkTabName)
                || (MainActivity.getInstance().
                getResources().getString(R.string.information).equalsIgnoreCase(_mobileAppInformationLinkTabName))) {
            if(!StringHelper.isNullOrEmpty(getMobileAppInformationLink())) {
                // The tab name comes from the link's tabname query parameter; for example, a link
                // ending in ?tabname=News gives "News". Uri.getQueryParameter throws
                // UnsupportedOperationException for an opaque URI such as a mailto: link.
                Uri uri = Uri.parse(getMobileAppInformationLink());
                _mobileAppInformationLinkTabName = uri.getQueryParameter("tabname");
            }
            if (StringHelper.isNullOrEmpty(_mobileAppInformationLinkTabName)) {
                // Falls back to the localized "information" string through
                // MainActivity.getInstance(), so this getter relies on that call returning an
                // activity.
                _mobileAppInformationLinkTabName = MainActivity.getInstance().
                        getResources().getString(R.string.information);
            }
            if(_mobileAppInformationLinkTabName == null)
                _mobileAppInformationLinkTabName = "";
        }
        return _mobileAppInformationLinkTabName;
    }

    public String getMobileAppInformationLink() {
        if (_mobileAppInformationLink == null) {
            _mobileAppInformationLink = AppPreferences.getInstance().getString("mobileAppInformationLink", null);
        }
        return _mobileAppInformationLink;
    }

    public void setMobileAppInformationLink(String mobileAppInformationLink) {
        _mobileAppInformationLink = mobileAppInformationLink;
        AppPreferences.getInstance().putString("mobileAppInformationLink", mobileAppInformationLink);
    }

    public boolean getMobileAppPedestrians() {
        _isMobileAppPedestrians = AppPreferences.getInstance().getBoolean(c_mobileAppPedestrains, true);
        return _isMobileAppPedestrians;
    }

    public void setMobileAppPedestrians(boolean isPedestrians) {
        _isMobileAppPedestrians = isPedestrians;
        AppPreferences.getInstance().putBoolean(c_mobileAppPedestrains, isPedestrians);
    }

    /**
     * Computes the name only while the field is null. After that, including when the fallback
     * string was used, the cached value is returned unchanged.
     */
    public String getMobileAppAdditionalInformationLinkTabName() {
        if (_mobileAppAdditionalInformationLinkTabName == null) {
            if(!StringHelper.isNullOrEmpty(getMobileAppAdditionalInformationLink())) {
                Uri uri = Uri.parse(getMobileAppAdditionalInformationLink());
                _mobileAppAdditionalInformationLinkTabName = uri.getQueryParameter("tabname");
            }
            if (StringHelper.isNullOrEmpty(_mobileAppAdditionalInformationLinkTabName)) {
                _mobileAppAdditionalInformationLinkTabName = MainActivity.getInstance().
                        getResources().getString(R.string.additional_information_tab);
            }
            if(_mobileAppAdditionalInformationLinkTabName == null)
                _mobileAppAdditionalInformationLinkTabName = "";
        }
        return _mobileAppAdditionalInformationLinkTabName;
    }

    public String getMobileAppAdditionalInformationLink() {
        if (_mobileAppAdditionalInformationLink == null) {
            _mobileAppAdditionalInformationLink = AppPreferences.getInstance().getString("mobileAppAdditionalInformationLink", null);
        }
        return _mobileAppAdditionalInformationLink;
    }

    public void setMobileAppAdditionalInformationLink(String mobileAppAdditionalInformationLink) {
        _mobileAppAdditionalInformationLink = mobileAppAdditionalInformationLink;
        AppPreferences.getInstance().putString("mobileAppAdditionalInformationLink", mobileAppAdditionalInformationLink);
    }

    /**
     * Defaults to "0,0" when nothing is stored; the min and max getters below split this pair.
     */
    public String getMobileAppGroupBookingsMinMax() {
        if (_mobileAppGroupBookingsMinMax == null) {
            _mobileAppGroupBookingsMinMax = AppPreferences.getInstance().getString("mobileAppGroupBookingsMinMax", "0,0");
        }
        return _mobileAppGroupBookingsMinMax;
    }

    public void setMobileAppGroupBookingsMinMax(String mobileAppGroupBookingsMinMax) {
        _mobileAppGroupBookingsMinMax = mobileAppGroupBookingsMinMax;
        AppPreferences.getInstance().putString("mobileAppGroupBookingsMinMax", mobileAppGroupBookingsMinMax);
    }

    /**
     * Parses the part before the comma as the minimum. For example, "2,10" gives 2; "5" has no
     * comma and gives 0; "1,2,3" has three parts and gives 0; and " 2,10" makes Integer.parseInt
     * fail on the space, so the caught exception leaves 0.
     */
    public int getMobileAppGroupBookingsMin() {
        int min = 0;
        if (getInstance().getMobileAppGroupBookingsMinMax().contains(",")) {
            try {
                String minMax = getInstance().getMobileAppGroupBookingsMinMax();
                String[] parts = minMax.split(",");
                if (parts.length == 2) {
                    min = Integer.parseInt(parts[0]);
                }
            } catch (Exception e) {

            }
        }
        return min;
    }

    /**
     * Follows the same rules as the minimum but takes the part after the comma: "2,10" gives 10,
     * and "a,3" gives 3 because each getter parses only its own part.
     */
    public int getMobileAppGroupBookingsMax() {
        int max = 0;
        if (getInstance().getMobileAppGroupBookingsMinMax().contains(",")) {
            try {
                String minMax = getInstance().getMobileAppGroupBookingsMinMax();
                String[] parts = minMax.split(",");
                if (parts.length == 2) {
                    max = Integer.parseInt(parts[1]);
                }
            } catch (Exception e) {

            }
        }
        return max;
    }

    public String getMobileAppGroupBookingsDisclaimer() {
        if (_mobileAppGroupBookingsDisclaimer == null) {
            _mobileAppGroupBookingsDisclaimer = AppPreferences.getInstance().getString("mobileAppGroupBookingsDisclaimer", "");
        }
        return _mobileAppGroupBookingsDisclaimer;
    }

    public void setMobileAppGroupBookingsDisclaimer(String mobileAppGroupBookingsDisclaimer) {
        _mobileAppGroupBookingsDisclaimer = mobileAppGroupBookingsDisclaimer;
        AppPreferences.getInstance().putString("mobileAppGroupBookingsDisclaimer", mobileAppGroupBookingsDisclaimer);
    }

    private boolean _isMobileAppContractors;

    /**
     * Defaults to true; parse() overwrites it on every configuration load.
     */
    public boolean getMobileAppContractors() {
        _isMobileAppContractors = AppPreferences.getInstance().getBoolean(c_MobileAppContrators, true);
        return _isMobileAppContractors;
    }

    public void setMobileAppContractors(boolean isContractors) {
        _isMobileAppContractors = isContractors;
        AppPreferences.getInstance().putBoolean(c_MobileAppContrators, isContractors);
    }

    /**
     * Defaults to true, and parse() overwrites it only when the key is present, so an absent key
     * keeps the last stored value.
     */
    public boolean getMobileAppPreBookVisitors() {
        _isMobileAppVisitors = AppPreferences.getInstance().getBoolean(c_MobileAppPreBookVisitors, true);
        return _isMobileAppVisitors;
    }

    public void setMobileAppPreBookVisitors(boolean isVisitors) {
        _isMobileAppVisitors = isVisitors;
        AppPreferences.getInstance().putBoolean(c_MobileAppPreBookVisitors, _isMobileAppVisitors);
    }

    public boolean getMobileAppRegularDetailSegue() {
        _isMobileAppRegularDetailSegue = AppPreferences.getInstance().getBoolean(c_MobileAppRegularDetailSegue, false);
        return _isMobileAppRegularDetailSegue;
    }

    public void setMobileAppRegularDetailSegue(boolean isSegue) {
        _isMobileAppRegularDetailSegue = isSegue;
        AppPreferences.getInstance().putBoolean(c_MobileAppRegularDetailSegue, isSegue);
    }

    public boolean getMobileAppInviteContact() {
        _isMobileAppInviteContact = AppPreferences.getInstance().getBoolean(c_MobileAppInviteContact, true);
        return _isMobileAppInviteContact;
    }

    public void setMobileAppInviteContact(boolean isInviteContact) {
        _isMobileAppInviteContact = isInviteContact;
        AppPreferences.getInstance().putBoolean(c_MobileAppInviteContact, isInviteContact);
    }

    public boolean getMobileAppInviteFuture() {
        _isMobileAppInviteFuture = AppPreferences.getInstance().getBoolean(c_MobileAppInviteFuture, true);
        return _isMobileAppInviteFuture;
    }

    public void setMobileAppInviteFuture(boolean isInviteFuture) {
        _isMobileAppInviteFuture = isInviteFuture;
        AppPreferences.getInstance().putBoolean(c_MobileAppInviteFuture, isInviteFuture);
    }

    /**
     * Re-read on every call, with an empty default.
     */
    public String getMaintenanceMessage() {
        _MaintenanceMessage = AppPreferences.getInstance().getString(c_MaintenanceMessage, "");
        return _MaintenanceMessage;
    }

    public void setMaintenanceMessage(String maintenanceMessage) {
        _MaintenanceMessage = maintenanceMessage;
        AppPreferences.getInstance().putString(c_MaintenanceMessage, _MaintenanceMessage);
    }

    public boolean getMobileAppInviteNumber() {
        _isMobileAppInviteNumber = AppPreferences.getInstance().getBoolean(c_MobileAppInviteNumber, true);
        return _isMobileAppInviteNumber;
    }

    public void setMobileAppInviteNumber(boolean isInviteNumber) {
        _isMobileAppInviteNumber = isInviteNumber;
        AppPreferences.getInstance().putBoolean(c_MobileAppInviteNumber, isInviteNumber);
    }

    /**
     * Reads LinkedToCustomers from the whole configuration object that parse() stores through
     * setContactByDeviceTokenResult. A missing key, a value that is not an array, or any
     * exception, including a null result, yields a new empty array.
     */
    public JSONArray getLinkedToCustomers() {

        try {
            JSONObject contactDetails = getContactByDeviceTokenResult();

            if (contactDetails.has(c_LinkedToCustomers)) {
                return contactDetails.getJSONArray(c_LinkedToCustomers);
            }

        } catch (Exception e) {

        }
        return new JSONArray();
    }

    /**
     * True when at least one linked customer is listed in the stored configuration.
     */
    public boolean hasPossibleLinkedCustomers() {
        return AppData.getInstance().getLinkedToCustomers().length() != 0;
    }

    /**
     * Overrides the superclass accessors so that the flag is stored under the
     * c_MobileAppCollectionsDeliveries key, with default false.
     */
    @Override
    public boolean getMobileAppCollectionsDeliveries() {
        _isMobileAppCollectionsDeliveries = AppPreferences.getInstance().getBoolean(c_MobileAppCollectionsDeliveries, false);
        return _isMobileAppCollectionsDeliveries;
    }

    @Override
    public void setMobileAppCollectionsDeliveries(boolean isCollectionsDeliveries) {
        _isMobileAppCollectionsDeliveries = isCollectionsDeliveries;
        AppPreferences.getInstance().putBoolean(c_MobileAppCollectionsDeliveries, isCollectionsDeliveries);
    }

    @Override
    public boolean getMobileAppPasscodeMandatory() {
        _isMobileAppPasscodeMandatory = AppPreferences.getInstance().getBoolean(c_MobileAppPasscodeMandatory, false);
        return _isMobileAppPasscodeMandatory;
    }

    @Override
    public void setMobileAppPasscodeMandatory(boolean isMobileAppPasscodeMandatory) {
        _isMobileAppPasscodeMandatory = isMobileAppPasscodeMandatory;
        AppPreferences.getInstance().putBoolean(c_MobileAppPasscodeMandatory, _isMobileAppPasscodeMandatory);
    }

    public String getMobileAppProspectiveVisitorName() {
        if (_mobileAppProspectiveVisitorName == null) {
            _mobileAppProspectiveVisitorName = AppPreferences.getInstance().getString(c_ProspectiveVisitorName, "");
        }
        return _mobileAppProspectiveVisitorName;
    }

    public void setMobileAppProspectiveVisitorName(String mobileAppProspectiveVisitorName) {
        _mobileAppProspectiveVisitorName = mobileAppProspectiveVisitorName;
        AppPreferences.getInstance().putString(c_ProspectiveVisitorName, mobileAppProspectiveVisitorName);
    }

    public String getMobileAppSOSMedicalNumber() {
        if (_mobileAppSOSMedicalNumber == null) {
            _mobileAppSOSMedicalNumber = AppPreferences.getInstance().getString(c_MobileAppSOSMedicalNumber, "");
        }
        return _mobileAppSOSMedicalNumber;
    }

    public void setMobileAppSOSMedicalNumber(String number) {
        _mobileAppSOSMedicalNumber = number;
        AppPreferences.getInstance().putString(c_MobileAppSOSMedicalNumber, _mobileAppSOSMedicalNumber);
    }

    public String getMobileAppSOSRoadsideNumber() {
        if (_mobileAppSOSRoadsideNumber == null) {
            _mobileAppSOSRoadsideNumber = AppPreferences.getInstance().getString(c_MobileAppSOSRoadsideNumber, "");
        }
        return _mobileAppSOSRoadsideNumber;
    }

    public void setMobileAppSOSRoadsideNumber(String number) {
        _mobileAppSOSRoadsideNumber = number;
        AppPreferences.getInstance().putString(c_MobileAppSOSRoadsideNumber, _mobileAppSOSRoadsideNumber);
    }

    /**
     * Loads from preferences only while the field is false. Once the field is true in memory it
     * stays true until setIsSOS(false) is called, while a false field re-reads the stored value on
     * every call.
     */
    public boolean getIsSOS() {
        if (!_isSOS) {
            _isSOS = AppPreferences.getInstance().getBoolean("isSOS", false);
        }
        return _isSOS;
    }

    public void setIsSOS(boolean isSOS) {
        _isSOS = isSOS;
        AppPreferences.getInstance().putBoolean("isSOS", _isSOS);
    }

    public String getSOSAdvancedFeatureMessage() {
        if (_SOSAdvancedFeatureMessage == null) {
            _SOSAdvancedFeatureMessage = AppPreferences.getInstance().getString("SOSAdvancedFeatureMessage", null);
        }
        return _SOSAdvancedFeatureMessage;
    }

    public void setSOSAdvancedFeatureMessage(String sosAdvancedFeatureMessage) {
        _SOSAdvancedFeatureMessage = sosAdvancedFeatureMessage;
        AppPreferences.getInstance().putString("SOSAdvancedFeatureMessage", _SOSAdvancedFeatureMessage);
    }

    public String getMobileAppAndroidUserManual() {
        if (_mobileAppAndroidUserManual == null) {
            _mobileAppAndroidUserManual = AppPreferences.getInstance().getString("mobileAppAndroidUserManual", null);
        }
        return _mobileAppAndroidUserManual;
    }

    public void setMobileAppAndroidUserManual(String mobileAppAndroidUserManual) {
        _mobileAppAndroidUserManual = mobileAppAndroidUserManual;
        AppPreferences.getInstance().putString("mobileAppAndroidUserManual", _mobileAppAndroidUserManual);
    }

    /**
     * Returns seconds, not milliseconds. Because the default is the current time, a caller
     * measuring the time elapsed since the send gets roughly zero when nothing was stored.
     */
    public long getVerificationOTPSentSeconds() {
        // Default to now if not set
        long now = System.currentTimeMillis() / 1000L;
        _verificationOTPSentSeconds = AppPreferences.getInstance().getLong("verificationOTPSentSeconds", now);
        return _verificationOTPSentSeconds;
    }

    public void setVerificationOTPSentSeconds(long verificationOTPSentSeconds) {
        _verificationOTPSentSeconds = verificationOTPSentSeconds;
        AppPreferences.getInstance().putLong("verificationOTPSentSeconds", _verificationOTPSentSeconds);
    }

    /**
     * Uses the same latch as getIsSOS: a true field is returned without reading preferences again.
     */
    public boolean getIsRegistrationOTPSent() {
        if (!_isRegistrationOTPSent) {
            _isRegistrationOTPSent = AppPreferences.getInstance().getBoolean("isRegistrationOTPSent", false);
        }
        return _isRegistrationOTPSent;
    }

    public void setIsRegistrationOTPSent(boolean isRegistrationOTPSent) {
        _isRegistrationOTPSent = isRegistrationOTPSent;
        AppPreferences.getInstance().putBoolean("isRegistrationOTPSent", _isRegistrationOTPSent);
    }

    private static final String CONFIG_IS_GUARD_RESTART_PENDING = "isGuardRestartPending";

    /**
     * Preference-only flags with default false and no field caching them; each stays set until a
     * caller stores false.
     */
    public boolean getIsGuardRestartPending() {
        return AppPreferences.getInstance().getBoolean(CONFIG_IS_GUARD_RESTART_PENDING, false);
    }

    public void setIsGuardRestartPending(boolean isPending) {
        AppPreferences.getInstance().putBoolean(CONFIG_IS_GUARD_RESTART_PENDING, isPending);
    }

    private static final String CONFIG_IS_RESIDENT_RESTART_PENDING = "isResidentRestartPending";

    public boolean getIsResidentRestartPending() {
        return AppPreferences.getInstance().getBoolean(CONFIG_IS_RESIDENT_RESTART_PENDING, false);
    }

    public void setIsResidentRestartPending(boolean isPending) {
        AppPreferences.getInstance().putBoolean(CONFIG_IS_RESIDENT_RESTART_PENDING, isPending);
    }

    public String getPhoneNumberForVerification() {
        if (_phoneNumberForVerification == null) {
            _phoneNumberForVerification = AppPreferences.getInstance().getString("phoneNumberForVerification", "");
        }
        return _phoneNumberForVerification;
    }

    public void setPhoneNumberForVerification(String number) {
        _phoneNumberForVerification = number;
        AppPreferences.getInstance().putString("phoneNumberForVerification", _phoneNumberForVerification);
    }

    /**
     * Called only when the server returns a usable Message; every failure path shows an error
     * dialog instead and never reaches the listener.
     */
    public interface PINMessageListener {
        void onReceivedPINMessageFromServer(String number, String message);
    }

    /**
     * Convenience overload that requests a non-permanent PIN.
     */
    public void getPINMessageFromServer(final FragmentActivity activity, String phone, String comments, Date startDate, Date endDate, final PINMessageListener listener) {

        getPINMessageFromServer(activity, phone, comments, startDate, endDate, false, listener);
    }

    /**
     * Overload without an end date; the null end date is sent as an empty EndDate value.
     */
    public void getPINMessageFromServer(final FragmentActivity activity, String phone, String comments, Date startDate, final PINMessageListener listener) {
        getPINMessageFromServer(activity, phone, comments, startDate, null, listener);
    }

    /**
     * Receives the Message text from the createGroupJSON response, but only when it is non-empty
     * and not the text "null".
     */
    public interface GroupJsonListener {
        void onReceivedCreateGroupMessageFromServer(String url);
    }

    /**
     * A field rather than a local so that the response callback can dismiss it; each call of
     * createGroupJSONFromServer replaces it.
     */
    private ProgressDialog dialog;

    /**
     * Posts the visitors array to the Cases/createGroupJSON endpoint for the selected case date
     * and passes the server's Message to the listener. A failure at any stage, whether building
     * the request or handling the response, ends in the same booking error dialog.
     */
    public void createGroupJSONFromServer(final FragmentActivity activity, final JSONArray jsonArray, final GroupJsonListener createGroupListener) {
        try {
            // selectedCaseDate is shared booking state; null falls back to today, which DateHelper
            // formats as a date-only ISO string.
            Date selectedDate = AppData.getInstance().selectedCaseDate;
            if (selectedDate == null) {
                selectedDate = new Date();
            }

            String isoDate = DateHelper.getISODateOnlyFormatted(selectedDate);

            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.loading));
            dialog.show();

            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder = Uri.parse(getBaseUrl()).buildUpon();
            uriBuilder.appendPath("Cases").appendPath("createGroupJSON");
            // The symptom is always the visitors variant here, whatever selectedQuickBooking
            // holds.
            uriBuilder.appendQueryParameter("symptom", "pre-book-" + AppData.cVisitors);
            uriBuilder.appendQueryParameter("Date", isoDate);

            // APIHelper adds its default query parameters to the builder and returns the final URL
            // string.
            String url = APIHelper.appendDefaultParameters(uriBuilder);

            Map<String, Object> headers = new HashMap<>();
            // The array goes under the "visitors" entry of the map passed to
            // HttpClientHelper.POST.
            headers.put("visitors", jsonArray);

            Log.i(TAG, "createGroupJSON: " + url);

            HttpClientHelper.POST(url, headers, new HttpRequestAsyncTask.HttpResponseDelegate() {
                @Override
                public void onPostExecute(HttpResponseResult result) {
                    try {
                        // The dialog is dismissed first so that it closes whether the response
                        // leads to the listener or to an error alert.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        String url = JSONHelper.getString(result.JSONObjectResult, "Message");

                        // The text "null" is treated like a missing value, along with null and
                        // empty.
                        if ((url == null) || (url.equals("null")) || (url.isEmpty())) {
                            DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.booking_process_error));
                        } else {
                            if (createGroupListener != null) {
                                createGroupListener.onReceivedCreateGroupMessageFromServer(url);
                            }
                        }
                    } catch (Exception e2) {
                        DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.booking_process_error));
                    }
                }
            });
        } catch (Exception ex) {
            DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.booking_process_error));
        }
    }

    /**
     * Requests a PIN from Cases/CreatePIN as form data. The phone number is normalized first,
     * dates are formatted as yyyy-MM-dd with missing dates sent as empty strings, and the booking
     * type comes from selectedQuickBooking rather than from a parameter. On a usable Message, the
     * listener receives the number and the message.
     */
    public void getPINMessageFromServer(final FragmentActivity activity, final String numberToSendPINTo, final String name, Date selectedDate, Date endDate, boolean isPermanent, final PINMessageListener listener) {
        String phone = StringHelper.fixMobileNumber(numberToSendPINTo);
        String startDate = "";
        // The pattern string is first stored in the variable and then replaced by the formatted
        // date.
        if (selectedDate != null) {
            startDate = "yyyy-MM-dd";
            startDate = DateFormat.format(startDate, selectedDate).toString();
        }
        Log.d("BookPin", "StartDate: " + startDate);

        String strEndDate = "";
        if (endDate != null) {
            strEndDate = "yyyy-MM-dd";
            strEndDate = DateFormat.format(strEndDate, endDate).toString();
        }

        Log.d("BookPin", "EndDate: " + strEndDate);

        try {

            // Local and final so that the response lambda can dismiss it; it is a different dialog
            // type from the ProgressDialog field used by createGroupJSONFromServer.
            final com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog dialog = new com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog(activity);
            dialog.setTitle("Requesting Pin");
            dialog.setMessage("Loading...");
            dialog.show();

            String bookingType = getBookingType();

            String url = APIHelper.getBaseUrlWithPathString("Cases/CreatePIN");
            Log.i(TAG, "getPINMessageFromServer: " + url);

            Map<String, String> headers = new HashMap<>();
            headers.put("membershipNumber", getMemberNumber());
            headers.put("cellphone", phone);
            headers.put("symptom", "pre-book-" + bookingType);
            // The name parameter is sent as the comments field.
            headers.put("comments", name);
            headers.put("abid", "");
            // Sent as the text "true" or "false".
            headers.put("permanent", isPermanent + "");
            headers.put("Date", startDate);
            headers.put("EndDate", strEndDate);
            final String encodedNumber = phone;

            // CustomerID is added only when getCustomerIDOnly returns a non-empty value, so
            // requests without one leave the field out instead of sending it empty.
            if (!StringHelper.isNullOrEmpty(getInstance().getCustomerIDOnly())) {
                headers.put("CustomerID", getInstance().getCustomerIDOnly());
            }

            HttpClientHelper.volleyPOSTFormData(url, headers, result -> {
                Log.d("Server", "On Pin Result");
                try {
                    if (dialog.isShowing()) {
                        Log.d("Server", "Dismiss Dialog");
                        dialog.dismiss();
                    }

                    // Decodes the normalized phone number as UTF-8 form text before passing it to
                    // the listener; a decoding exception falls into the catch below and shows the
                    // error dialog.
                    String decodedNumber = URLDecoder.decode(encodedNumber, "UTF-8");

                    String pin = JSONHelper.getString(result.JSONObjectResult, "Message");

                    if ((pin == null) || (pin.equals("null")) || (pin.isEmpty())) {
                        DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.booking_process_error));
                    } else {
                        if (listener != null) {
                            // The listener's first argument receives the decoded phone number and
                            // the second receives the server's Message value.
                            listener.onReceivedPINMessageFromServer(decodedNumber, pin);
                        }
                    }
                } catch (Exception e2) {
                    DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.booking_process_error));
                }
            });
        } catch (Exception ex) {
            DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.booking_process_error));

        }
    }

    /**
     * Creates a case through a GET to Cases/CreateJSON and, when the reply is a quoted string,
     * sends it by WhatsApp or SMS depending on messageType. The return value is always an empty
     * string; the real result arrives later in the callback.
     */
    public String sendCase(final int messageType, final FragmentActivity activity) {

        // Requires selectedPhoneNumber to be non-null. Spaces and parentheses are removed, so
        // "(01) 23 45" becomes "012345", and the number goes into the URL without URL encoding.
        final String phone = selectedPhoneNumber.replace(" ", "").replace("(", "").replace(")", "");

        String abID = "";
        String personName = "";
        String encodedName = "";
        try {
            personName = AppData.getInstance().selectedPersonName;
            // The name is URL-encoded because it goes straight into the query string. Java always
            // supports UTF-8, so the catch is not expected to run.
            encodedName = URLEncoder.encode(personName, "UTF-8");
            personName = encodedName;
        } catch (UnsupportedEncodingException e) {
            ExceptionHelper.handleException(activity, e);
            personName = "";
        }

        String bookingType = getBookingType();

        String url = getBaseUrl();
        // MessageFormat fills the placeholders in order; abid is always empty, and a random UUID
        // makes every request URL distinct.
        url = MessageFormat.format("{0}Cases/CreateJSON?membershipNumber={1}&cellphone={2}&symptom=pre-book-{3}&comments={4}&abid={5}&random={6}", url, getMemberNumber(), phone, bookingType, personName, abID, UUID.randomUUID());

        Log.i(TAG + ".sendCase", url);
        HttpClientHelper.GET(url, new HttpRequestAsyncTask.HttpResponseDelegate() {
            @Override
            public void onPostExecute(HttpResponseResult aResult) {
                // Only a non-empty reply that starts with a double quote, i.e. a JSON string
                // literal, counts as success; sendWhatsApp or sendTextMessage strips the quotes
                // later. On success, a messageType other than the two checked does nothing.
                if ((aResult.StringResult != null) && (!aResult.StringResult.isEmpty()) && (aResult.StringResult.startsWith("\""))) {
                    if (messageType == R.string.btnMessageTypeActionSheetWhatsAppText) {
                        sendWhatsApp(aResult.StringResult, phone, activity);
                    } else if (messageType == R.string.btnMessageTypeActionSheetTextMessageText) {
                        sendTextMessage(aResult.StringResult, phone, activity);
                    }
                } else {
                    DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.booking_process_error));
                }

            }
        });

        return "";
    }

    /**
     * Maps the selected booking button id to the name sent after "pre-book-"; any other id,
     * including the 0 left by clearSelectedBooking, gives "Events".
     */
    private String getBookingType() {
        String bookingType;
        if (selectedQuickBooking == R.id.btnBookingsContractors) {
            bookingType = AppData.cContractors;
        } else if (selectedQuickBooking == R.id.btnBookingsVisitors) {
            bookingType = AppData.cVisitors;
        } else if (selectedQuickBooking == R.id.btnBookingsPedestrians) {
            bookingType = AppData.cPedestrian;
        } else if (selectedQuickBooking == R.id.btnBookingsGolf) {
            bookingType = AppData.cGolf;
        } else {
            bookingType = "Events";
        }
        return bookingType;
    }

    /**
     * Expects a hyphen-separated value and uses its first two parts. For example, "AB-1234" gives
     * part 0 "AB" and part 1 "1234", and the link becomes the base URL plus "AZTEC/Index/1234".
     * Input without a hyphen makes get(1) throw IndexOutOfBoundsException, and parts after the
     * second are ignored.
     */
    public String getPINMessage(String PINMessage) {

        List<String> pinArray = Arrays.asList(PINMessage.split("-"));

        String ptPin = pinArray.get(1);

        String url = MessageFormat.format("{0}AZTEC/Index/{1}", getBaseUrl(), ptPin);

        String workString;
        // Contractor bookings get the contractors-gate wording; every other booking type gets the
        // security wording.
        if (selectedQuickBooking == R.id.btnBookingsContractors) {

            workString = OpenItemSDK.context.get().getResources().getString(R.string.at_contractors_gate);
        } else {
            workString = OpenItemSDK.context.get().getResources().getString(R.string.to_security);
        }

        String map = "";
        // The map line is added only for a real location, skipping null, empty and the text
        // "null"; otherwise the last template argument is an empty string.
        if ((getMemberLocation() != null) && (!getMemberLocation().isEmpty()) && (!getMemberLocation().equals("null"))) {
            map = MessageFormat.format("Open Map : {0}{1}", "https://www.google.co.za/maps/place/", getMemberLocation());
        }

        // Template arguments by index: 0 is part 1 of the input, 1 the member name, 2 the customer
        // id, 3 part 0, 4 the gate wording, 5 the code link and 6 the map line. The localized
        // template decides where each one appears.
        return MessageFormat.format(OpenItemSDK.context.get().getResources().getString(R.string.temp_pin_message),
                pinArray.get(1),
                getMemberName(),
                getCustomerID(),
                pinArray.get(0),
                workString,
                url,
                map);
    }

    /**
     * Tries the phone types passed as 4, 1, 3 and 7 in that order and takes the first non-empty
     * number. If none is found, it falls back to the first non-empty key of getMapPhone() in that
     * map's iteration order. A null contact or no number at all gives an empty string.
     */
    public static String getNumberForContactPickerContact(Contact contact) {
        String phoneNumber = "";
        if (contact != null) {
            phoneNumber = contact.getPhone(4);
            if (StringHelper.isNullOrEmpty(phoneNumber)) {
                phoneNumber = contact.getPhone(1);
            }
            if (StringHelper.isNullOrEmpty(phoneNumber)) {
                phoneNumber = contact.getPhone(3);
            }
            if (StringHelper.isNullOrEmpty(phoneNumber)) {
                phoneNumber = contact.getPhone(7);
            }
            if (StringHelper.isNullOrEmpty(phoneNumber)) {
                for (String key : contact.getMapPhone().keySet()) {
                    phoneNumber = key;
                    if (!StringHelper.isNullOrEmpty(phoneNumber)) {
                        break;
                    }
                }
            }
        }
        return phoneNumber;
    }

    /**
     * Strips double quotes from the server text, then opens a send link in the main WhatsApp app
     * with the country-code-fixed number and the text as query parameters, which Uri.Builder
     * encodes. A missing app shows an alert. Any other exception is reported and retried as a
     * plain-text share to the same package, which carries the text but not the number.
     */
    public void sendWhatsApp(String message, String selectedPhoneNumber, Context activity) {
        message = message.replace("\"", "");

        try {
            if (AccessControlApplication.isAppInstalled(cWHATSSAP_APP_ID)) {

                String fixedNumber = StringHelper.fixMobileNumberCountryCode(selectedPhoneNumber);
                Uri uri =
                        Uri.parse("https://api.whatsapp.com/send").buildUpon()
                                .appendQueryParameter("phone", fixedNumber)
                                .appendQueryParameter("text", message)
                                .build();

                try {
                    PackageManager pm = activity.getPackageManager();
                    // getPackageInfo throws NameNotFoundException when the package is absent,
                    // which leads to the not-installed alert even if isAppInstalled reported
                    // otherwise.
                    pm.getPackageInfo(cWHATSSAP_APP_ID, PackageManager.GET_ACTIVITIES);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the Context passed in may not be an
                    // Activity, and the fallback starts from the application context, which the
                    // platform allows only with this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    // Pinning the package makes the link open in the app rather than in a browser
                    // or chooser.
                    intent.setPackage(cWHATSSAP_APP_ID);
                    activity.startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.whatsapp_not_installed));
                    e.printStackTrace();
                }
            } else {
                DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.whatsapp_not_installed));
            }
        } catch (Exception ex) {
            ExceptionHelper.handleException(activity, ex);

            try {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_TEXT, message);
                share.setType("text/plain");
                share.setPackage(cWHATSSAP_APP_ID);
                AccessControlApplication.getAppContext().startActivity(share);
            } catch (Exception ex2) {
                ExceptionHelper.handleException(activity, ex2);
            }
        }
    }

    /**
     * Follows the same flow as sendWhatsApp for the business app, with two differences: the view
     * intent is not pinned to a package, so the system resolves the link; and when the app is not
     * installed nothing happens and no alert is shown.
     */
    public void sendWhatsAppBusiness(String message, String selectedPhoneNumber, Context activity) {
        message = message.replace("\"", "");

        try {

            if (AccessControlApplication.isAppInstalled(cWHATSSAP_BUSINESS_APP_ID)) {

                String fixedNumber = StringHelper.fixMobileNumberCountryCode(selectedPhoneNumber);
                Uri uri =
                        Uri.parse("https://api.whatsapp.com/send").buildUpon()
                                .appendQueryParameter("phone", fixedNumber)
                                .appendQueryParameter("text", message)
                                .build();

                try {
                    PackageManager pm = activity.getPackageManager();
                    pm.getPackageInfo(cWHATSSAP_BUSINESS_APP_ID, PackageManager.GET_ACTIVITIES);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.whatsapp_not_installed));
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ExceptionHelper.handleException(activity, ex);

            try {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_TEXT, message);
                share.setType("text/plain");
                share.setPackage(cWHATSSAP_BUSINESS_APP_ID);
                AccessControlApplication.getAppContext().startActivity(share);
            } catch (Exception ex2) {
                ExceptionHelper.handleException(activity, ex2);
            }
        }
    }

    /**
     * Shares the quote-stripped text to the Telegram package as plain text; no recipient is set,
     * so the user picks one inside that app.
     */
    public void sendTelegram(String message, String selectedPhoneNumber, Context activity) {
        message = message.replace("\"", "");

        if (AccessControlApplication.isAppInstalled(cTELEGRAM)) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("text/plain");
            share.setPackage(cTELEGRAM);
            share.putExtra(Intent.EXTRA_TEXT, message);
            AccessControlApplication.getAppContext().startActivity(share);
        } else {
            DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.telegram_not_installed));
        }
    }

    /**
     * Opens the SMS composer with the quote-stripped text. The body goes under both EXTRA_TEXT and
     * sms_body, and the number goes under address as well as in the sms: URI, so apps that read
     * any of these receive the values.
     */
    public void sendTextMessage(String textToSend, String selectedPhoneNumber, final Context activity) {

        textToSend = textToSend.replace("\"", "");

        try {
            String smsNumber = selectedPhoneNumber;
            // Adds a leading plus sign when the helper decides one is needed.
            smsNumber = StringHelper.prefixPhoneNumberWithPlusIfNeeded(smsNumber);

            Uri uri = Uri.parse("sms:" + smsNumber);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Intent.EXTRA_TEXT, textToSend);
            intent.putExtra("sms_body", textToSend);
            intent.putExtra("address", smsNumber);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // From KitKat on, SENDTO targets the default SMS app when the platform names one;
            // older versions fall back to VIEW with the MMS/SMS MIME type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_SENDTO);
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
                if (defaultSmsPackage != null) {
                    intent.setPackage(defaultSmsPackage);
                }
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
            }
            AccessControlApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            // When no activity can handle the intent, a dedicated message is shown; other failures
            // go to the generic exception handler.
            DialogHelper.showAlertDialog(activity, activity.getResources().getString(R.string.sms_app_not_found), activity.getResources().getString(R.string.sms_app_not_found_message));
        } catch (Exception ex) {
            ExceptionHelper.handleException(activity, ex);

        }
    }

    /**
     * POSTs to Cases/Delete/{guid} with the reason under "Reason"; the guid is inserted into the
     * path as given, and the caller's delegate receives the response.
     */
    public void deleteCase(String caseGuid, String comments, HttpRequestAsyncTask.HttpResponseDelegate responseDelegate) {
        String url = getBaseUrl();
        url = MessageFormat.format("{0}Cases/Delete/{1}", url, caseGuid);
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Reason", comments);
        Log.i(TAG + ".deleteCase", url);
        HttpClientHelper.POST(url, headers, responseDelegate);
    }

    /**
     * Deletes with an empty reason.
     */
    public void deleteCase(String caseGuid, HttpRequestAsyncTask.HttpResponseDelegate responseDelegate) {
        deleteCase(caseGuid, "", responseDelegate);
    }

    /**
     * Stored under "AppStateMobileAppNFC"; parse() only ever sets it to true, when a non-empty NFC
     * key arrives.
     */
    public void setMobileAppNFC(boolean nfcEnabled) {
        _isMobileAppNFC = nfcEnabled;
        AppPreferences.getInstance().putBoolean("AppStateMobileAppNFC", nfcEnabled);
    }

    @Override
    public void setNFCAccessPointEncryptionKey(String nfcAccessPointEncryptionKey) {
        this.NFCAccessPointEncryptionKey = nfcAccessPointEncryptionKey;
    }

    @Override
    public String getNFCAccessPointEncryptionKey() {
        return NFCAccessPointEncryptionKey;
    }

    public void setAccessTags(String accessTags) {
        AccessTags = accessTags;
    }

    public String getAccessTags() {
        return AccessTags;
    }


    public void setContactNotificationEmail(String contactNotificationEmail) {
        this.contactNotificationEmail = contactNotificationEmail;
        AppPreferences.getInstance().putString("ContactNotificationEmail", contactNotificationEmail);
    }


    /**
     * Returns the field when it holds a non-empty value in this process, and otherwise the stored
     * value with an empty default.
     */
    public String getContactNotificationEmail() {

        if (!StringHelper.isNullOrEmpty(contactNotificationEmail)) {
            return contactNotificationEmail;
        }
        return AppPreferences.getInstance().getString("ContactNotificationEmail", "");
    }

    public void setEmailNotificationPreference(Boolean isEmailNotificationPreferred) {
        this.notificationPreference = isEmailNotificationPreferred;
        AppPreferences.getInstance().putBoolean("ContactEmailNotificationPreference", notificationPreference);
    }

    /**
     * Once set, the field wins; otherwise the stored preference is returned, with default true.
     */
    public Boolean getEmailNotificationPreference() {

        if (notificationPreference != null) {
            return notificationPreference;
        }
        return AppPreferences.getInstance().getBoolean("ContactEmailNotificationPreference", true);
    }

    public void setMobileAppRemoteBTProximity(boolean mobileAppBTProximity) {
        AppPreferences.getInstance().putBoolean(c_MobileAppRemoteBTProximity, mobileAppBTProximity);
    }

    /**
     * Defaults to true; parse() writes it only when the key is present.
     */
    public boolean getMobileAppRemoteBTProximity() {
        return AppPreferences.getInstance().getBoolean(c_MobileAppRemoteBTProximity, true);
    }

    public void setMobileAppPreBookGolf(boolean mobileAppPreBookGolf) {
        AppPreferences.getInstance().putBoolean(c_MobileAppPreBookGolf, mobileAppPreBookGolf);
    }

    public boolean getMobileAppPreBookGolf() {
        return AppPreferences.getInstance().getBoolean(c_MobileAppPreBookGolf, false);
    }

    public void setMobileAppRemoteScanCheckIn(boolean mobileAppRemoteScanCheckIn) {
        AppPreferences.getInstance().putBoolean(c_MobileAppRemoteScanCheckIn, mobileAppRemoteScanCheckIn);
    }

    public boolean getMobileAppRemoteScanCheckIn() {
        return AppPreferences.getInstance().getBoolean(c_MobileAppRemoteScanCheckIn, false);
    }

    public void setMobileAppRemoteAuth(boolean mobileAppRemoteAuth) {
        AppPreferences.getInstance().putBoolean(c_MobileAppRemoteAuth, mobileAppRemoteAuth);
    }

    /**
     * Defaults to 14 days when parse() never stored a value.
     */
    public int getMobileAppAdvancedBookingsMaxDurationDays() {
        return AppPreferences.getInstance().getInt(c_MobileAppAdvancedBookingsMaxDurationDays, 14);
    }

    public void setMobileAppAdvancedBookingsMaxDurationDays(int days) {
        AppPreferences.getInstance().putInt(c_MobileAppAdvancedBookingsMaxDurationDays, days);
    }

    public boolean getMobileAppRemoteAuth() {
        return AppPreferences.getInstance().getBoolean(c_MobileAppRemoteAuth, false);
    }

    /**
     * Constant false; it reads no setting.
     */
    public boolean getMobileAppSOSCallPermission() {
        return false;
    }

    private static final String c_isFirstFineLocationPermissionRequest = "isFirstFineLocationPermissionRequest";
    private static final String c_hasRequestedFineLocationPermission = "hasRequestedFineLocationPermission";
    private static final String c_hasRequestedCameraPermission = "hasRequestedCameraPermission";
    private static final String c_hasRequestedAudioRecordPermission = "hasRequestedAudioRecordPermission";
    private static final String c_hasRequestedCallPhonePermission = "hasRequestedCallPhonePermission";
    private static final String c_hasRequestedStorageReadPermission = "hasRequestedStorageReadPermission";
    private static final String c_hasRequestedStorageWritePermission = "hasRequestedStorageWritePermission";

    private boolean isFirstFineLocationPermissionRequest() {
        return AppPreferences.getInstance().getBoolean(c_isFirstFineLocationPermissionRequest, true);
    }

    /**
     * Maps the permission name to an index, then the index to its preference key. Only six
     * permissions are tracked; any other name leaves the index at -1 and returns false, and a null
     * name makes the String switch throw NullPointerException. For example, CAMERA maps to 5 and
     * reads hasRequestedCameraPermission.
     */
    public boolean hasRequestedPermission(String permission) {

        int which = -1;

        switch (permission) {
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                which = 4;
                break;
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                which = 1;
                break;
            case android.Manifest.permission.CALL_PHONE:
                which = 2;
                break;
            case android.Manifest.permission.CAMERA:
                which = 5;
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                which = 0;
                break;
            case android.Manifest.permission.RECORD_AUDIO:
                which = 3;
                break;
        }

        boolean hasRequested = false;

        switch (which) {
            case 0:
                hasRequested = AppPreferences.getInstance().getBoolean(c_hasRequestedStorageWritePermission, false);
                break;
            case 1:
                hasRequested = AppPreferences.getInstance().getBoolean(c_hasRequestedStorageReadPermission, false);
                break;
            case 2:
                hasRequested = AppPreferences.getInstance().getBoolean(c_hasRequestedCallPhonePermission, false);
                break;
            case 3:
                hasRequested = AppPreferences.getInstance().getBoolean(c_hasRequestedAudioRecordPermission, false);
                break;
            case 4:
                hasRequested = AppPreferences.getInstance().getBoolean(c_hasRequestedFineLocationPermission, false);
                break;
            case 5:
                hasRequested = AppPreferences.getInstance().getBoolean(c_hasRequestedCameraPermission, false);
                break;
        }

        return hasRequested;
    }

    /**
     * Marks the permission as requested using the same name-to-index mapping; untracked names are
     * ignored, and nothing here sets a flag back to false.
     */
    public void permissionRequested(String permission) {

        int which = -1;

        switch (permission) {
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                which = 4;
                break;
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                which = 1;
                break;
            case android.Manifest.permission.CALL_PHONE:
                which = 2;
                break;
            case android.Manifest.permission.CAMERA:
                which = 5;
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                which = 0;
                break;
            case android.Manifest.permission.RECORD_AUDIO:
                which = 3;
                break;
        }

        switch (which) {
            case 0:
                AppPreferences.getInstance().putBoolean(c_hasRequestedStorageWritePermission, true);
                break;
            case 1:
                AppPreferences.getInstance().putBoolean(c_hasRequestedStorageReadPermission, true);
                break;
            case 2:
                AppPreferences.getInstance().putBoolean(c_hasRequestedCallPhonePermission, true);
                break;
            case 3:
                AppPreferences.getInstance().putBoolean(c_hasRequestedAudioRecordPermission, true);
                break;
            case 4:
                AppPreferences.getInstance().putBoolean(c_hasRequestedFineLocationPermission, true);
                break;
            case 5:
                AppPreferences.getInstance().putBoolean(c_hasRequestedCameraPermission, true);
                break;
        }
    }

    private String mobileAppSupportDesc = null;

    public void setMobileAppSupportDesc(String mobileAppSupportDesc) {
        this.mobileAppSupportDesc = mobileAppSupportDesc;
        AppPreferences.getInstance().putString("MobileAppSupportDesc", mobileAppSupportDesc);
    }

    /**
     * Boxed so that null means not yet loaded; the getter then loads the stored value with a false
     * default and keeps it.
     */
    private Boolean mobileAppProspectiveVisitorDetailRequired;

    public void setMobileAppProspectiveVisitorDetailRequired(boolean required) {
        this.mobileAppProspectiveVisitorDetailRequired = required;
        AppPreferences.getInstance().putBoolean(c_MobileAppProspectiveVisitorDetailRequired, required);
    }

    public boolean getMobileAppProspectiveVisitorDetailRequired() {
        if (mobileAppProspectiveVisitorDetailRequired == null) {
            mobileAppProspectiveVisitorDetailRequired = AppPreferences.getInstance().getBoolean(c_MobileAppProspectiveVisitorDetailRequired, false);
        }
        return mobileAppProspectiveVisitorDetailRequired;
    }

    /**
     * Loads once while the field is null, with an empty default; parse() always overwrites it.
     */
    public String getMobileAppSupportDesc() {
        if (mobileAppSupportDesc == null) {
            mobileAppSupportDesc = AppPreferences.getInstance().getString("MobileAppSupportDesc", "");
        }
        return mobileAppSupportDesc;
    }

    private String mobileAppSupportNumber = null;

    public void setMobileAppSupportNumber(String mobileAppSupportNumber) {
        this.mobileAppSupportNumber = mobileAppSupportNumber;
        AppPreferences.getInstance().putString("MobileAppSupportNumber", mobileAppSupportNumber);
    }

    public String getMobileAppSupportNumber() {
        if (mobileAppSupportNumber == null) {
            mobileAppSupportNumber = AppPreferences.getInstance().getString("MobileAppSupportNumber", "");
        }
        return mobileAppSupportNumber;
    }

    /**
     * Replaces all stored AccessContracts in a single Realm transaction: the table is cleared,
     * then each parsable entry is copied in. Entries that throw JSONException are recorded and
     * skipped, and entries for which AccessContracts.Parse returns null are dropped.
     */
    public void setAccessContracts(final JSONArray contracts) {

        // Each getDefaultInstance call must be paired with close, which happens after the
        // transaction. executeTransaction cancels the whole transaction if the block throws, so an
        // exception other than JSONException leaves the previous contracts in place.
        Realm mRealm = Realm.getDefaultInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(AccessContracts.class);
                Log.d("AccessContracts", realm.getConfiguration().getRealmFileName());
                for (int i = 0; i < contracts.length(); i++) {
                    try {
                        JSONObject o = contracts.getJSONObject(i);
                        Log.d(TAG, "AccessContract: " + o.toString());
                        AccessContracts contract = AccessContracts.Parse(o);
                        if (contract != null) {
                            Log.d("AccessContracts", contract.getCheckpointName());
                            realm.copyToRealm(contract);

                        }
                    } catch (JSONException e) {
                        Crashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
        mRealm.close();
    }

    /**
     * Upserts each visitor type in its own transaction. copyToRealmOrUpdate matches existing rows
     * by primary key, and types missing from the new array are not deleted. A bad entry is
     * recorded and skipped without undoing the entries before it.
     */
    public void setVisitorTypes(final JSONArray visitorTypes) {
        Realm mRealm = Realm.getDefaultInstance();
        for (int i = 0; i < visitorTypes.length(); i++) {
            try {
                JSONObject o = visitorTypes.getJSONObject(i);
                VisitorTypeContract visitorTypeContract = JSONVisitorType.Parse(o);
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(visitorTypeContract);
                    }
                });
            } catch (JSONException e) {
                Crashlytics.getInstance().recordException(e);
            }
        }
        mRealm.close();
    }

    /**
     * copyFromRealm returns detached copies that stay usable after the Realm is closed in finally;
     * on any exception the list is returned empty.
     */
    public List<VisitorTypeContract> getVisitorTypes() {

        List<VisitorTypeContract> typeContracts = new ArrayList<>();

        Realm mRealm = Realm.getDefaultInstance();
        try {
            RealmQuery<VisitorTypeContract> query = mRealm.where(VisitorTypeContract.class);
            RealmResults<VisitorTypeContract> results = query.findAll();
            typeContracts = mRealm.copyFromRealm(results);
        } catch (Exception ex2) {
            Crashlytics.getInstance().recordException(ex2);
        } finally {
            mRealm.close();
        }

        return typeContracts;
    }

    public void setMobileAppFacialEnrol(boolean value) {
        AppPreferences.getInstance().putBoolean(c_MobileAppFacialEnrol, value);
    }

    public boolean getMobileAppFacialEnrol() {
        return AppPreferences.getInstance().getBoolean(c_MobileAppFacialEnrol, false);
    }

    /**
     * Same text as CONFIG_LOCATION, so parse() reads the same JSON value into both the member
     * location and the active location.
     */
    public static final String CONFIG_SETTINGS_LOCATION = "Location";

    public void setActiveLocation(String location) {
        this.location = location;
        AppPreferences.getInstance().putString(CONFIG_SETTINGS_LOCATION, location);
    }

    /**
     * Once set in this process, the field wins over the stored value, which defaults to empty.
     */
    public String getActiveLocation() {

        if (location != null) {
            return location;
        }

        return AppPreferences.getInstance().getString(CONFIG_SETTINGS_LOCATION, "");
    }

    private Boolean mRemoteScanningPasscodeMandatory = null;

    /**
     * Defaults to true, so remote scans require a passcode until a stored value says otherwise.
     */
    public boolean getRemoteScanPasscodeMandatory() {
        if (mRemoteScanningPasscodeMandatory != null) {
            return mRemoteScanningPasscodeMandatory;
        }

        return AppPreferences.getInstance().getBoolean(CONFIG_SETTINGS_PASSCODE_REMOTE_SCAN, true);
    }

    public void setRemoteScanPasscodeMandatory(boolean hasMandatoryPasscode) {
        mRemoteScanningPasscodeMandatory = hasMandatoryPasscode;
        AppPreferences.getInstance().putBoolean(CONFIG_SETTINGS_PASSCODE_REMOTE_SCAN, hasMandatoryPasscode);
    }

    private String mobileAppMinimumAppVersion = null;

    /**
     * Null or empty input is ignored, so a previously stored minimum version is kept.
     */
    public void setMobileAppMinimumVersion(String version) {
        if (!StringHelper.isNullOrEmpty(version)) {
            mobileAppMinimumAppVersion = version;
            AppPreferences.getInstance().putString("MobileAppAndroidMinimumVersion", mobileAppMinimumAppVersion);
        }
    }

    public String getMobileAppMinimumAppVersion() {
        if (mobileAppMinimumAppVersion == null) {
            mobileAppMinimumAppVersion = AppPreferences.getInstance().getString("MobileAppAndroidMinimumVersion", "");
        }
        return mobileAppMinimumAppVersion;
    }

    private String mobileAppAdvancedBookingsMultiEntryPins = null;

    /**
     * Backed by the PermanentPins key, with default false.
     */
    public boolean getMobileAppAdvancedBookingsMultiEntryPins() {
        return AppPreferences.getInstance().getBoolean(c_MobileAppAdvancedBookingsPermanentPins, false);
    }

    public void setMemberProfilePictureGuid(String guid) {
        Log.d("ProfilePicture", "Guid: " + guid);
        AppPreferences.getInstance().putString(AppData.c_MemberProfilePictureGuid, guid);
    }

    public String getMemberProfilePictureGuid() {
        return AppPreferences.getInstance().getString(AppData.c_MemberProfilePictureGuid, "");
    }

    public void setMobileAppAdvancedBookingsMultiEntryPins(boolean value) {
        AppPreferences.getInstance().putBoolean(c_MobileAppAdvancedBookingsPermanentPins, value);
    }

    private static final String c_MobileAppMaintainVehicles = "MobileAppMaintainVehicles";

    public void setMobileAppMaintainVehicles(boolean value) {
        AppPreferences.getInstance().putBoolean(c_MobileAppMaintainVehicles, value);
    }

    public boolean getMobileAppMaintainVehicles() {
        return AppPreferences.getInstance().getBoolean(c_MobileAppMaintainVehicles, false);
    }

    public void setRemoteAuthenticationTimestamp(){
        long now = System.currentTimeMillis();
        AppPreferences.getInstance().putLong(c_MobileAppRemoteAuthenticationTimestamp,now);
    }

    // Remote authentication stays valid for 24 hours after it was recorded
    public boolean getRemoteAuthentication(){

        long now = System.currentTimeMillis();
         long timeStamp = AppPreferences.getInstance().getLong(c_MobileAppRemoteAuthenticationTimestamp, 0);

        // A stored 0 means no authentication was ever recorded.
        if (timeStamp == 0)
            return false;

        long diff = now - timeStamp;

        // Whole hours are truncated before the comparison, so 24 h 59 min gives 24 and still
        // passes, while 25 h gives 25 and fails; a future timestamp gives zero or negative hours
        // and passes.
        int hours   = (int) ((diff / (1000*60*60)));

        return hours <= 24;
    }

    /**
     * Constant true; it reads no setting.
     */
    public boolean hasBLERemotes() {
        return true;
    }

    /**
     * Applies a configuration JSON object by reading keys in a fixed order and calling the
     * setters. The unguarded jsonResult.getString calls for the base URL, contact name, customer
     * address, location and principal telephone number throw JSONException when a key is absent,
     * which stops parse() with the earlier settings already applied.
     */
    public void parse(JSONObject jsonResult) throws JSONException {

        Log.d("AppDataConfiguration", "Parsing configuration");

        String openItemServiceBaseUrl = jsonResult.getString(CONFIG_OPEN_ITEM_SERVICE_BASE_URL);
        setServiceBaseUrl(openItemServiceBaseUrl);

        Log.d(TAG,"Set Client Config Key");
        // getClientConfigKey here is this class's override, which may fall back to the string
        // resource; a non-empty result is copied to the object returned by
        // OpenItemData.getInstance().
        if(!StringHelper.isNullOrEmpty(getClientConfigKey())) {
            Log.d(TAG,"ClientConfigKey: "+getClientConfigKey());
            OpenItemData.getInstance().setClientConfigKey(getClientConfigKey());
        }

        String contactName = jsonResult.getString(CONFIG_CONTACT_NAME);
        setMemberName(contactName);

        String customerAddress = jsonResult.getString(CONFIG_CUSTOMER_ADDRESS);
        setCustomerAddress(customerAddress);

        String memberLocation = jsonResult.getString(CONFIG_LOCATION);
        setMemberLocation(memberLocation);

        String principalPanicNr = jsonResult.getString(CONFIG_PRINCIPAL_TEL_NO);
        setPrincipalPanicNr(principalPanicNr);

        String mobileAppProspectiveVisitorName = JSONHelper.getStringHackNotNull(jsonResult, c_ProspectiveVisitorName);
        setMobileAppProspectiveVisitorName(mobileAppProspectiveVisitorName);

        String externalID = JSONHelper.getStringHackNotNull(jsonResult, "ExternalID");
        setExternalID(externalID);

        String externalClientID = JSONHelper.getStringHackNotNull(jsonResult, "ExternalClientID");
        setExternalClientID(externalClientID);

        String principalID = JSONHelper.getStringHackNotNull(jsonResult, CONFIG_PRINCIPAL_ID);
        setPrincipalID(principalID);

        // -1 is passed as the default for both thresholds when they are absent.
        int memLowThreshold = JSONHelper.getInteger(jsonResult, "MemoryHeapLowThreshold",-1);
        setMemoryHeapLowThreshold(memLowThreshold);

        int maxMemUsedThreshold = JSONHelper.getInteger(jsonResult, "MemoryUsedHeapThreshold",-1);
        setMemoryUsedHeapThreshold(maxMemUsedThreshold);

        // Optional key; getInt throws JSONException if the value cannot be read as an int.
        if(jsonResult.has(c_AccessControlPinLength)){
            int pinLength = jsonResult.getInt(c_AccessControlPinLength);
            setPinLength(pinLength);
        }
        boolean preBook = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_PRE_BOOK);
        setMobileAppPreBook(preBook);

        boolean collectionsDeliveries = JSONHelper.getBoolean(jsonResult, c_MobileAppCollectionsDeliveries,false);
        setMobileAppCollectionsDeliveries(collectionsDeliveries);

        boolean regularDetailSegue = JSONHelper.getBoolean(jsonResult, c_MobileAppRegularDetailSegue,false);
        setMobileAppRegularDetailSegue(regularDetailSegue);

        boolean passcodeMandatory = JSONHelper.getBoolean(jsonResult, c_MobileAppPasscodeMandatory,false);
        setMobileAppPasscodeMandatory(passcodeMandatory);

        boolean mobileAdvancedBookings = JSONHelper.getBoolean(jsonResult, c_MobileAppMobileAdvancedBookings,false);
        setMobileAppMobileAdvancedBookings(mobileAdvancedBookings);

        String mobileAppGroupBookingsMinMax = JSONHelper.getString(jsonResult, CONFIG_BOOKINGS_GROUP_BOOKINGS );
        setMobileAppGroupBookingsMinMax(mobileAppGroupBookingsMinMax);

        // Only a present key replaces the stored disclaimer.
        if(jsonResult.has(c_MobileAppContractorsDisclaimer)) {
            String contractorDisclaimer = JSONHelper.getString(jsonResult, c_MobileAppContractorsDisclaimer);
            Log.d(TAG,"Disclaimer: "+contractorDisclaimer);
            setMobileAppContractorsDisclaimer(contractorDisclaimer);
        }

        String mobileAppGroupBookingsDisclaimer = JSONHelper.getString(jsonResult, CONFIG_BOOKINGS_DISCLAIMER);
        setMobileAppGroupBookingsDisclaimer(mobileAppGroupBookingsDisclaimer);

        boolean inviteContact = JSONHelper.getBoolean(jsonResult, c_MobileAppInviteContact, true);
        setMobileAppInviteContact(inviteContact);
        boolean inviteFuture = JSONHelper.getBoolean(jsonResult, c_MobileAppInviteFuture, true);
        setMobileAppInviteFuture(inviteFuture);
        boolean inviteNumber = JSONHelper.getBoolean(jsonResult, c_MobileAppInviteNumber,true);
        setMobileAppInviteNumber(inviteNumber);

        // Guarded by has(), unlike the contractors and pedestrians flags below, which are written
        // on every parse with whatever JSONHelper returns for a missing key.
        if(jsonResult.has(c_MobileAppPreBookVisitors)) {
            boolean preBookVisitors = JSONHelper.getBoolean(jsonResult, c_MobileAppPreBookVisitors);
            AppData.getInstance().setMobileAppPreBookVisitors(preBookVisitors);
        }

        boolean contractors = JSONHelper.getBoolean(jsonResult, c_MobileAppContrators);
        AppData.getInstance().setMobileAppContractors(contractors);

        boolean pedestrians = JSONHelper.getBoolean(jsonResult, c_mobileAppPedestrains);
        AppData.getInstance().setMobileAppPedestrians(pedestrians);

        // Any exception here is recorded, and parsing continues with the next keys.
        try {
            boolean permanentPins = JSONHelper.getBoolean(jsonResult, c_MobileAppAdvancedBookingsPermanentPins,false);
            Log.d("AdvancedBookings","Permanent Pins: "+permanentPins);
            setMobileAppAdvancedBookingsMultiEntryPins(permanentPins);
        } catch (Exception ex2) {
            Crashlytics.getInstance().recordException(ex2);
        }

        boolean regulars = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_REGULARS);
        setMobileAppRegulars(regulars);

        boolean isRegularsHidden = JSONHelper.getBoolean(jsonResult, c_MobileAppRegularsTabHidden);
        setMobileAppRegularsTabHidden(isRegularsHidden);

        // Defaults to 365; the getter also turns 0 or less into 365.
        int regularsDuration = JSONHelper.getInteger(jsonResult, "MobileAppRegularsMaxDurationDays",365);
        setMobileAppRegularsMaxDurationDays(regularsDuration);

        boolean regularsTimePart = JSONHelper.getBoolean(jsonResult, c_MobileAppRegularsTimePart);
        setMobileAppRegularsTimePart(regularsTimePart);

        boolean regularsApproval = JSONHelper.getBoolean(jsonResult, c_MobileAppRegularsApproval);
        setMobileAppRegularsApproval(regularsApproval);

        boolean hasBiometricVisitorSchedules = JSONHelper.getBoolean(jsonResult,c_HasBiometricVisitorSchedules);
        hasBiometricVisitorSchedules(hasBiometricVisitorSchedules);
        setHasUserRegister(JSONHelper.getBoolean(jsonResult, c_HasUserRegister));

        boolean sos = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_SOS);
        setMobileAppSOS(sos);

        boolean sosLongPress = JSONHelper.getBoolean(jsonResult, CONFIG_SOS_LONG_PRESS,false);
        setMobileAppSOSLongPress(sosLongPress);

        String sosMedicalNumber = JSONHelper.getStringHackNotNull(jsonResult,c_MobileAppSOSMedicalNumber);
        setMobileAppSOSMedicalNumber(sosMedicalNumber);

        String sosRoadsideNumber = JSONHelper.getStringHackNotNull(jsonResult,c_MobileAppSOSRoadsideNumber);
        setMobileAppSOSRoadsideNumber(sosRoadsideNumber);

        // Compared as text ignoring case: "true" or "TRUE" enables SOS, and any other text
        // disables it, except that null or "null" leaves the stored flag unchanged.
        String isSos = JSONHelper.getString(jsonResult, CONFIG_MODULE_PANIC);
        if ((isSos != null) && (!isSos.equals("null"))) {
            if (isSos.toLowerCase().equals("true")) {
                Crashlytics.getInstance().log(android.util.Log.DEBUG, TAG, "This user is has access to Advanced Features: SOS");
                setIsSOS(true);
            } else {
                Crashlytics.getInstance().log(android.util.Log.DEBUG, TAG, "This user does not have access to Advanced Features: SOS");
                setIsSOS(false);
            }
        }

        if(jsonResult.has(c_MobileAppSOSUserManual)) {
            String sosUserManual = jsonResult.getString(c_MobileAppSOSUserManual);
            setMobileAppSOSUserManual(sosUserManual);
        }

        boolean rating = JSONHelper.getBoolean(jsonResult, CONFIG_SETTINGS_RATE_APP);
        setMobileAppRating(rating);

        boolean faceEnrol = JSONHelper.getBoolean(jsonResult, c_MobileAppFacialEnrol);
        setMobileAppFacialEnrol(faceEnrol);

        boolean isPullRefresh = JSONHelper.getBoolean(jsonResult, "MobileAppPullResfresh", true);
        AppData.getInstance().setMobileAppPullResfresh(isPullRefresh);

        boolean isNetworkActivity = JSONHelper.getBoolean(jsonResult, "MobileAppNetworkActivityIndicator", true);
        AppData.getInstance().setMobileAppNetworkActivityIndicator(isNetworkActivity);

        // Six digits are passed as the default when the key is absent.
        int maskPersonDigits = JSONHelper.getInteger(jsonResult, CONFIG_SETTINGS_MASK_IDENTITY,6);
        setMaskPersonIdentifierAfterDigits(maskPersonDigits);

        boolean hasInbox = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_INBOX);
        setMobileAppInbox(hasInbox);

        boolean supportTickets = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_SUPPORT, false);
        setMobileAppSupportTickets(supportTickets);

        String supportDesc = JSONHelper.getString(jsonResult, CONFIG_SUPPORT_DESC);
        String supportNumber = JSONHelper.getString(jsonResult, CONFIG_SUPPORT_NUMBER);

        setMobileAppSupportDesc(supportDesc);
        setMobileAppSupportNumber(supportNumber);

        boolean hasQR = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_SCAN);
        setMobileAppScan(hasQR);

        boolean voiceClearanceTab = JSONHelper.getBoolean(jsonResult, "MobileAppVoiceClearanceTab");
        setMobileAppVoiceClearanceTab(voiceClearanceTab);

        // 120 seconds are passed as the default.
        int voiceClearanceDuration = JSONHelper.getInteger(jsonResult, CONFIG_VOICE_CLEARANCE_DURATION,120);
        setMobileAppVoiceClearanceMaxDurationSeconds(voiceClearanceDuration);

        boolean hasRemote = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_REMOTE);
        setMobileAppRemote(hasRemote);

        boolean hasRemoteReadOnly = JSONHelper.getBoolean(jsonResult, c_MobileAppRemoteReadOnly);
        setMobileAppRemoteReadOnly(hasRemoteReadOnly);

        boolean remoteBarcodeScan = JSONHelper.getBoolean(jsonResult, c_MobileAppRemoteScanBarcode);
        Log.d("Remotes", remoteBarcodeScan + "");
        setMobileAppRemoteScanBarcode(remoteBarcodeScan);

        boolean remoteGPSProximity = JSONHelper.getBoolean(jsonResult, c_MobileAppRemoteGPSProxmity);
        setMobileAppRemoteGPSProxmity(remoteGPSProximity);

        String remoteWifiProximity = JSONHelper.getString(jsonResult, c_MobileAppRemoteWifiProximity);
        setMobileAppRemoteWifiProximity(remoteWifiProximity);

        // Remotes are replaced only when a value other than null or "null" arrives.
        String remotes = JSONHelper.getString(jsonResult, "Remotes");
        if ((remotes != null) && (!remotes.equals("null"))) {
            setRemotes(remotes);
        }

        boolean remoteMandatoryPasscode = JSONHelper.getBoolean(jsonResult, CONFIG_SETTINGS_PASSCODE_REMOTE_SCAN);

        setRemoteScanPasscodeMandatory(remoteMandatoryPasscode);

        // A non-empty key turns NFC on and stores the key both on OpenItemData.getInstance() and
        // here; an empty or missing key changes neither, so parse() never switches NFC off.
        String nfcAccessPointEncryptionKey = JSONHelper.getString(jsonResult, CONFIG_MODULE_NFC);
        if (!StringHelper.isNullOrEmpty(nfcAccessPointEncryptionKey)) {
            setMobileAppNFC(true);
            OpenItemData.getInstance().setNFCAccessPointEncryptionKey(nfcAccessPointEncryptionKey);
            setNFCAccessPointEncryptionKey(nfcAccessPointEncryptionKey);
        }

        String accessTags = JSONHelper.getString(jsonResult, CONFIG_NFC_ACCESS_TAGS);
        if (!StringHelper.isNullOrEmpty(accessTags)) {
            setAccessTags(accessTags);
        }

        // The information link is kept when the new value is null or "null", while the additional
        // link below is written unconditionally.
        String informationLink = JSONHelper.getString(jsonResult, CONFIG_MODULE_INFORMATION);
        if ((informationLink != null) && (!informationLink.equals("null"))) {
            setMobileAppInformationLink(informationLink);
        }

        String additionalInformationLink = JSONHelper.getString(jsonResult, CONFIG_MODULE_ADDITIONAL_INFORMATION);
        setMobileAppAdditionalInformationLink(additionalInformationLink);

        boolean workItemList = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_WORKLIST);
        Log.d(TAG,"MobileWorksItemList: "+workItemList);

        setMobileAppWorkItemList(workItemList);

        boolean requireOTPOnLogout = JSONHelper.getBoolean(jsonResult, CONFIG_LOGOUT_OTP);
        setMobileAppRequireOTPonLogout(requireOTPOnLogout);

        if(jsonResult.has("MobileAppDefaultPrinterIpAddress")) {
            setMobileAppDefaultPrinterIpAddress(jsonResult.getString("MobileAppDefaultPrinterIpAddress"));
        }

        boolean offlineExID = JSONHelper.getBoolean(jsonResult, "MobileAppOfflineExID", true);
        AppData.getInstance().setMobileAppOfflineExID(offlineExID);

        // Scanner, local trigger, SIP, padding and heartbeat settings are read only when scanning,
        // the work list or the voice clearance tab is enabled; otherwise they keep their earlier
        // values.
        if (hasQR || workItemList || voiceClearanceTab)
        {
            String pdf417APIKey = JSONHelper.getString(jsonResult, CONFIG_SCANNER_API_KEY);
            if ((pdf417APIKey != null) && (!pdf417APIKey.equals("null"))) {
                setPDF417APIKey(pdf417APIKey);
            }

            String localTriggerIpAddress = JSONHelper.getString(jsonResult, "LocalTriggerIpAddress");
            if ((localTriggerIpAddress != null) && (!localTriggerIpAddress.equals("null"))) {
                setLocalTriggerIpAddress(localTriggerIpAddress);
            }

            String localTriggerBaseUrl = JSONHelper.getString(jsonResult, "LocalTriggerBaseUrl");
            if ((localTriggerBaseUrl != null) && (!localTriggerBaseUrl.equals("null"))) {
                setLocalTriggerBaseUrl(localTriggerBaseUrl);
            }

            String sipDialTemplate = JSONHelper.getString(jsonResult, "SIPDialTemplate");
            setSIPDialTemplate(sipDialTemplate);

            String sipDomain = JSONHelper.getString(jsonResult, CONFIG_VOICE_CLEARANCE_SIP_DOMAIN);
            setSIPDomain(sipDomain);

            String sipUserName = JSONHelper.getString(jsonResult, CONFIG_VOICE_CLEARANCE_SIP_USERNAME);
            setSIPUserName(sipUserName);

            String sipPassword = JSONHelper.getString(jsonResult, CONFIG_VOICE_CLEARANCE_SIP_PASSWORD);
            setSIPPassword(sipPassword);

            String sipHeader = JSONHelper.getString(jsonResult, CONFIG_VOICE_CLEARANCE_SIP_USER_AGENT);
            setSIPUserAgent(sipHeader);

            String sipProtocol = JSONHelper.getString(jsonResult, "SIPProtocol");
            setSIPProtocol(sipProtocol);

            // The default_ constants come from the superclass and apply when the keys are absent.
            int mobileAppScreenPaddingTop = JSONHelper.getInteger(jsonResult, CONFIG_PADDING_TOP, default_MobileAppScreenPaddingTop);
            setMobileAppScreenPaddingTop(mobileAppScreenPaddingTop);
            
            int mobileAppActivePINsHeartbeatInSeconds = JSONHelper.getInteger(jsonResult, CONFIG_ACTIVE_PINS_HEARTBEAT, default_MobileAppActivePINsHeartbeatInSeconds);
            setMobileAppActivePINsHeartbeatInSeconds(mobileAppActivePINsHeartbeatInSeconds);
        }

        boolean hasPrincipalRegistrar = JSONHelper.getBoolean(jsonResult, CONFIG_HAS_PRINCIPAL_REGISTRAR,false);
        OpenItemData.getInstance().setHasPrincipalRegistrar(hasPrincipalRegistrar);

        if(jsonResult.has(c_MobileAppRemoteUserManual)){
            setMobileAppRemoteUserManual(JSONHelper.getString(jsonResult, c_MobileAppRemoteUserManual));
        }

        boolean adhoc = JSONHelper.getBoolean(jsonResult, CONFIG_MODULE_ADHOC);
        setMobileAppAdhoc(adhoc);

        // Follows the same text rule as IsSOS: "true" in any case makes the user a supervisor,
        // other text clears it, and null or "null" leaves it unchanged.
        String isSupervisor = JSONHelper.getString(jsonResult, CONFIG_SUPERVISOR);

        if ((isSupervisor != null) && (!isSupervisor.equals("null"))) {
            if (isSupervisor.toLowerCase().equals("true")) {
                Crashlytics.getInstance().log(android.util.Log.DEBUG, TAG, "This user is a supervisor.");
                AppData.getInstance().setIsSupervisor(true);
            } else {
                Crashlytics.getInstance().log(android.util.Log.DEBUG, TAG, "This user is NOT a supervisor.");
                AppData.getInstance().setIsSupervisor(false);
            }
        }

        if (jsonResult.has(CONFIG_SETTINGS_LOCATION)) {
            AppData.getInstance().setActiveLocation(jsonResult.getString(CONFIG_SETTINGS_LOCATION));
        }

        // Only a non-empty address replaces the stored notification email.
        if (jsonResult.has(CONFIG_SETTINGS_PREFERED_EMAIL)) {
            if (!StringHelper.isNullOrEmpty(jsonResult.getString(CONFIG_SETTINGS_PREFERED_EMAIL))) {
                AppData.getInstance().setContactNotificationEmail(jsonResult.getString(CONFIG_SETTINGS_PREFERED_EMAIL));
            }
        }

        // A missing key or a JSON null resets the preference to true.
        if (jsonResult.has(CONFIG_SETTINGS_EMAIL_PREFERENCE) && !jsonResult.isNull(CONFIG_SETTINGS_EMAIL_PREFERENCE)) {
            AppData.getInstance().setEmailNotificationPreference(jsonResult.getBoolean(CONFIG_SETTINGS_EMAIL_PREFERENCE));
        } else {
            AppData.getInstance().setEmailNotificationPreference(true);
        }

        if (jsonResult.has(CONFIG_SETTINGS_USER_NOTIFICATION_CATEGORIES)) {
            AppData.getInstance().setUserNotificationTags(jsonResult.getString(CONFIG_SETTINGS_USER_NOTIFICATION_CATEGORIES));
        }

        if (jsonResult.has(CONFIG_SETTINGS_NOTIFICATION_CATEGORIES)) {
            AppData.getInstance().setPossibleNotificationTags(jsonResult.getString(CONFIG_SETTINGS_NOTIFICATION_CATEGORIES));
        }

        // Requires a present value whose text is non-empty; getJSONArray throws JSONException if
        // that value is not an array, which ends parse() at this point.
        if (jsonResult.has(c_AccessContracts) && (!StringHelper.isNullOrEmpty(jsonResult.get(c_AccessContracts).toString()))) {
            AppData.getInstance().setAccessContracts(jsonResult.getJSONArray(c_AccessContracts));
        }

        // Only a non-empty banner URL replaces the stored one, so an empty value from the server
        // leaves the old banner in place.
        if(jsonResult.has(CONFIG_SETTINGS_BANNER_URL)&&(!StringHelper.isNullOrEmpty(jsonResult.getString(CONFIG_SETTINGS_BANNER_URL)))) {
            setBannerImageURL(jsonResult.getString(CONFIG_SETTINGS_BANNER_URL));
        }

        if(jsonResult.has(CONFIG_SETTINGS_MAINTAIN_VEHICLES)){
            setMobileAppMaintainVehicles(jsonResult.getBoolean(CONFIG_SETTINGS_MAINTAIN_VEHICLES));
        }

        if(jsonResult.has(CONFIG_MINIMUM_APP_VERSION)){
            setMobileAppMinimumVersion(jsonResult.getString(CONFIG_MINIMUM_APP_VERSION));
        }

        if(jsonResult.has(c_MobileAppProspectiveVisitorDetailRequired)){
            setMobileAppProspectiveVisitorDetailRequired(jsonResult.getBoolean(c_MobileAppProspectiveVisitorDetailRequired));
        }

        if(jsonResult.has(c_MobileAppPreBookGolf)){
            setMobileAppPreBookGolf(jsonResult.getBoolean(c_MobileAppPreBookGolf));
        }

        if(jsonResult.has(c_MobileAppRemoteScanCheckIn)){
            setMobileAppRemoteScanCheckIn(jsonResult.getBoolean(c_MobileAppRemoteScanCheckIn));
        }

        if(jsonResult.has(c_MobileAppRemoteAuth)){
            setMobileAppRemoteAuth(jsonResult.getBoolean(c_MobileAppRemoteAuth));
        }

        if(jsonResult.has(c_MobileAppAdvancedBookingsMaxDurationDays)){
            setMobileAppAdvancedBookingsMaxDurationDays(jsonResult.getInt(c_MobileAppAdvancedBookingsMaxDurationDays));
        }

        if(jsonResult.has(c_MobileAppRemoteBTProximity)){
            setMobileAppRemoteBTProximity(jsonResult.getBoolean(c_MobileAppRemoteBTProximity));
        }

        if(jsonResult.has(c_MemberProfilePictureGuid)&&(!StringHelper.isNullOrEmpty(jsonResult.getString(c_MemberProfilePictureGuid)))){
            setMemberProfilePictureGuid(jsonResult.getString(c_MemberProfilePictureGuid));
        }

        // Stores the whole configuration object; getLinkedToCustomers later reads
        // LinkedToCustomers from it.
        setContactByDeviceTokenResult(jsonResult);

        if(jsonResult.has("MobileAppVerboseLog")){
            setVerboseLoggingRequired(jsonResult.getBoolean("MobileAppVerboseLog"));
        }

        if(jsonResult.has("SIPPersistRegistration")){
            setSIPPersistConnection(jsonResult.getBoolean("SIPPersistRegistration"));
        }

        // A value that is not an array is swallowed, which leaves visitorTypeContracts null and
        // the stored visitor types untouched.
        if(jsonResult.has("VisitorTypeContracts") && (jsonResult.get("VisitorTypeContracts") != null)){
            JSONArray visitorTypeContracts = null;
            try {
                visitorTypeContracts = jsonResult.getJSONArray("VisitorTypeContracts");
            }catch (Exception ex){}
            if(visitorTypeContracts != null) {
                setVisitorTypes(visitorTypeContracts);
            }
        }
    }

    public static final String TAG = "AppData";

    /**
     * Public constants for intent extras and request codes; the numeric codes in this list are all
     * distinct.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String PUSH_TOKEN_SERVER_MESSAGE = "PUSH_TOKEN_SERVER_MESSAGE";
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String TARGET_URL = "TARGET_URL";

    public static final String MESSAGE_EXTRA = "MESSAGE_EXTRA";
    public static final String MESSAGE_GUID_EXTRA = "MESSAGE_GUID_EXTRA";
    public static final String MESSAGE_TITLE_EXTRA = "MESSAGE_TITLE_EXTRA";
    public static final String MESSAGE_BODY_EXTRA = "MESSAGE_BODY_EXTRA";
    public static final int INTENT_MESSAGE_ACTIVITY = 801;
    public static final int INTENT_NOTIFICATION = 810;
    public static final int INTENT_WEB_ACTIVITY = 820;

    public static final int INTENT_REGISTRATION_ACTIVITY = 701;
    public static final int INTENT_VERIFICATION_ACTIVITY = 702;
    public static final int INTENT_CHOOSE_ESTATE_ACTIVITY = 703;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 704;
    public static final int RESULT_CODE_IMAGE_SELECTION = 20002;
}
