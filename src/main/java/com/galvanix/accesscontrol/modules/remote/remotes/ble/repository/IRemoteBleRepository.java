/*
 * Defines the data operations the BLE remote view model relies on: starting scans, querying stored
 * access points, and updating or clearing their in-range state. RemoteBleRepository implements it
 * over Realm.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.repository;

import android.content.Context;

import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.realm.OrderedRealmCollection;

import java.util.List;

public interface IRemoteBleRepository {

    /**
     * Scans for the implementation's default duration.
     */
    Observable<ScanResult> Scan(Context appContext, BluetoothManager bluetoothManager);

    Observable<ScanResult> Scan(Context appContext, BluetoothManager bluetoothManager, int timeout);

    OrderedRealmCollection<AccessContracts> RequestRemotes(String query, boolean hide);

    List<AccessContracts> RequestRemotes(String remote);

    Completable EnableRemote(String remote, int RSSI);

    Completable DisableRemotes();
}
