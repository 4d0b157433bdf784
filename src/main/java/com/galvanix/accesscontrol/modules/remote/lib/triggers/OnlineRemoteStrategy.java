package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.InternalServerException;
import com.galvanix.accesscontrol.lib.exceptions.VersionException;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnknownServerException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode.UnknownBarcodeException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.IOnlineRepository;

import io.reactivex.Single;

import java.util.Map;

/**
 * Trigger strategy that communicates with a remote via the internet.
 */
public class OnlineRemoteStrategy implements ITriggerStrategy {

    /**
     * Extras key for the workitem GUID sent with the trigger request.
     */
    public static final String PARAM_KEY_WORKITEM_GUID = "WorkitemGUID";

    /**
     * Extras key for the debug information sent with the trigger request.
     */
    public static final String PARAM_KEY_DEBUG_INFORMATION = "DebugInformation";

    /**
     * Debug TAG
     */
    private String TAG = "OnlineRemoteStrategy";

    private IOnlineRepository mRepository;

    /**
     * Class constructor.
     * @param repository [IOnlineRepository repository]
     */
    public OnlineRemoteStrategy(IOnlineRepository repository){
        mRepository = repository;
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(final Context context, final Remote remote) {
        Log.d(TAG, "Performing trigger");
        remote.log("Duration: " + remote.getDuration());
        Map<String,Object> params = remote.getExtras();

        params.put(PARAM_KEY_DEBUG_INFORMATION, remote.getStackTrace());

        // Workitem GUID is built from the last 17 characters of the contact GUID and of the transaction ID
        String contactGUID = AppData.getInstance().getContactGUID();
        String transactionID = remote.getTransactionID().toString();
        // Each part contributes its last 17 characters, so the GUID is always 34 characters long.
        // A 36-character contact GUID gives its characters 19 to 35. A value shorter than 17
        // characters throws StringIndexOutOfBoundsException synchronously, not as an error Single.
        String workitemGUID = contactGUID.substring(contactGUID.length() - 17, contactGUID.length()) + transactionID.substring(transactionID.length() - 17, transactionID.length());

        params.put(PARAM_KEY_WORKITEM_GUID, workitemGUID);
        return mRepository.trigger(remote.getRemoteID(), params).flatMap(
                response -> Single.create(emitter -> {

            RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote).build();
            if (response.Error != null) {
                //Server returned some error message process it
                int errCode = response.JSONObjectResult.optInt("ReturnCode", -1);
                String errMessage = response.JSONObjectResult.optString("Message", "");
                switch (errCode) {
                    case 703: //App needs to do an upgrade as their App is the wrong version
                        result.setResponseCode(703);
                        result.setException(new VersionException(errMessage));
                        break;
                    case 500:
                        result.setResponseCode(500);
                        // Only this exact text is matched; it is reported as an unknown barcode,
                        // any other message as an InternalServerException.
                        if(errMessage.contains("Barcode not recognised")){
                            errMessage = "Invalid Access Point.";
                            result.setException(new UnknownBarcodeException(remote.getRemoteID()));
                            result.setMessage("Invalid Access Point.");
                        }
                        else {
                            result.setException(new InternalServerException(errMessage)); //send the message received to the handler
                        }
                        break;
                    // Any code other than 703 or 500 gets response code -1, and the server message
                    // is dropped.
                    default://An unexpected error happened
                        result.setResponseCode(-1);
                        result.setException(new UnknownServerException());
                        break;
                }
            }
            else {
                Log.d(TAG, "Successful Trigger");
                result.setResponseCode(200);
                // response.Error is null here, so no exception is set.
                result.setException(response.Error);
            }

            // Server errors are always delivered as a success carrying an exception. The Single
            // fails only when the repository call itself fails.
            emitter.onSuccess(result);
        }));
    }

    @Override
    public String getTag() {
        return "OnlineStrategy";
    }
}
