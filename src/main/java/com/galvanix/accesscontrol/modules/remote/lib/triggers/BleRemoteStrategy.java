/*
 * Triggers a remote over BLE by looking up the access contract for the remote's barcode, building
 * a BleRequest from it and passing that request to the repository's Trigger. The contract is
 * copied out of Realm before the instance is closed, so its fields can still be read afterwards. A
 * missing remote ID, a missing contract or an empty short name each ends in its own error. Any
 * exception while building the request becomes BLEException(18). When a response arrives, its
 * request and signal strength are stored as extras on the remote, and a response error becomes the
 * Single's error.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.accesscontrol.modules.remote.lib.BleRequest;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnspecifiedRemoteIDException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.galvanix.openitemsdk.modules.ble.BLEException;

import io.reactivex.Single;
import io.realm.Realm;

/**
 * Trigger strategy that communicates with a remote via Bluetooth Low Energy (BLE).
 */
public class BleRemoteStrategy implements ITriggerStrategy {

    /**
     * Extras key for the signal strength of the BLE device.
     */
    public static final String PARAM_KEY_BT_SIGNAL = "BTSignal";

    /**
     * Extras key for the BLE request.
     */
    public static final String PARAM_KEY_BT_PROXIMITY = "ProximityBT";

    private static final String TAG = "BleRemoteStrategy";
    private IBleRepository mRepository;

    /**
     * Class constructor.
     * @param repository [IBleRepository repository]
     */
    public BleRemoteStrategy(IBleRepository repository){
        mRepository = repository;
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(final Context context, final Remote remote) {
        Log.d(TAG, "Performing Trigger");

        if(!StringHelper.isNullOrEmpty(remote.getRemoteID())) {

            Realm realm = Realm.getDefaultInstance();
            AccessContracts accessPoint = realm.where(AccessContracts.class).equalTo("Barcode", remote.getRemoteID()).findFirst();
            // Reading a managed Realm object after its Realm is closed throws, so the unmanaged
            // copy is what lets the fields be used once the instance is closed below.
            if (accessPoint != null)
                accessPoint = realm.copyFromRealm(accessPoint);
            realm.close();

            Log.d(TAG, "Barcode: " + remote.getRemoteID() + " Shortname: " + (accessPoint != null ? accessPoint.getShortName() : null) + " Remote Name: " + (accessPoint != null ? accessPoint.getCheckpointName() : null));
            if (accessPoint != null && !StringHelper.isNullOrEmpty(accessPoint.getShortName())) {
                BluetoothManager.init(context);
                BluetoothManager manager = BluetoothManager.getInstance();

                // The try covers only the synchronous building of the request and the returned
                // Single; errors emitted later by the repository pass through unchanged instead of
                // becoming BLEException(18).
                try {
                    BleRequest request = new BleRequest.Builder(remote.getTransactionID().toString(), manager, accessPoint.getShortName(), accessPoint.getRelay(), AppData.getInstance().getContactGUID(), accessPoint.getSerialNo())
                            .build(accessPoint.getBarcodeHash());

                    //Log the request
                    remote.log(request.toString());

                    return mRepository.Trigger(context, request).flatMap(response -> {
                        //Log the response
                        remote.log(response.toString());

                        return Single.create(emitter -> {
                            Log.d(TAG, "Ble Trigger Communication Successful");
                            // The extras are set before the error check, so a response that
                            // carries an error still leaves its request and signal strength on the
                            // remote.
                            remote.addExtra(PARAM_KEY_BT_PROXIMITY, response.getRequest());
                            remote.addExtra(PARAM_KEY_BT_SIGNAL, response.getSignalStrength());

                            Log.d(TAG, "Exception: " + response.getError());
                            // On the success branch getError is null, so the built result always
                            // carries a null exception.
                            if (response.getError() != null) {
                                emitter.onError(response.getError());
                            } else {
                                emitter.onSuccess(new RemoteTriggerResult.Builder(remote)
                                        .setException(response.getError())
                                        .build());
                            }
                        });
                    });

                } catch (Exception e){
                    return Single.error(new BLEException(18));
                }
            } else {
                // Only a contract with an empty short name is logged; a missing contract gives the
                // same InvalidRemoteException without a log entry.
                if (accessPoint != null && StringHelper.isNullOrEmpty(accessPoint.getShortName()) && remote != null)
                    remote.log("Invalid Shortname: " + accessPoint.getShortName() + " Barcode: " + accessPoint.getBarcode() + " Name: " + accessPoint.getCheckpointName());

                return Single.error(new InvalidRemoteException());
            }
        } else {
            return Single.error(new UnspecifiedRemoteIDException());
        }
    }

    @Override
    public String getTag() {
        return "BleRemoteStrategy";
    }
}
