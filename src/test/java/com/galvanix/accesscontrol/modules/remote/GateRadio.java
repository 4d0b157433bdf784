/*
 * Makes a named gate audible on Robolectric's Bluetooth. install creates a GateController and a
 * remote device with its own address. Every GATT connection to that device then exposes the
 * controller's service, allows notifications on the response characteristic, routes the app's
 * callbacks through the controller and reports itself connected. Last, it adds a scan result that
 * advertises the name at the given RSSI, so the app's scans hear the device.
 */
package com.galvanix.accesscontrol.modules.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;

import java.nio.charset.StandardCharsets;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import gate.GateController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts gate controller stand-ins on Robolectric's Bluetooth: each is a device heard at the given
 * signal strength whose GATT connections the controller serves.
 */
final class GateRadio {

    /**
     * Counts installs to give each device its own last address byte; the third install gets
     * 0A:00:00:00:00:03. Being static, the count carries on across tests in one JVM.
     */
    private static int devices;

    private GateRadio() {
    }

    static GateController install(Context context, String shortName, int rssi) throws Exception {
        GateController gate = GateController.named(shortName);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(String.format("0A:00:00:00:00:%02X", ++devices));
        shadowOf(device).setName(shortName);
        // Runs when the app connects to this device, setting up that connection before it is
        // reported as connected.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt connection = shadowOf(gatt);
            BluetoothGattService service = gate.service();
            connection.addDiscoverableService(service);
            connection.allowCharacteristicNotification(service.getCharacteristic(IBleRepository.CHARACTERISTIC_RESPONSE_UUID));
            // gate.connect wraps the app's callback, so the controller receives the app's writes
            // and answers through it.
            connection.setGattCallback(gate.connect(connection.getGattCallback()));
            connection.notifyConnection(device.getAddress());
        });
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        byte[] name = shortName.getBytes(StandardCharsets.UTF_8);
        // A single advertising structure whose length byte counts the type byte plus the name. For
        // an 8-byte name the length byte is 9, and the array is 10 bytes long.
        byte[] advertisement = new byte[name.length + 2];
        advertisement[0] = (byte) (name.length + 1);
        advertisement[1] = 0x09; // complete local name
        System.arraycopy(name, 0, advertisement, 2, name.length);
        // Stamped with the current elapsed-realtime nanoseconds and the given RSSI as its signal
        // strength.
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, SystemClock.elapsedRealtimeNanos()));
        return gate;
    }
}
