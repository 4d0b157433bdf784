/*
 * Answers device and environment questions for the SDK from android.os.Build, the package manager,
 * the Bluetooth adapter and Google Play services availability, returning strings, flags and
 * integer ABI codes. Most model checks go through getDeviceModel, so they match substrings of the
 * capitalized Build.MODEL, and every serial check goes through getDeviceSerial, which yields an
 * empty string when the platform refuses access. The SSL pinning decision chains three layers: a
 * host filter, a model rule, then isAlpsB6000 and isHuaweiOSDevice, the last of which needs
 * OpenItemSDK's context to be set. All methods are static and the class holds no state beyond its
 * constants.
 */
package com.galvanix.openitemsdk.helpers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.rscja.deviceapi.DeviceConfiguration;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class BuildHelper
{
    private static final String TAG = BuildHelper.class.getSimpleName();

    /**
     * Codes returned by getArchitecture; ABI_UNKNOWN (0) covers any ABI string its switch does not
     * list.
     */
    public static final int ABI_UNKNOWN = 0;
    public static final int ABI_ARMEABI = 1;
    public static final int ABI_ARMEABI_V7A = 2;
    public static final int ABI_ARMEABI_V7A_HARD = 3;
    public static final int ABI_ARM64_V8A = 4;
    public static final int ABI_X86 = 5;
    public static final int ABI_X86_64 = 6;
    public static final int ABI_MIPS = 7;
    public static final int ABI_MIPS64 = 8;

    /**
     * Takes the Bluetooth adapter name and turns each backslash, slash, angle bracket, plus sign
     * and space into an underscore, e.g. "My Phone+2" becomes "My_Phone_2"; returns "" when no
     * name is available.
     */
    public static String getSanitizedCustomDeviceName()
    {

        String customDeviceName = getCustomDeviceName();

        if (StringHelper.isNullOrEmpty(customDeviceName))
        {
            return "";
        }

        return customDeviceName
                .replace("\\", "_")
                .replace("/", "_")
                .replace("<", "_")
                .replace(">", "_")
                .replace("+", "_")
                .replace(" ", "_");
    }


    /**
     * Below API 29 this is the hardware serial; from 29 on it is the "DeviceToken" field of the
     * contact lookup result cached in OpenItemData, so it stays "" until that result exists and
     * holds the key. Any exception also leaves "".
     */
    public static String getDeviceIdentifer()
    {
        String deviceID = "";
        try
        {
            if (getSDKVersion() < 29)
            {
                deviceID = getDeviceSerial();
            }
            else
            {
                if (OpenItemData.getInstance() != null && OpenItemData.getInstance().getContactByDeviceTokenResult() != null)
                {
                    if (OpenItemData.getInstance().getContactByDeviceTokenResult().has("DeviceToken"))
                    {
                        deviceID = OpenItemData.getInstance().getContactByDeviceTokenResult().getString("DeviceToken");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // ignore
        }

        return deviceID;
    }

    /**
     * Yields the WebView package's versionName, or "" when context is null or the package is not
     * installed, the latter being logged.
     */
    public static String getWebViewVersion(Context context)
    {
        String versionName = "";

        try
        {
            if (context != null)
            {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                        "com.google.android.webview", 0);
                versionName = pinfo.versionName;
            }
        }
        catch (PackageManager.NameNotFoundException ne)
        {
            Log.e(TAG, "" + ne.getMessage());
        }
        return versionName;
    }


    public static boolean isWebViewVersionSupported(Context context)
    {
        boolean returnValue = true;
        // A version is unsupported only on an exact, case-insensitive match with one of these
        // entries; any other version counts as supported.
        String[] unsupportedWebViewVersions = {"89.0.4389.90","89.0.4389.100","89.0.4389.101","89.0.4389.102","89.0.4389.103","89.0.4389.104"};

        try
        {
            // throws when the WebView package is not installed
            context.getPackageManager().getPackageInfo(
                    "com.google.android.webview", 0);
            String webViewVersion = getWebViewVersion(context);
            Log.d(TAG,"Webview Version: " + webViewVersion);
            for (String wv_version : unsupportedWebViewVersions) {
                if(wv_version.equalsIgnoreCase(webViewVersion)){
                    returnValue=false;
                }
            }
        }
        catch (PackageManager.NameNotFoundException ne)
        {
            Log.e(TAG, "" + ne.getMessage());
            // A missing WebView package always reports unsupported, unlike getWebViewVersion,
            // which would just return "".
            return false;
        }
        return returnValue;
    }



    /**
     * Reading the adapter name can throw, for example when a permission is missing; the exception
     * is recorded through Crashlytics and "" is returned. A null name is mapped to "" as well.
     */
    private static String getCustomDeviceName()
    {
        String deviceName = "";
        try
        {
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            if (myDevice != null)
            {
                deviceName = myDevice.getName();
            }
        }
        catch (Exception ex)
        {
             Crashlytics.getInstance().recordException(TAG,"[getCustomDeviceName] DeviceName Unavailable Exception: " + ex.getMessage(), ex);
        }

        return deviceName != null ? deviceName : "";
    }


    public static boolean isWyobiIDSupported()
    {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static int getSDKVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isBlackBerryOS()
    {
        // True only when the "os.name" system property equals "qnx", ignoring case.
        String osName = System.getProperty("os.name");

        if ("qnx".equalsIgnoreCase(osName))
        {
            return true;
        }
        return false;
    }

    public static boolean isDebugDeviceSerial()
    {
        // Compares the serial, ignoring case, against two fixed values; an unreadable serial ("")
        // never matches.
        if ("ECH600106".equalsIgnoreCase(getDeviceSerial()) ||
            "DCGA00325".equalsIgnoreCase(getDeviceSerial()))
        {
            return true;
        }
        return false;
    }

    public static String getDeviceSerial()
    {
        String deviceSerial = "";
        try
        {
            // Build.getSerial on API 26 and above throws SecurityException without the needed
            // permission; the empty catch keeps "" as the result. Older releases read the
            // Build.SERIAL field directly.
            deviceSerial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
        }
        catch (SecurityException se)
        {
        }
        return deviceSerial;
    }

    /**
     * True only when the availability check returns ConnectionResult.SUCCESS; a null context gives
     * false, and any exception goes to ExceptionHelper with false returned.
     */
    public static boolean isGooglePlayServicesSupported(Context context)
    {
        boolean value = false;
        try
        {
            if (context != null)
            {
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                if(api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
                {
                    value = true;
                    Log.d("BuildHelper", "GooglePlayServiceSupported");
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionHelper.handleException(context, ex);
        }
        return value;
    }

    public static boolean isHuaweiOSDevice()
    {
        boolean value = false;
        Log.d("HuaweiOS", "Context: " + OpenItemSDK.getContext());
        // Needs OpenItemSDK.getContext() to be non-null; the result is true only when Play
        // services are unavailable and the named store package is installed. The package lookup
        // runs twice, once for the log line and once for the result.
        if (OpenItemSDK.getContext() != null && !BuildHelper.isGooglePlayServicesSupported(OpenItemSDK.getContext()))
        {
            Log.d("HuaweiOS", "Is Package Installed" + BuildHelper.isPackageInstalled("com.huawei.appmarket", OpenItemSDK.getContext().getPackageManager()));
            value = BuildHelper.isPackageInstalled("com.huawei.appmarket", OpenItemSDK.getContext().getPackageManager());
        }
        return value;
    }

    /**
     * A null URL or host falls back to the device-level rule, as do hosts whose lowercased name
     * ends in "galvanix.com", e.g. "api.galvanix.com"; every other host returns false with no
     * device check.
     */
    public static boolean isSSLPinningRequired(URL url)
    {
        if (url == null || url.getHost() == null)
        {
            return isSSLPinningRequired();
        }

        if (url.getHost().toLowerCase().endsWith("galvanix.com"))
        {
            return isSSLPinningRequired();
        }
        else
        {
            return false;
        }
    }

    public static boolean isSSLPinningRequired()
    {
        // Models containing "C4000" require pinning regardless of the later checks; otherwise
        // pinning is required unless isAlpsB6000 or isHuaweiOSDevice returns true.
        if (getDeviceModel().contains("C4000"))
        {
            return true;
        }
        return (!isAlpsB6000() && !isHuaweiOSDevice());
    }

    /**
     * Probes for installation by asking for package info; NameNotFoundException means the package
     * is absent.
     */
    private static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. If the model already starts with the manufacturer it
        // is returned alone; otherwise they are joined, e.g. manufacturer "acme" and model "X1"
        // give capitalize("acme") + "_X1".
        if (model.startsWith(manufacturer))
        {
            return StringHelper.capitalize(model);
        }
        else
        {
            return StringHelper.capitalize(manufacturer) + "_" + model;
        }
    }

    public static String getDeviceManufacturer()
    {
        return StringHelper.capitalize(Build.MANUFACTURER);
    }

    public static boolean isHoneywellNextGen()
    {
        return getDeviceModel().contains("CT60");
    }

    public static boolean isHoneywell()
    {
        // Substring matches, so any model string containing one of these codes counts, not only
        // exact names.
        return getDeviceModel().contains("CT50") || getDeviceModel().contains("CT60") ||
                getDeviceModel().contains("EDA50") || getDeviceModel().contains("EDA51");
    }

    public static boolean isAlpsB6000()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = getDeviceModel();
        return "Alps".equalsIgnoreCase(manufacturer) && "B6000".equalsIgnoreCase(model);
    }

    public static boolean isChainwayC66()
    {
        return getDeviceModel().contains("C66");
    }

    public static boolean isChainway()
    {
        // Besides substring codes, a model equal to "handheld" ignoring case also counts.
        return getDeviceModel().contains("C4000") || getDeviceModel().contains("C6000") || getDeviceModel().contains("C66") ||
                getDeviceModel().contains("c70") || getDeviceModel().contains("C70") || getDeviceModel().contains("C71") ||
                getDeviceModel().contains("C72") || getDeviceModel().contains("C75") || "handheld".equalsIgnoreCase(getDeviceModel()) ;
    }

    public static boolean isTemperatureSupported()
    {
        // True only on models isChainway accepts whose DeviceConfiguration model is "C70_6763" or
        // whose serial equals one fixed value; exceptions from the device API fall through to
        // false.
        try
        {
            if(isChainway()){
                if("C70_6763".equalsIgnoreCase(DeviceConfiguration.getModel())||
                        "HC700E200800063".equalsIgnoreCase(getDeviceSerial())){
                    return true;
                }
            }
        }catch (Exception e) {

        }
        return false;
    }

    public static boolean isHardwarePrinter()
    {
        String model = BuildHelper.getDeviceModel();
        String serial = BuildHelper.getDeviceSerial();
        // The serial is null-guarded and uppercased so the "HC75" prefix test ignores case; either
        // that prefix or a model containing "C75" qualifies.
        serial = serial == null ? "" : serial;
        serial = serial.toUpperCase();

        return model.contains("C75") || serial.startsWith("HC75");
    }

    public static boolean isZebra() {
        return getDeviceModel().contains("TC55") || getDeviceModel().contains("TC25");
    }

    public static String getDeviceModel()
    {
        return StringHelper.capitalize(Build.MODEL);
    }

    public static String getDeviceExtendedModel()
    {
        return StringHelper.capitalize(Build.BOARD);
    }

    public static String getDeviceOSDetails()
    {
        // Joins codename, release and SDK level with commas, e.g. "REL,11,30". SDK_INT is passed
        // as a string so MessageFormat does not apply locale number formatting to it.
        return MessageFormat.format("{0},{1},{2}",
                Build.VERSION.CODENAME,
                Build.VERSION.RELEASE,
                String.valueOf(Build.VERSION.SDK_INT));
    }

    public static String getRadioVersion()
    {
        return Build.getRadioVersion();
    }

    public static String getABI()
    {
        String abi = "";

        // On API 21 and above the first SUPPORTED_ABIS entry is the device's preferred ABI; older
        // releases expose only CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // doesn't return null on 21+
            abi = Build.SUPPORTED_ABIS[0];
        }
        else
        {
            abi = Build.CPU_ABI;
        }

        return abi;
    }

    public static String[] getABIs()
    {
        String[] abis;
        // Keeps the platform's preference order; below API 21 the result is a one-element array
        // holding CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // doesn't return null on 21+
            abis = Build.SUPPORTED_ABIS;
        }
        else
        {
            abis = new String[] { Build.CPU_ABI };
        }

        return abis;
    }

    public static int getArchitecture()
    {
        return getArchitecture(getABI());
    }

    public static int getArchitecture(String deviceABI)
    {
        // The input is lowercased first, so "ARM64-V8A" maps to ABI_ARM64_V8A (4); unlisted
        // strings fall through to ABI_UNKNOWN.
        switch (deviceABI.toLowerCase())
        {
            case "armeabi-v7a":
                return ABI_ARMEABI_V7A;
            case "armeabi-v7a-hard":
                return ABI_ARMEABI_V7A_HARD;
            case "armeabi":
                return ABI_ARMEABI;
            case "arm64-v8a":
                return ABI_ARM64_V8A;
            case "x86":
                return ABI_X86;
            case "x86_64":
                return ABI_X86_64;
            case "mips":
                return ABI_MIPS;
            case "mips64":
                return ABI_MIPS64;
        }

        return ABI_UNKNOWN;
    }

    public static List<Integer> getSupportedArchitectures()
    {
        String[] deviceABIs = getABIs();
        List<Integer> architectures = new ArrayList<>();

        // One code per ABI in the same order as getABIs, with unknown ABIs as 0 and duplicates
        // kept.
        for (String ABI : deviceABIs)
        {
            architectures.add(getArchitecture(ABI));
        }

        return architectures;
    }

    public static boolean canDisplayFullScreen()
    {
        // Full screen is allowed on every device except models isZebra matches.
        return !isZebra();
    }

    // Maps MediaRecorder.AudioSource values to their constant names
    public static String friendlyAudioSource(int audioSourceId)
    {
        String audioSourceText;

        // Ids not listed fall to the default text, e.g. 42 gives "unknown source 42".
        switch(audioSourceId){
            case -1: audioSourceText = "AUDIO_SOURCE_INVALID"; break;
            case 0:  audioSourceText = "DEFAULT"; break;
            case 1:  audioSourceText = "MIC"; break;
            case 2:  audioSourceText = "VOICE_UPLINK"; break;
            case 3:  audioSourceText = "VOICE_DOWNLINK"; break;
            case 4:  audioSourceText = "VOICE_CALL"; break;
            case 5:  audioSourceText = "CAMCORDER"; break;
            case 6:  audioSourceText = "VOICE_RECOGNITION"; break;
            case 7:  audioSourceText = "VOICE_COMMUNICATION"; break;
            case 8:  audioSourceText = "REMOTE_SUBMIX"; break;
            case 9:  audioSourceText = "UNPROCESSED"; break;
            case 1998:  audioSourceText = "RADIO_TUNER"; break;
            case 1999:  audioSourceText = "HOTWORD"; break;
            default: audioSourceText = "unknown source " + audioSourceId;
        }

        return audioSourceText;
    }
}
