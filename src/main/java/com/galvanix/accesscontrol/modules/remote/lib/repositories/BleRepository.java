/*
 * Wraps BLE scanning and a single request/response exchange with a remote device as RxJava
 * streams. Every scan first runs the manager's permission check and then its Bluetooth state
 * check, so a failure in either ends the stream before any scan starts. Trigger takes the first
 * scan result for the request's remote name and rejects it if its RSSI is below the request's
 * threshold. Otherwise it passes the device to WriteNotify, which connects, listens on the
 * response characteristic, writes the request payload and builds a reply from the first
 * notification. Scan and trigger timings are stamped into that reply.
 */
package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.accesscontrol.modules.remote.lib.BleRequest;
import com.galvanix.accesscontrol.modules.remote.lib.BleResponse;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleWeakSignalException;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public class BleRepository implements IBleRepository {

    private static final String TAG = "BleRepository";

    /**
     * Class constructor.
     */
    public BleRepository() {

    }

    @Override
    public Observable<ScanResult> Scan(final Context context, final BluetoothManager manager) {
        // Defaults the timeout to 5000 ms, which the overload below applies with take.
        return Scan(context, manager, 5000);
    }

    @Override
    public Observable<ScanResult> Scan(final Context context, final BluetoothManager manager, final int timeout) {
        Log.d(TAG, "1. Scanning for BLE Devices");
        // take with a time span starts its timer at subscription, so the limit also covers the
        // permission and state checks, and running out of time completes the stream normally
        // instead of signalling an error.
        return manager.checkPermissions(context)
                .andThen(manager.checkBluetoothState())
                .andThen(manager.scan(context))
                .take(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<ScanResult> Scan(final Context context, final BluetoothManager manager, final String remoteName) {
        return Scan(context, manager, remoteName, 5000);
    }

    @Override
    public Observable<ScanResult> Scan(final Context context, final BluetoothManager manager, final String remoteName, final int timeout) {
        Log.d(TAG, "2. Scanning for BLE Devices");
        // Unlike the overload above, the timeout goes to manager.scan together with the name
        // filter, so how it is enforced depends on that method; doOnError only logs a failed
        // check, and the error still propagates.
        return manager.checkPermissions(context)
                .andThen(manager.checkBluetoothState())
                .doOnError(e -> Log.d(TAG, "Exception: " + e.toString()))
                .andThen(manager.scan(context, remoteName, timeout));
    }

    @Override
    public Single<BleResponse> Trigger(Context context, BleRequest request) {
        // This is read when Trigger is called, not on subscription, so scanDuration also counts
        // any delay before the Single is subscribed.
        long scanStart = System.currentTimeMillis();
        Log.d(TAG, "Remote Name: " + request.getRemoteName());
        // If the scan completes without a matching device, firstOrError turns that into a
        // NoSuchElementException error.
        return Scan(context, request.getBluetoothManager(), request.getRemoteName(), request.getScanTimeout())
            .firstOrError()
            .flatMap(scanResult -> {
                Log.d(TAG, "Device: " + scanResult.getBleDevice().getName());
                long scanDuration = System.currentTimeMillis() - scanStart;
                int signalStrength = scanResult.getRssi();
                // RSSI is a negative dBm value, so with a threshold of -80 a reading of -75
                // passes, while -85 fails with both values in the BleWeakSignalException.
                if (signalStrength >= request.getSignalThreshold()) {
                    return WriteNotify(scanResult.getBleDevice(), request).map(reply -> {
                        reply.setScanDuration(scanDuration);
                        reply.setSignalStrength(signalStrength);
                        return reply.build(request);
                    });
                } else {
                    return Single.error(new BleWeakSignalException(request.getSignalThreshold(), scanResult.getRssi()));
                }
            });
    }

    @Override
    public Single<BleResponse.Builder> WriteNotify(RxBleDevice device, BleRequest request) {
        // Taken before the connection is established, so triggerDuration covers the connection and
        // notification setup as well as the write and the reply.
        long writeStart = System.currentTimeMillis();
        // The notification is set up, and listened to, before the write so the reply cannot arrive
        // unobserved: combineLatest subscribes to its sources in order. It emits only after both
        // the first notification and the write. The connection is not set to auto-connect.
        return device.establishConnection(false)
                .flatMap(connection -> connection.setupNotification(CHARACTERISTIC_RESPONSE_UUID)
                        .flatMap(notificationObservable ->
                                Observable.combineLatest(
                                    notificationObservable.take(1),
                                    connection.writeCharacteristic(CHARACTERISTIC_REQUEST_UUID, request.getRequestPayload()).toObservable(),
                                        (readResult, writeResult) -> {
                                            BleResponse.Builder reply = new BleResponse.Builder(readResult);
                                            reply.setTriggerDuration(System.currentTimeMillis() - writeStart);
                                            return reply;
                                        }
                                    )))
                .firstOrError();
    }
}
