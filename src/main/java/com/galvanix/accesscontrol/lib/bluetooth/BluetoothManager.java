package com.galvanix.accesscontrol.lib.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.lib.bluetooth.exceptions.BluetoothDisableException;
import com.galvanix.accesscontrol.lib.bluetooth.exceptions.TimeoutException;
import com.galvanix.accesscontrol.lib.exceptions.LocationServicesDisabledException;
import com.galvanix.accesscontrol.lib.permissions.exceptions.BluetoothPermissionException;
import com.galvanix.accesscontrol.lib.permissions.exceptions.LocationPermissionException;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * The app's Bluetooth: one RxAndroidBle client, the checks a scan needs, and the scans of the
 * Bluetooth remotes. Requests it starts answer to a fragment's onActivityResult (code 1000, enable
 * Bluetooth) and onRequestPermissionsResult (code 1002).
 */
public class BluetoothManager {

    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1000;
    public static final int REQUEST_CODE_PERMISSIONS = 1002;

    /**
     * Android lets an app start this many scans in SCAN_WINDOW_MS; further ones fail.
     */
    private static final int SCANS_PER_WINDOW = 5;
    private static final long SCAN_WINDOW_MS = 30000;

    private static BluetoothManager sInstance;

    private final Context mContext;
    private final RxBleClient mClient;
    private final Deque<Long> mScanStarts = new ArrayDeque<>();

    private BluetoothManager(Context context) {
        mContext = context;
        mClient = RxBleClient.create(context);
    }

    /**
     * Makes the client once per application (a new application, as a test host makes, gets its own).
     */
    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new BluetoothManager(application);
        }
    }

    public static synchronized BluetoothManager getInstance() {
        return sInstance;
    }

    public Completable checkPermissions(Context context) {
        return Completable.fromAction(() -> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new LocationPermissionException();
            }
            if (!mClient.isScanRuntimePermissionGranted() || !mClient.isConnectRuntimePermissionGranted()) {
                throw new BluetoothPermissionException();
            }
        });
    }

    public Completable checkBluetoothState() {
        return Completable.fromAction(() -> {
            switch (mClient.getState()) {
                case BLUETOOTH_NOT_AVAILABLE:
                case BLUETOOTH_NOT_ENABLED:
                    throw new BluetoothDisableException();
                case LOCATION_SERVICES_NOT_ENABLED:
                    throw new LocationServicesDisabledException();
                case LOCATION_PERMISSION_NOT_GRANTED:
                    throw new LocationPermissionException();
                default:
                    break;
            }
        });
    }

    /**
     * Every named device heard until unsubscribed; a device without a name can't be a gate.
     */
    public Observable<ScanResult> scan(Context context) {
        return scanAll().filter(result -> result.getBleDevice().getName() != null);
    }

    /**
     * The device of that name each time it is heard; fails with TimeoutException when it is not
     * heard for timeoutMs.
     */
    public Observable<ScanResult> scan(Context context, String name, int timeoutMs) {
        return scanAll()
                .filter(result -> name.equals(result.getBleDevice().getName()))
                .timeout(timeoutMs, TimeUnit.MILLISECONDS, Observable.error(new TimeoutException()));
    }

    private Observable<ScanResult> scanAll() {
        return mClient.scanBleDevices(new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build())
                .doOnSubscribe(disposable -> {
                    synchronized (mScanStarts) {
                        mScanStarts.addLast(System.currentTimeMillis());
                    }
                });
    }

    /**
     * Whether another scan may start without Android refusing it.
     */
    public boolean allowScan() {
        long now = System.currentTimeMillis();
        synchronized (mScanStarts) {
            while (!mScanStarts.isEmpty() && now - mScanStarts.peekFirst() > SCAN_WINDOW_MS) {
                mScanStarts.pollFirst();
            }
            return mScanStarts.size() < SCANS_PER_WINDOW;
        }
    }

    public boolean isEnabled() {
        android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    public void requestBluetoothEnable(Fragment fragment) {
        fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH);
    }

    /**
     * Asks for the permissions a scan needs on this device (location, or Bluetooth scan on newer
     * Android).
     */
    public void requestLocationPermission(Fragment fragment) {
        fragment.requestPermissions(mClient.getRecommendedScanRuntimePermissions(), REQUEST_CODE_PERMISSIONS);
    }

    public RxBleClient.State getState() {
        return mClient.getState();
    }

    public Observable<RxBleClient.State> observeStateChanges() {
        return mClient.observeStateChanges();
    }
}
