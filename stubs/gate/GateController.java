/*
 * Stand-in for an estate's Bluetooth gate controller (the hardware at a gate, which can't be had
 * here). It is named after its access point's ShortName and serves the app's gate protocol
 * (IBleRepository, BleRequest, BleResponse): a request written to the request characteristic is
 * answered by one notification on the response characteristic, result 0 when the relay opened.
 * The controllers are the Bluetooth access points of the backend stand-in's seed
 * (server/seed.json). It works beneath the real RxAndroidBle: a test puts it on Robolectric's
 * Bluetooth, whose GATT client hands it the app's callback (see the remote tests' GateRadio).
 */
package gate;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GateController {

    public static final UUID SERVICE_UUID = UUID.fromString("8d2a0001-5f3b-4c1e-9a6d-3e7b1c0f4a21");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final long ANSWER_DELAY_MS = 100;

    public static final int OPENED = 0;
    public static final int MALFORMED = 1;
    public static final int NOT_THIS_GATE = 2;
    public static final int NOT_AUTHORISED = 3;
    public static final int NO_SUCH_RELAY = 4;

    private final String mName;
    private final String mSerialNo;
    private final String mBarcodeHash;
    private final String mRelay;
    /** The transaction ids of the requests it opened for, in order. */
    public final List<String> opened = new ArrayList<>();

    GateController(JSONObject accessPoint) throws Exception {
        mName = accessPoint.getString("ShortName");
        String extra = accessPoint.optString("ExtraData", "");
        mSerialNo = extra.startsWith("{") ? new JSONObject(extra).optString("SerialNo", "") : "";
        mBarcodeHash = accessPoint.optString("BarcodeHash", "");
        String barcode = accessPoint.optString("Barcode", "");
        mRelay = barcode.substring(barcode.lastIndexOf('.') + 1);
    }

    /** The controller of the seeded Bluetooth access point with that ShortName. */
    public static GateController named(String shortName) throws Exception {
        try (InputStream in = GateController.class.getResourceAsStream("/server/seed.json")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            JSONArray estates = new JSONObject(text.toString("UTF-8")).getJSONArray("Estates");
            for (int i = 0; i < estates.length(); i++) {
                JSONArray points = estates.getJSONObject(i).optJSONArray("AccessContracts");
                for (int j = 0; points != null && j < points.length(); j++) {
                    JSONObject point = points.getJSONObject(j);
                    if (point.optString("CheckpointType").startsWith("BLE") && shortName.equals(point.optString("ShortName"))) {
                        return new GateController(point);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No Bluetooth access point " + shortName + " in the seed");
    }

    public String getName() {
        return mName;
    }

    /** Its GATT service: the request characteristic (write) and the response one (notify). */
    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(IBleRepository.CHARACTERISTIC_REQUEST_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(IBleRepository.CHARACTERISTIC_RESPONSE_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(response);
        return service;
    }

    /**
     * The app's side of one connection: the client's callback, to which the controller's answer to
     * each request is notified after the write is confirmed.
     */
    public BluetoothGattCallback connect(final BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                app.onMtuChanged(gatt, mtu, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                if (IBleRepository.CHARACTERISTIC_REQUEST_UUID.equals(characteristic.getUuid())) {
                    byte[] answer = answer(characteristic.getValue());
                    BluetoothGattCharacteristic response = characteristic.getService().getCharacteristic(IBleRepository.CHARACTERISTIC_RESPONSE_UUID);
                    // The relay takes a moment, as on the device: the answer comes after the write's
                    // confirmation. Real time: the app's clock (Robolectric's SystemClock) is not the gate's.
                    new Thread(() -> {
                        try {
                            Thread.sleep(ANSWER_DELAY_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                        response.setValue(answer);
                        app.onCharacteristicChanged(gatt, response);
                    }).start();
                }
            }
        };
    }

    /** "OPEN;transaction;name;relay;contact;serial;hash" gives "transaction;result". */
    byte[] answer(byte[] request) {
        String[] fields = new String(request, StandardCharsets.UTF_8).split(";", -1);
        int result;
        if (fields.length != 7 || !fields[0].equals("OPEN")) {
            result = MALFORMED;
        } else if (!fields[2].equals(mName) || !fields[5].equals(mSerialNo)) {
            result = NOT_THIS_GATE;
        } else if (!fields[6].equals(mBarcodeHash)) {
            result = NOT_AUTHORISED;
        } else if (!fields[3].equals(mRelay)) {
            result = NO_SUCH_RELAY;
        } else {
            result = OPENED;
            opened.add(fields[1]);
        }
        return ((fields.length > 1 ? fields[1] : "") + ";" + result).getBytes(StandardCharsets.UTF_8);
    }
}
