package com.galvanix.openitemsdk.config;

import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.galvanix.openitemsdk.workitemlist.WorkItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * The SDK's configuration and session state. Values are persisted through AppPreferences, under
 * the same keys whichever object reads them.
 *
 * There is one object: the app's subclass (AppData) registers itself here when it is created, so
 * OpenItemData.getInstance() and AppData.getInstance() name the same object. Without a subclass a
 * plain OpenItemData is made.
 */
public class OpenItemData {

    private static final String TAG = "OpenItemData";

    private static OpenItemData instance;

    public static int launchRequestCode = 0;

    public static final int default_MobileAppScreenPaddingTop = 0;
    public static final int default_MobileAppActivePINsHeartbeatInSeconds = 60;

    public static final int default_MaskPersonIdentifierAfterDigits = 6;
    public static final int default_MobileAppVoiceClearanceMaxDurationSeconds = 120;

    // Preference keys. Where AppData writes a value that this class reads, the key is AppData's.
    public static final String c_BaseUrl = "OpenItemServiceBaseUrl";
    public static final String c_ClientConfigKey = "ClientConfigKey";
    public static final String c_IsRegistered = "isRegistered";
    public static final String c_IsThirdParty = "isThirdParty";
    public static final String c_MemberNumber = "MemberNumber";
    public static final String c_MemberName = "MemberName";
    public static final String c_MemberLocation = "MemberLocation";
    public static final String c_RegistrationHash = "RegistrationHash";
    public static final String c_CustomerAddress = "CustomerAddress";
    public static final String c_CustomerID = "CustomerID";
    public static final String c_CustomerIDDefault = "CustomerIDDefault";
    public static final String c_CustomerIDOnly = "CustomerIDOnly";
    public static final String c_CustomerTypeID = "CustomerTypeID";
    public static final String c_ContactByDeviceTokenResult = "ContactByDeviceTokenResult";
    public static final String c_ExternalID = "ExternalID";
    public static final String c_ExternalClientID = "ExternalClientID";
    public static final String c_PrincipalID = "PrincipalID";
    public static final String c_MemoryHeapLowThreshold = "MemoryHeapLowThreshold";
    public static final String c_MemoryUsedHeapThreshold = "MemoryUsedHeapThreshold";
    public static final String c_PinLength = "AccessControlPinLength";
    public static final String c_IsSupervisor = "IsSupervisor";
    public static final String c_MobileAppNFC = "AppStateMobileAppNFC";
    public static final String c_MobileAppCollectionsDeliveries = "MobileAppCollectionsDeliveries";
    public static final String c_MobileAppPasscodeMandatory = "MobileAppPasscodeMandatory";
    public static final String c_MobileAppPasscode = "MobileAppPasscode";
    public static final String c_MobileAppPullResfresh = "MobileAppPullResfresh";
    public static final String c_MobileAppNetworkActivityIndicator = "MobileAppNetworkActivityIndicator";
    public static final String c_MaskPersonIdentifierAfterDigits = "MaskPersonIdentifierAfterDigits";
    public static final String c_MobileAppVoiceClearanceTab = "MobileAppVoiceClearanceTab";
    public static final String c_MobileAppVoiceClearanceMaxDurationSeconds = "MobileAppVoiceClearanceMaxDurationSeconds";
    public static final String c_MobileAppWorkItemList = "MobileAppWorkList";
    public static final String c_MobileAppScan = "isMobileAppScan";
    public static final String c_SelectedEstate = "SelectedEstate";
    public static final String c_HasBiometricVisitorSchedules = "HasBiometricVisitorSchedules";
    public static final String c_Remotes = "Remotes";
    public static final String c_MobileAppRequireOTPonLogout = "MobileAppRequireOTPonLogout";
    public static final String c_MobileAppDefaultPrinterIpAddress = "MobileAppDefaultPrinterIpAddress";
    public static final String c_MobileAppOfflineExID = "MobileAppOfflineExID";
    public static final String c_PDF417APIKey = "PDF417APIKey";
    public static final String c_LocalTriggerIpAddress = "LocalTriggerIpAddress";
    public static final String c_LocalTriggerBaseUrl = "LocalTriggerBaseUrl";
    public static final String c_SIPDialTemplate = "SIPDialTemplate";
    public static final String c_SIPDomain = "SIPDomain";
    public static final String c_SIPUserName = "SIPUserName";
    public static final String c_SIPPassword = "SIPPassword";
    public static final String c_SIPUserAgent = "SIPAgentHeader";
    public static final String c_SIPProtocol = "SIPProtocol";
    public static final String c_SIPPersistConnection = "SIPPersistRegistration";
    public static final String c_MobileAppScreenPaddingTop = "MobileAppScreenPaddingTop";
    public static final String c_MobileAppActivePINsHeartbeatInSeconds = "MobileAppActivePINsHeartbeatInSeconds";
    public static final String c_HasPrincipalRegistrar = "hasPrinicpalRegister";
    public static final String c_MobileAppAdhoc = "MobileAppAdhoc";
    public static final String c_VerboseLoggingRequired = "MobileAppVerboseLog";
    public static final String c_PushToken = "PushToken";
    public static final String c_HasShownUnsupportedWebViewPrompt = "hasShownUnsupportedWebViewPrompt";
    public static final String c_HasUserRegister = "HasUserRegister";
    public static final String c_HasAccessEvents = "HasAccessEvents";

    // Keys read from the stored contact payload (GetContactByDeviceToken result).
    public static final String c_PayloadClientName = "ClientName";
    public static final String c_PayloadContactGuid = "ContactGuid";
    public static final String c_PayloadWyobiIDLicenseKey = "WyobiIDLicenseKey";

    /**
     * The work item the guard is busy with; held in memory only.
     */
    public WorkItem currentWorkItem;

    private volatile boolean isInBackground = false;
    private String nfcAccessPointEncryptionKey;
    private LocationManager locationManager;
    private JSONObject contactByDeviceTokenResult;
    private String contactByDeviceTokenResultText;

    private final SecureRandom random = new SecureRandom();

    /**
     * Registers the new object as the instance. A plain instance made before the app's subclass
     * hands over its in-memory state.
     */
    public OpenItemData() {
        synchronized (OpenItemData.class) {
            OpenItemData previous = instance;
            if (previous != null && previous != this) {
                currentWorkItem = previous.currentWorkItem;
                isInBackground = previous.isInBackground;
                nfcAccessPointEncryptionKey = previous.nfcAccessPointEncryptionKey;
                locationManager = previous.locationManager;
            }
            instance = this;
        }
    }

    /**
     * The app's subclass object once it exists; otherwise a plain OpenItemData.
     */
    public static synchronized OpenItemData getInstance() {
        if (instance == null) {
            new OpenItemData();
        }
        return instance;
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // ---------------------------------------------------------------- server and client

    /**
     * Stored as the server gives it. Callers join paths both as "{0}Cases/..." and as
     * base + "/Contacts/...".
     */
    public String getBaseUrl() {
        return prefs().getString(c_BaseUrl, "");
    }

    public void setBaseUrl(String baseUrl) {
        prefs().putString(c_BaseUrl, baseUrl);
    }

    /**
     * The OpenItemServiceBaseUrl of the server configuration; the same value as getBaseUrl.
     */
    public void setServiceBaseUrl(String serviceBaseUrl) {
        setBaseUrl(serviceBaseUrl);
    }

    /**
     * The root of the base URL's host, ending in "/" (https://host:port/). "" without a base URL.
     */
    public String getMaintenanceBaseUrl() {
        String baseUrl = getBaseUrl();
        if (isEmpty(baseUrl))
            return "";
        try {
            Uri uri = Uri.parse(baseUrl.trim());
            if (!isEmpty(uri.getScheme()) && !isEmpty(uri.getEncodedAuthority()))
                return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
        } catch (Exception e) {
            Log.w(TAG, "getMaintenanceBaseUrl: " + e);
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public String getClientConfigKey() {
        return prefs().getString(c_ClientConfigKey, "");
    }

    public void setClientConfigKey(String clientConfigKey) {
        prefs().putString(c_ClientConfigKey, clientConfigKey);
    }

    /**
     * The client's name from the stored contact payload, else the estate chosen at registration,
     * else "".
     */
    public String getClientName() {
        String name = getContactPayloadString(c_PayloadClientName);
        if (isEmpty(name))
            name = prefs().getString(c_SelectedEstate, "");
        return name == null ? "" : name;
    }

    // ---------------------------------------------------------------- registration and member

    public boolean getIsRegistered() {
        return prefs().getBoolean(c_IsRegistered, false);
    }

    public void setIsRegistered(boolean isRegistered) {
        prefs().putBoolean(c_IsRegistered, isRegistered);
    }

    /**
     * True when the SDK runs inside another company's app, which shows its own screens and does
     * its own registration. Set by such a host; false for this app.
     */
    public boolean isThirdParty() {
        return prefs().getBoolean(c_IsThirdParty, false);
    }

    public void setIsThirdParty(boolean isThirdParty) {
        prefs().putBoolean(c_IsThirdParty, isThirdParty);
    }

    public String getMemberNumber() {
        return prefs().getString(c_MemberNumber, "");
    }

    public void setMemberNumber(String memberNumber) {
        prefs().putString(c_MemberNumber, memberNumber);
    }

    public String getMemberName() {
        return prefs().getString(c_MemberName, "");
    }

    public void setMemberName(String memberName) {
        prefs().putString(c_MemberName, memberName);
    }

    public String getMemberLocation() {
        return prefs().getString(c_MemberLocation, "");
    }

    public void setMemberLocation(String memberLocation) {
        prefs().putString(c_MemberLocation, memberLocation);
    }

    public String getRegistrationHash() {
        return prefs().getString(c_RegistrationHash, "");
    }

    public void setRegistrationHash(String registrationHash) {
        prefs().putString(c_RegistrationHash, registrationHash);
    }

    public String getCustomerAddress() {
        return prefs().getString(c_CustomerAddress, "");
    }

    public void setCustomerAddress(String customerAddress) {
        prefs().putString(c_CustomerAddress, customerAddress);
    }

    /**
     * The customer the member acts for; the default customer while none is set.
     */
    public String getCustomerID() {
        String customerID = prefs().getString(c_CustomerID, "");
        if (isEmpty(customerID))
            customerID = getCustomerIDDefault();
        return customerID;
    }

    public void setCustomerID(String customerID) {
        prefs().putString(c_CustomerID, customerID);
    }

    public String getCustomerIDDefault() {
        return prefs().getString(c_CustomerIDDefault, "");
    }

    public void setCustomerIDDefault(String customerIDDefault) {
        prefs().putString(c_CustomerIDDefault, customerIDDefault);
    }

    /**
     * Only an explicitly chosen customer; "" when none (the PIN request then leaves CustomerID
     * out).
     */
    public String getCustomerIDOnly() {
        return prefs().getString(c_CustomerIDOnly, "");
    }

    public void setCustomerIDOnly(String customerIDOnly) {
        prefs().putString(c_CustomerIDOnly, customerIDOnly);
    }

    public int getCustomerTypeID() {
        return prefs().getInt(c_CustomerTypeID, 0);
    }

    public void setCustomerTypeID(int customerTypeID) {
        prefs().putInt(c_CustomerTypeID, customerTypeID);
    }

    public String getExternalID() {
        return prefs().getString(c_ExternalID, "");
    }

    public void setExternalID(String externalID) {
        prefs().putString(c_ExternalID, externalID);
    }

    public String getExternalClientID() {
        return prefs().getString(c_ExternalClientID, "");
    }

    public void setExternalClientID(String externalClientID) {
        prefs().putString(c_ExternalClientID, externalClientID);
    }

    public String getPrincipalID() {
        return prefs().getString(c_PrincipalID, "");
    }

    public void setPrincipalID(String principalID) {
        prefs().putString(c_PrincipalID, principalID);
    }

    public boolean getIsSupervisor() {
        return prefs().getBoolean(c_IsSupervisor, false);
    }

    public void setIsSupervisor(boolean isSupervisor) {
        prefs().putBoolean(c_IsSupervisor, isSupervisor);
    }

    public String getPushToken() {
        return prefs().getString(c_PushToken, "");
    }

    public void setPushToken(String pushToken) {
        prefs().putString(c_PushToken, pushToken);
    }

    // ---------------------------------------------------------------- stored contact payload

    /**
     * The whole GetContactByDeviceToken result last parsed, or null when none is stored. Parsed
     * again only when the stored text changes.
     */
    public synchronized JSONObject getContactByDeviceTokenResult() {
        String stored = prefs().getString(c_ContactByDeviceTokenResult, null);
        if (isEmpty(stored)) {
            contactByDeviceTokenResult = null;
            contactByDeviceTokenResultText = null;
        } else if (!stored.equals(contactByDeviceTokenResultText)) {
            try {
                contactByDeviceTokenResult = new JSONObject(stored);
            } catch (JSONException e) {
                Log.w(TAG, "Stored contact payload is not JSON: " + e.getMessage());
                contactByDeviceTokenResult = null;
            }
            contactByDeviceTokenResultText = stored;
        }
        return contactByDeviceTokenResult;
    }

    public synchronized void setContactByDeviceTokenResult(JSONObject result) {
        String text = result == null ? null : result.toString();
        prefs().putString(c_ContactByDeviceTokenResult, text);
        contactByDeviceTokenResult = result;
        contactByDeviceTokenResultText = text;
    }

    /**
     * A text value of the stored payload; null when absent, JSON null or "null".
     */
    private String getContactPayloadString(String key) {
        JSONObject payload = getContactByDeviceTokenResult();
        if (payload == null || !payload.has(key) || payload.isNull(key))
            return null;
        String value = payload.optString(key, null);
        return "null".equals(value) ? null : value;
    }

    /**
     * The contact's GUID from the stored payload; "" when unknown.
     */
    public String getContactGUID() {
        String guid = getContactPayloadString(c_PayloadContactGuid);
        return guid == null ? "" : guid;
    }

    /**
     * The Wyobi ID licence key from the stored payload; "" when the client has none.
     */
    public String getWyobiIDLicenseKey() {
        String key = getContactPayloadString(c_PayloadWyobiIDLicenseKey);
        return key == null ? "" : key;
    }

    // ---------------------------------------------------------------- device kind and features

    /**
     * A guard device is one the server gives the guard work item list (MobileAppWorkList). Such a
     * device gets the work item tab, has no rating prompt, banner or update prompt, and routes
     * tel: links to voice clearance.
     */
    public boolean isGuard() {
        return getMobileAppWorkItemList();
    }

    public boolean getMobileAppWorkItemList() {
        return prefs().getBoolean(c_MobileAppWorkItemList, false);
    }

    public void setMobileAppWorkItemList(boolean workItemList) {
        prefs().putBoolean(c_MobileAppWorkItemList, workItemList);
    }

    public boolean getMobileAppVoiceClearanceTab() {
        return prefs().getBoolean(c_MobileAppVoiceClearanceTab, false);
    }

    public void setMobileAppVoiceClearanceTab(boolean voiceClearanceTab) {
        prefs().putBoolean(c_MobileAppVoiceClearanceTab, voiceClearanceTab);
    }

    public int getMobileAppVoiceClearanceMaxDurationSeconds() {
        return prefs().getInt(c_MobileAppVoiceClearanceMaxDurationSeconds, default_MobileAppVoiceClearanceMaxDurationSeconds);
    }

    public void setMobileAppVoiceClearanceMaxDurationSeconds(int seconds) {
        prefs().putInt(c_MobileAppVoiceClearanceMaxDurationSeconds, seconds);
    }

    /**
     * The scan, work item list or voice clearance feature: the device validates visitors at a gate.
     */
    private boolean hasGateWork() {
        return getMobileAppWorkItemList() || prefs().getBoolean(c_MobileAppScan, false) || getMobileAppVoiceClearanceTab();
    }

    /**
     * Each has...() tells whether the device keeps that server register in Realm, refreshed by the
     * active-PINs heartbeat. They follow the stored feature settings; false when nothing is stored.
     * Active PINs are kept on every gate device.
     */
    public boolean hasActivePINS() {
        return hasGateWork();
    }

    /**
     * Biometric visitor schedules (server flag HasBiometricVisitorSchedules) on a gate device.
     */
    public boolean hasVisitorSchedules() {
        return hasGateWork() && prefs().getBoolean(c_HasBiometricVisitorSchedules, false);
    }

    /**
     * The principals' contacts, on a gate device of a client with a principal register.
     */
    public boolean hasContacts() {
        return hasGateWork() && getHasPrincipalRegistrar();
    }

    /**
     * The visitors register, on a guard device.
     */
    public boolean hasVisitorRegister() {
        return isGuard();
    }

    /**
     * The user (staff) register: the server's HasUserRegister (AppData.parse); false unless set.
     */
    public boolean hasUserRegister() {
        return prefs().getBoolean(c_HasUserRegister, false);
    }

    public void setHasUserRegister(boolean hasUserRegister) {
        prefs().putBoolean(c_HasUserRegister, hasUserRegister);
    }

    /**
     * Access events. No server setting in this app turns them on; false unless set.
     */
    public boolean hasAccessEvents() {
        return prefs().getBoolean(c_HasAccessEvents, false);
    }

    public void setHasAccessEvents(boolean hasAccessEvents) {
        prefs().putBoolean(c_HasAccessEvents, hasAccessEvents);
    }

    /**
     * Lookup items for work item forms, on a gate device.
     */
    public boolean hasLookupItems() {
        return hasGateWork();
    }

    public boolean getHasPrincipalRegistrar() {
        return prefs().getBoolean(c_HasPrincipalRegistrar, false);
    }

    public void setHasPrincipalRegistrar(boolean hasPrincipalRegistrar) {
        prefs().putBoolean(c_HasPrincipalRegistrar, hasPrincipalRegistrar);
    }

    /**
     * Written by AppData.setMobileAppNFC under the same key.
     */
    public boolean getMobileAppNFC() {
        return prefs().getBoolean(c_MobileAppNFC, false);
    }

    public boolean getMobileAppCollectionsDeliveries() {
        return prefs().getBoolean(c_MobileAppCollectionsDeliveries, false);
    }

    public void setMobileAppCollectionsDeliveries(boolean collectionsDeliveries) {
        prefs().putBoolean(c_MobileAppCollectionsDeliveries, collectionsDeliveries);
    }

    public boolean getMobileAppPasscodeMandatory() {
        return prefs().getBoolean(c_MobileAppPasscodeMandatory, false);
    }

    public void setMobileAppPasscodeMandatory(boolean passcodeMandatory) {
        prefs().putBoolean(c_MobileAppPasscodeMandatory, passcodeMandatory);
    }

    public boolean getMobileAppPullResfresh() {
        return prefs().getBoolean(c_MobileAppPullResfresh, true);
    }

    public void setMobileAppPullResfresh(boolean pullRefresh) {
        prefs().putBoolean(c_MobileAppPullResfresh, pullRefresh);
    }

    public boolean getMobileAppNetworkActivityIndicator() {
        return prefs().getBoolean(c_MobileAppNetworkActivityIndicator, true);
    }

    public void setMobileAppNetworkActivityIndicator(boolean networkActivityIndicator) {
        prefs().putBoolean(c_MobileAppNetworkActivityIndicator, networkActivityIndicator);
    }

    public boolean getMobileAppRequireOTPonLogout() {
        return prefs().getBoolean(c_MobileAppRequireOTPonLogout, false);
    }

    public void setMobileAppRequireOTPonLogout(boolean requireOTPonLogout) {
        prefs().putBoolean(c_MobileAppRequireOTPonLogout, requireOTPonLogout);
    }

    public boolean getMobileAppOfflineExID() {
        return prefs().getBoolean(c_MobileAppOfflineExID, true);
    }

    public void setMobileAppOfflineExID(boolean offlineExID) {
        prefs().putBoolean(c_MobileAppOfflineExID, offlineExID);
    }

    public boolean getMobileAppAdhoc() {
        return prefs().getBoolean(c_MobileAppAdhoc, false);
    }

    public void setMobileAppAdhoc(boolean adhoc) {
        prefs().putBoolean(c_MobileAppAdhoc, adhoc);
    }

    public int getMaskPersonIdentifierAfterDigits() {
        return prefs().getInt(c_MaskPersonIdentifierAfterDigits, default_MaskPersonIdentifierAfterDigits);
    }

    public void setMaskPersonIdentifierAfterDigits(int digits) {
        prefs().putInt(c_MaskPersonIdentifierAfterDigits, digits);
    }

    /**
     * 0 when the server never sent a PIN length.
     */
    public int getPinLength() {
        return prefs().getInt(c_PinLength, 0);
    }

    public void setPinLength(int pinLength) {
        prefs().putInt(c_PinLength, pinLength);
    }

    public int getMemoryHeapLowThreshold() {
        return prefs().getInt(c_MemoryHeapLowThreshold, -1);
    }

    public void setMemoryHeapLowThreshold(int threshold) {
        prefs().putInt(c_MemoryHeapLowThreshold, threshold);
    }

    public int getMemoryUsedHeapThreshold() {
        return prefs().getInt(c_MemoryUsedHeapThreshold, -1);
    }

    public void setMemoryUsedHeapThreshold(int threshold) {
        prefs().putInt(c_MemoryUsedHeapThreshold, threshold);
    }

    public String getRemotes() {
        return prefs().getString(c_Remotes, "");
    }

    public void setRemotes(String remotes) {
        prefs().putString(c_Remotes, remotes);
    }

    public String getMobileAppDefaultPrinterIpAddress() {
        return prefs().getString(c_MobileAppDefaultPrinterIpAddress, "");
    }

    public void setMobileAppDefaultPrinterIpAddress(String ipAddress) {
        prefs().putString(c_MobileAppDefaultPrinterIpAddress, ipAddress);
    }

    public int getMobileAppScreenPaddingTop() {
        return prefs().getInt(c_MobileAppScreenPaddingTop, default_MobileAppScreenPaddingTop);
    }

    public void setMobileAppScreenPaddingTop(int paddingTop) {
        prefs().putInt(c_MobileAppScreenPaddingTop, paddingTop);
    }

    public int getMobileAppActivePINsHeartbeatInSeconds() {
        return prefs().getInt(c_MobileAppActivePINsHeartbeatInSeconds, default_MobileAppActivePINsHeartbeatInSeconds);
    }

    public void setMobileAppActivePINsHeartbeatInSeconds(int seconds) {
        prefs().putInt(c_MobileAppActivePINsHeartbeatInSeconds, seconds);
    }

    // ---------------------------------------------------------------- logging

    /**
     * The server's MobileAppVerboseLog flag.
     */
    public boolean getIsLoggingEnabled() {
        return prefs().getBoolean(c_VerboseLoggingRequired, false);
    }

    public void setVerboseLoggingRequired(boolean verboseLogging) {
        prefs().putBoolean(c_VerboseLoggingRequired, verboseLogging);
    }

    // ---------------------------------------------------------------- scanner, local trigger, SIP

    public String getPDF417APIKey() {
        return prefs().getString(c_PDF417APIKey, "");
    }

    public void setPDF417APIKey(String apiKey) {
        prefs().putString(c_PDF417APIKey, apiKey);
    }

    public String getLocalTriggerIpAddress() {
        return prefs().getString(c_LocalTriggerIpAddress, "");
    }

    public void setLocalTriggerIpAddress(String ipAddress) {
        prefs().putString(c_LocalTriggerIpAddress, ipAddress);
    }

    public String getLocalTriggerBaseUrl() {
        return prefs().getString(c_LocalTriggerBaseUrl, "");
    }

    public void setLocalTriggerBaseUrl(String baseUrl) {
        prefs().putString(c_LocalTriggerBaseUrl, baseUrl);
    }

    /**
     * A fresh six-digit number for each local trigger request.
     */
    public int getRandomNumberForLocalTrigger() {
        return 100000 + random.nextInt(900000);
    }

    public String getSIPDialTemplate() {
        return prefs().getString(c_SIPDialTemplate, "");
    }

    public void setSIPDialTemplate(String template) {
        prefs().putString(c_SIPDialTemplate, template);
    }

    public String getSIPDomain() {
        return prefs().getString(c_SIPDomain, "");
    }

    public void setSIPDomain(String domain) {
        prefs().putString(c_SIPDomain, domain);
    }

    public String getSIPUserName() {
        return prefs().getString(c_SIPUserName, "");
    }

    public void setSIPUserName(String userName) {
        prefs().putString(c_SIPUserName, userName);
    }

    public String getSIPPassword() {
        return prefs().getString(c_SIPPassword, "");
    }

    public void setSIPPassword(String password) {
        prefs().putString(c_SIPPassword, password);
    }

    public String getSIPUserAgent() {
        return prefs().getString(c_SIPUserAgent, "");
    }

    public void setSIPUserAgent(String userAgent) {
        prefs().putString(c_SIPUserAgent, userAgent);
    }

    public String getSIPProtocol() {
        return prefs().getString(c_SIPProtocol, "");
    }

    public void setSIPProtocol(String protocol) {
        prefs().putString(c_SIPProtocol, protocol);
    }

    public boolean getSIPPersistConnection() {
        return prefs().getBoolean(c_SIPPersistConnection, false);
    }

    public void setSIPPersistConnection(boolean persist) {
        prefs().putBoolean(c_SIPPersistConnection, persist);
    }

    /**
     * SIP calls need a domain and a user name; "null" texts from the server count as missing.
     */
    public boolean isSIPEnabled() {
        String domain = getSIPDomain();
        String userName = getSIPUserName();
        return !isEmpty(domain) && !"null".equals(domain) && !isEmpty(userName) && !"null".equals(userName);
    }

    // ---------------------------------------------------------------- NFC and passcode

    /**
     * Held in memory only.
     */
    public String getNFCAccessPointEncryptionKey() {
        return nfcAccessPointEncryptionKey;
    }

    public void setNFCAccessPointEncryptionKey(String key) {
        nfcAccessPointEncryptionKey = key;
    }

    public String getMobileAppPasscode() {
        return prefs().getString(c_MobileAppPasscode, "");
    }

    /**
     * The value the user authenticated with, or "NoAuth" on a device without a secure lock.
     */
    public void setMobileAppPasscode(String passcode) {
        prefs().putString(c_MobileAppPasscode, passcode);
    }

    public void clearMobileAppPasscode() {
        prefs().putString(c_MobileAppPasscode, null);
    }

    // ---------------------------------------------------------------- app state

    public boolean isInBackground() {
        return isInBackground;
    }

    public void setIsInBackground(boolean inBackground) {
        isInBackground = inBackground;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public void setLocationManager(LocationManager manager) {
        locationManager = manager;
    }

    public boolean hasShownUnsupportedWebViewPrompt() {
        return prefs().getBoolean(c_HasShownUnsupportedWebViewPrompt, false);
    }

    /**
     * Records that the unsupported-WebView prompt was shown, so it is not shown again.
     */
    public void markUnsupportedWebViewPromptShown() {
        prefs().putBoolean(c_HasShownUnsupportedWebViewPrompt, true);
    }
}
