/*
 * Decides whether a remote may be triggered through the wrapped RemoteStrategy, based on the
 * access contract whose Barcode equals the remote ID. With no matching contract, it returns a
 * successful Single whose result carries a RemoteNotFoundException rather than an error. A strict
 * contract is triggered only if the remote has a non-empty ProximityBT extra, and the strategy's
 * validation strategy is cleared first. Without that extra, it fails with
 * BleStrictModeEnforcementException. Non-strict contracts are triggered directly, and the Realm
 * instance is closed in finally on every path.
 */
package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.RemoteNotFoundException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleStrictModeEnforcementException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.reactivex.Single;
import io.realm.Realm;

public class BleOnlineRemoteStrategy implements ITriggerStrategy {

    public static final String PARAM_KEY_BT_SIGNAL = "BTSignal";
    public static final String PARAM_KEY_BT_PROXIMITY = "ProximityBT";

    private static final String TAG = "BleOnline";
    private IBleRepository mBleRepository;
    private RemoteStrategy mStrategy;

    public BleOnlineRemoteStrategy(IBleRepository bleRepository, RemoteStrategy strategy){
        mBleRepository = bleRepository;
        mStrategy = strategy;
    }

    @Override
    public Single<RemoteTriggerResult> Trigger(final Context context, final Remote remote) {
        Log.d(TAG, "Preforming Trigger");
        // Built up front but returned only on the not-found path at the end.
        RemoteTriggerResult result = new RemoteTriggerResult.Builder(remote).build();

        boolean StrictMode = false;

        //Retrieve Remote, with Barcode
        Realm realm = Realm.getDefaultInstance();
        AccessContracts accessPoint = realm.where(AccessContracts.class).equalTo("Barcode", remote.getRemoteID()).findFirst();

        try {
            Log.d(TAG, "Checking Strict Mode: " + accessPoint);

            if(accessPoint != null) {
                // The Bluetooth manager is initialised with this context before any trigger is
                // handed to the wrapped strategy.
                BluetoothManager.init(context);
                BluetoothManager.getInstance();

                String BLEDeviceName = "";
                if(remote.hasExtra(PARAM_KEY_BT_PROXIMITY))
                    BLEDeviceName = (String)remote.getExtra(PARAM_KEY_BT_PROXIMITY);

                if (accessPoint.getStrict()) {
                    StrictMode = true;
                    Log.d(TAG, "Strict Mode: " + StrictMode);
                    remote.log(TAG, "Strict Mode: " + StrictMode);

                    if (!StringHelper.isNullOrEmpty(BLEDeviceName)){
                        // This changes the wrapped strategy object itself, so the cleared
                        // validation strategy stays in place for later calls made through this
                        // instance.
                        mStrategy.setValidationStrategy(null);
                        return mStrategy.doTrigger(context, remote);
                    } else {
                        return Single.error(new BleStrictModeEnforcementException());
                    }
                } else {
                    Log.d(TAG, "Strict Mode: " + StrictMode);
                    remote.log(TAG, "Strict Mode: " + StrictMode);

                    return mStrategy.doTrigger(context, remote);
                }
            }
        } catch (Exception e) {
            // Only exceptions thrown while the Single is being built are caught here; errors
            // emitted after subscription reach the caller directly.
            Log.d(TAG, "Exception: " + e.toString());
            return Single.error(e);
        } finally {
            // Runs before the returned Single is subscribed, so accessPoint is read only
            // synchronously above, never inside the deferred trigger.
            realm.close();
        }

        Log.d(TAG, "Remote Not found Exception");
        result.setException(new RemoteNotFoundException(remote.getRemoteID()));

        return Single.just(result);
    }

    @Override
    public String toString() {
        return "BleOnlineRemotesStrategy: " + "\n" + mStrategy.toString();
    }

    @Override
    public String getTag() {
        return "OnlineBleRemotesStrategy";
    }
}
