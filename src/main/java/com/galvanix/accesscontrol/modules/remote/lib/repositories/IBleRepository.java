package com.galvanix.accesscontrol.modules.remote.lib.repositories;

import android.content.Context;

import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.accesscontrol.modules.remote.lib.BleRequest;
import com.galvanix.accesscontrol.modules.remote.lib.BleResponse;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.UUID;

/**
 * Bluetooth access points: a gate controller advertises its ShortName and serves two
 * characteristics. The app writes a BleRequest to the request characteristic and the controller
 * answers with one notification on the response characteristic (see BleResponse).
 */
public interface IBleRepository {

    UUID CHARACTERISTIC_REQUEST_UUID = UUID.fromString("8d2a0002-5f3b-4c1e-9a6d-3e7b1c0f4a21");
    UUID CHARACTERISTIC_RESPONSE_UUID = UUID.fromString("8d2a0003-5f3b-4c1e-9a6d-3e7b1c0f4a21");

    Observable<ScanResult> Scan(Context context, BluetoothManager manager);

    Observable<ScanResult> Scan(Context context, BluetoothManager manager, int timeout);

    Observable<ScanResult> Scan(Context context, BluetoothManager manager, String remoteName);

    Observable<ScanResult> Scan(Context context, BluetoothManager manager, String remoteName, int timeout);

    Single<BleResponse> Trigger(Context context, BleRequest request);

    Single<BleResponse.Builder> WriteNotify(RxBleDevice device, BleRequest request);
}
