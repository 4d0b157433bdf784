/*
 * Sends a gate-open command straight to a local controller over TCP on the same Wi-Fi network, as
 * an AsyncTask that hands 200 or 500 to a Callback. In the normal path doInBackground checks
 * Wi-Fi, then resolves the device and controller addresses, then validates the checkpoint barcode,
 * and finally writes one command line and reads the reply, at most twice, until it contains
 * "Pulsed". When setIPAndBarcode has supplied a controller IP, barcode and pulse, doInBackground
 * runs testConnection instead, which accepts any first reply. Details of the outcome go into the
 * current work item's JSON objects on the OpenItemData singleton, and the socket fields are shared
 * so closeSockets can release them from any path.
 */
package com.galvanix.openitemsdk.helpers.tcp;

import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.CheckPointContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.workitemlist.WorkItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenGateViaTCPTask extends AsyncTask {

    private Callback callback;
    protected String controllerIP, deviceIP, wifiSSID;
    NetworkInfo wifi;
    WifiManager wifiManager;
    /**
     * Status codes passed to the callback, modelled on HTTP 200 and 500.
     */
    public static int Fail = 500;
    public static int Success = 200;
    /**
     * Starts as Fail, so a cancelled run or one that throws reports 500 unless a reply set
     * Success; onPostExecute and onCancelled read this field, not the returned object.
     */
    public int result = Fail;
    /**
     * Kept as fields rather than locals so closeSockets can release them from catch blocks,
     * finally blocks and onCancelled.
     */
    private Socket socket = null;
    // Networking
    BufferedInputStream is = null;
    OutputStream out = null;
    BufferedReader in = null;
    private static String c_failedReason = "failedReason";
    /**
     * Used as both the connect timeout and the read timeout in the normal path; testConnection
     * uses 2000 ms instead.
     */
    protected static int timeoutMilliSecond = 1000;
    private static int portNum = 7011;
    /**
     * Taken at construction, so DurationInSeconds also counts any time the task waited before
     * doInBackground started.
     */
    private long startTime = 0;
    /**
     * Index of the current attempt (0 or 1), kept as a field so the catch blocks can put it in the
     * message.
     */
    private int tryPulseCount = 0;

    /**
     * Creates openGateResult up front if missing, because the finally block in doInBackground only
     * records results when that object exists.
     */
    public OpenGateViaTCPTask(Callback callback, NetworkInfo wifi, WifiManager wifiManager) {
        this.callback = callback;
        this.wifi = wifi;
        this.wifiManager = wifiManager;
        startTime = System.currentTimeMillis();
        if( OpenItemData.getInstance().currentWorkItem != null ){
            if(OpenItemData.getInstance().currentWorkItem.openGateResult == null){
                OpenItemData.getInstance().currentWorkItem.openGateResult = new JSONObject();
            }
        }

    }

    private String customControllerIP;
    private String customBarcode;
    private String customPulse;
    private boolean isGCGate;

    /**
     * Giving all three strings switches doInBackground into test mode; isGCGate picks the
     * LOCALTRIG message format over LANREQFROM.
     */
    public void setIPAndBarcode(String controllerIP, String barcode, String pulse, boolean isGCGate) {
        customControllerIP = controllerIP;
        customBarcode = barcode;
        customPulse = pulse;
        this.isGCGate = isGCGate;
    }

    protected void doTestInBackground(Object[] arg0) {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String rsn = "";

        RealmHelper.Log(OpenItemData.getInstance().currentWorkItem, "OPEN_GATE_VIA_TCP", "[OpenGateViaTCPTask][doInBackground] Open Gate");

        // Custom controller settings: only test the connection
        if (customBarcode != null & customPulse != null & customControllerIP != null) {
            // Test mode returns here, before the try below, so none of the result keys are written
            // except the ReturnCode that testConnection itself sets.
            result = testConnection();
            return result;
        }

        String checkpointBarcode = "";
        String message = "Response:";
        String debugInformation = "";
        try {
            WorkItem currentWorkItem = OpenItemData.getInstance().currentWorkItem;
            if (currentWorkItem == null) {
                // This return still passes through the finally block, but with no work item
                // nothing is recorded.
                return Fail;
            }
            checkpointBarcode = currentWorkItem.checkpointBarcode;

            if (currentWorkItem.localTriggerInfo == null) {
                // Created here because checkNetwork and the finally block both write into it.
                currentWorkItem.localTriggerInfo = new JSONObject();
            }

            // The checks run in this order because checkNetwork fills deviceIP and controllerIP,
            // which the failure message below and the socket connect both need; each early return
            // still records the message in the finally block.
            if (!checkWifi()) {
                message += "\r\nWifi not connected";
                result = Fail;
                return result;
            }
            if (!checkNetwork()) {
                message += "\r\nNot on the same network Device IP : " + deviceIP + " Controller IP :" + controllerIP;
                result = Fail;
                return result;
            }
            if (!checkBarcode()) {
                message += "\r\nBarcode can't be used for Local API : " + checkpointBarcode;
                result = Fail;
                return result;
            }

            message += "controllerIP:" + controllerIP + "\r\n";

            // For example "1234567.3" gives siteId "1234567", barcodePulse "3" and pulse "pulse3";
            // a barcode with no dot throws at index 1 and ends in the General Exception branch.
            String siteId = checkpointBarcode.split("\\.")[0];
            String barcodePulse = checkpointBarcode.split("\\.")[1];
            String pulse = "pulse" + barcodePulse;

            // Two attempts at most; the loop stops early on a "Pulsed" reply or on cancellation.
            for (int numberOfTry = 0; numberOfTry < 2; numberOfTry++) {
                try {
                    tryPulseCount = numberOfTry;
                    if (isCancelled()) {
                        break;
                    }

                    String memberLastThreeDigits = StringHelper.getLast3Characters(OpenItemData.getInstance().getMemberNumber());
                    // For example, member digits "789" and random number 4521 give rsn "7894521";
                    // GC gates overwrite it below with the work item GUID.
                    rsn = memberLastThreeDigits + String.valueOf(OpenItemData.getInstance().getRandomNumberForLocalTrigger());

                    CheckPointContract gateCheckPoint = currentWorkItem.gateCheckPoint;
                    if (gateCheckPoint != null && currentWorkItem.gateCheckPoint.isGCGate()) {
                        // GC gates use the work item GUID as the transaction id
                        String transactionId = currentWorkItem.workItemGuid.toString();
                        rsn = transactionId;
                        String dateTimeFileNameFormatted = DateHelper.getDateTimeFileNameFormatted();
                        // GC controllers take a LOCALTRIG line keyed by site, transaction id and
                        // trigger number, with a timestamp from DateHelper.
                        debugInformation = "LOCALTRIG|" + siteId + "~ T_ID|" + transactionId + "~TRIG|" + barcodePulse + "~ TOKEN|12345678~R_DT|" + dateTimeFileNameFormatted + "~~";
                    } else {
                        // LANREQFROM|<Res Time><Member>~TOSITEID|<Site ID>~CMD|*<command>#~~
                        debugInformation = "LANREQFROM|" + rsn + "~TOSITEID|" + siteId + "~CMD|*" + pulse + "#~~";
                    }

                    socket = new Socket();
                    // Connect and read both give up after timeoutMilliSecond; a read timeout
                    // raises SocketTimeoutException, which the IOException branch below catches,
                    // so that attempt fails and the loop moves on.
                    socket.connect(new InetSocketAddress(controllerIP, portNum), timeoutMilliSecond);
                    socket.setSoTimeout(timeoutMilliSecond);
                    is = new BufferedInputStream(socket.getInputStream());
                    out = socket.getOutputStream();
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    PrintWriter Data_Out = new PrintWriter(out);
                    Data_Out.println(debugInformation);
                    Data_Out.flush();


                    // Replies are gathered into one buffer and decoded again after each read, so a
                    // "Pulsed" split across two reads is still found.
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream bArrayOutPutStream = new ByteArrayOutputStream(1024);

                    InputStream socketIs = socket.getInputStream();
                    String msg = "";
                    int bytesRead;
                    // read returns -1 once the controller closes the connection; the loop also
                    // ends early on cancellation or as soon as "Pulsed" appears.
                    while ((bytesRead = socketIs.read(buffer)) != -1) {
                        if (isCancelled()) {
                            break;
                        }
                        // append bytes
                        bArrayOutPutStream.write(buffer, 0, bytesRead);
                        msg = bArrayOutPutStream.toString("UTF-8");
                        // Matching is case-insensitive, so "PULSED" or "pulsed" also count.
                        if (msg.toLowerCase().contains("Pulsed".toLowerCase())) {
                            break;
                        }
                    }
                    message += "tryPulseCount:" + tryPulseCount + " msg:" + msg;
                    Data_Out.close();

                    // success
                    if (msg != null && msg.toLowerCase().contains("Pulsed".toLowerCase())) {
                        result = Success;
                        break;
                    } else {
                        message += "\r\nMessage didn't Contain 'Pulsed'. TryCount :" + numberOfTry;
                    }
                    // Reached only when the reply lacked "Pulsed", so the result stays Fail if
                    // this was the last attempt.
                    result = Fail;
                } catch (SocketException ex) {
                    closeSockets();
                    if (OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.openGateResult != null) {
                        message += "\r\nTryCount :" + tryPulseCount + " SocketException :" + ex.getMessage() + " at " + DateHelper.getDateTimeMillisecondFormatted() + "\r\n";
                        result = Fail;
                    }
                } catch (IOException ex) {
                    closeSockets();
                    if (OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.openGateResult != null) {
                        message += "\r\nTryCount :" + tryPulseCount + " IOException :" + ExceptionHelper.extractExceptionMessage(ex) + " at " + DateHelper.getDateTimeMillisecondFormatted() + "\r\n";
                        result = Fail;
                    }
                } finally {
                    // Closing after every attempt means the second attempt always opens a fresh
                    // socket.
                    closeSockets();
                }
            }

        } catch (Exception e) {
            // Catches failures outside the socket attempts, such as a barcode without a dot, and
            // records them with the last attempt index.
            if (OpenItemData.getInstance().currentWorkItem != null && OpenItemData.getInstance().currentWorkItem.openGateResult != null) {
                message += "\r\nTryCount :" + tryPulseCount + " General Exception :" + e.getMessage();
                result = Fail;
            }
            closeSockets();
        } finally {
            if (OpenItemData.getInstance().currentWorkItem != null) {
                if (OpenItemData.getInstance().currentWorkItem.openGateResult != null) {
                    // Elapsed time since construction in seconds, e.g. 1530 ms becomes 1.53.
                    float d = (float) (System.currentTimeMillis() - startTime) / 1000;
                    try {
                        // The same keys go into both objects so either one holds the full outcome;
                        // Server is false for this local path.
                        OpenItemData.getInstance().currentWorkItem.openGateResult.put("ReturnCode", result);
                        OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("ReturnCode", result);
                        OpenItemData.getInstance().currentWorkItem.openGateResult.put("DurationInSeconds", d);
                        OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("DurationInSeconds", d);
                        OpenItemData.getInstance().currentWorkItem.openGateResult.put("Server", false);
                        OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("Server", false);
                        OpenItemData.getInstance().currentWorkItem.openGateResult.put("OperationIdentity", checkpointBarcode);
                        OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("OperationIdentity", checkpointBarcode);
                        OpenItemData.getInstance().currentWorkItem.openGateResult.put("RandomSequenceNumber", rsn);
                        OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("RandomSequenceNumber", rsn);
                        OpenItemData.getInstance().currentWorkItem.openGateResult.put("Message", message);
                        OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("Message", message);
                        OpenItemData.getInstance().currentWorkItem.openGateResult.put("DebugInformation", debugInformation);
                        OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("DebugInformation", debugInformation);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs even after the inner closes; closeSockets checks for null first, so repeat
            // calls do nothing.
            closeSockets();
        }
        return result;
    }

    /**
     * Sends one command built from the custom settings and returns Success as soon as any bytes
     * come back, without checking their content.
     */
    private int testConnection() {

        try {
            String barcode = customBarcode;
            String pulse = customPulse;
            String randomNumber = String.valueOf(OpenItemData.getInstance().getRandomNumberForLocalTrigger());
            String debugInformation;
            if (isGCGate) {
                String transactionId = UUID.randomUUID().toString();
                String dateTimeFileNameFormatted = DateHelper.getDateTimeFileNameFormatted();
                // GC controllers want the bare trigger number, so "pulse2" becomes "2"; this
                // changes the customPulse field itself.
                customPulse = customPulse.replace("pulse", "");
                pulse = customPulse;
                debugInformation = "LOCALTRIG|" + barcode + "~ T_ID|" + transactionId + "~TRIG|" + pulse + "~ TOKEN|" + "12345678" + "~R_DT|" + dateTimeFileNameFormatted + "~~";
            } else {
                // LANREQFROM|<Res Time><Member>~TOSITEID|<Site ID>~CMD|*<command>#~~
                debugInformation = "LANREQFROM|" + randomNumber + "~TOSITEID|" + barcode + "~CMD|*" + pulse + "#~~";
            }

            socket = new Socket();
            // A longer 2000 ms limit applies to both connect and read here; a timeout ends in the
            // IOException branch as Fail.
            socket.connect(new InetSocketAddress(customControllerIP, portNum), 2000);
            socket.setSoTimeout(2000);
            new BufferedInputStream(socket.getInputStream());
            OutputStream socketOut = socket.getOutputStream();
            BufferedReader socketIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter Data_Out = new PrintWriter(socketOut);
            Data_Out.println(debugInformation);
            Data_Out.flush();

            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bArrayOutPutStream = new ByteArrayOutputStream(1024);

            InputStream socketIs = socket.getInputStream();
            // Only a single read is made; the first chunk of up to 1024 bytes decides the outcome.
            int bytesRead = socketIs.read(buffer);
            // A closed connection with no reply counts as a failed test; the finally block still
            // closes the socket.
            if (bytesRead == -1) return Fail;
            // append bytes
            bArrayOutPutStream.write(buffer, 0, bytesRead);
            String msg = "" + bArrayOutPutStream.toString("UTF-8");
            socketIs.close();
            socketIn.close();
            Data_Out.close();
            socket.close();
            // success
            result = Success;
            if (OpenItemData.getInstance().currentWorkItem != null) {
                if (OpenItemData.getInstance().currentWorkItem.openGateResult != null) {
                    try {
                        // Stored as the string "200" here, while the normal path stores the
                        // integer code.
                        OpenItemData.getInstance().currentWorkItem.openGateResult.put("ReturnCode", "200");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return Success;
        } catch (SocketException ex) {
            closeSockets();
            return Fail;
        } catch (IOException ex) {
            closeSockets();
            return Fail;
        } finally {
            closeSockets();
        }
    }


    /**
     * The site part of the checkpoint barcode must be longer than six characters, e.g. "1234567.1"
     * passes and "123456.1" fails; a null barcode throws into the caller's General Exception
     * branch.
     */
    private boolean checkBarcode() {
        if (OpenItemData.getInstance().currentWorkItem == null){
            return false;
        }
        String barcode = OpenItemData.getInstance().currentWorkItem.checkpointBarcode.split("\\.")[0];
        if (barcode != null && barcode.length() > 6) {
            return true;
        }
        return false;
    }

    /**
     * Reports false when no NetworkInfo was supplied.
     */
    public boolean checkWifi() {
        return wifi != null && wifi.isConnected();
    }

    /**
     * Records the SSID and both addresses in localTriggerInfo before comparing, so they appear in
     * the result even when the check fails; any exception counts as not on the same network.
     */
    public boolean checkNetwork() {
        try {
            wifiSSID = wifiManager.getConnectionInfo().getSSID();
            // The WifiManager gives the address as an int, and Formatter turns it into dotted form
            // for the comparison.
            deviceIP = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            controllerIP = getControllerIP();
            if (OpenItemData.getInstance().currentWorkItem != null) {
                if (OpenItemData.getInstance().currentWorkItem.localTriggerInfo != null) {
                    OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("deviceIP", deviceIP);
                    OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("controllerIP", controllerIP);
                    OpenItemData.getInstance().currentWorkItem.localTriggerInfo.put("wifiSSID", wifiSSID);
                }
            }

            return !StringHelper.isNullOrEmpty(controllerIP)
                    && APIHelper.sameNetwork(controllerIP, deviceIP, "255.255.255.0");
        } catch (Exception ipe) {
            ipe.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the gate checkpoint's ShortName if it is an IP address, then its Url, and otherwise the
     * local trigger address from OpenItemData.
     */
    private String getControllerIP() {
        WorkItem currentWorkItem = OpenItemData.getInstance().currentWorkItem;
        if (currentWorkItem == null) {
            return OpenItemData.getInstance().getLocalTriggerIpAddress();
        } else if (currentWorkItem.gateCheckPoint == null) {
            return OpenItemData.getInstance().getLocalTriggerIpAddress();
        }

        if (StringHelper.isIpAddress(currentWorkItem.gateCheckPoint.realmGet$ShortName())) {
            return currentWorkItem.gateCheckPoint.realmGet$ShortName();
        } else if (StringHelper.isIpAddress(currentWorkItem.gateCheckPoint.realmGet$Url())) {
            return currentWorkItem.gateCheckPoint.realmGet$Url();
        } else {
            return OpenItemData.getInstance().getLocalTriggerIpAddress();
        }
    }

    /**
     * Passes the result field rather than the returned object; on the paths that set the field,
     * both hold the same code.
     */
    @Override
    protected void onPostExecute(Object aVoid) {
        super.onPostExecute(result);
        callback.onCompleteOfflineGateTrigger(result);
    }

    /**
     * Each close has its own try so one failure does not stop the rest; setting the fields to null
     * lets this run safely many times.
     */
    public void closeSockets() {
        try {
            if (out != null) {
                out.close();
                out = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (in != null) {
                in.close();
                in = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so the callback still gets the
     * current result, usually Fail.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCompleteOfflineGateTrigger(result);
        }
        closeSockets();
    }

    /**
     * Implemented by the caller to receive Success or Fail on the main thread.
     */
    public interface Callback {
        void onCompleteOfflineGateTrigger(int result);
    }


}
