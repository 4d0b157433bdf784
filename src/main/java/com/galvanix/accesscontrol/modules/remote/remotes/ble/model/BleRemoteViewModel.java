/*
 * Holds the state behind the BLE remote screen and forwards list queries, RSSI updates and scans
 * to an IRemoteBleRepository. It also runs the two-step trigger flow for a chosen access point.
 * onAuthenticate builds a Remote, parks it in mRemote and posts it for the UI to authenticate.
 * onAuthenticated then either hands that same Remote to the trigger stream or drops it, so the
 * calls must come in that order. Results reach observers through LiveData holding Event wrappers.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.IRemoteBleRepository;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.realm.OrderedRealmCollection;

import java.util.List;

public class BleRemoteViewModel extends ViewModel {
    private static final String TAG = "BLERemotesViewModel";
    private IRemoteBleRepository mRepository;

    /**
     * When true, QueryRemotes asks the repository for active remotes only. Changing it affects
     * only later queries, not collections already returned.
     */
    private boolean mHideOOR = false;

    MutableLiveData<Event<Remote>> mOnTrigger = new MutableLiveData<>();
    MutableLiveData<Event<Throwable>> mOnException = new MutableLiveData<>();
    MutableLiveData<Event<Remote>> mOnAuthenticate = new MutableLiveData<>();
    /**
     * The remote that is waiting for an authentication result. onAuthenticate sets it, and
     * onAuthenticated or abort clears it.
     */
    private Remote mRemote;

    public long lastScanTimestamp;


    public BleRemoteViewModel(IRemoteBleRepository repository){
        this.mRepository = repository;
    }


    public List<AccessContracts> getRemote(String remote) {
        return mRepository.RequestRemotes(remote);
    }

    public OrderedRealmCollection<AccessContracts> QueryRemotes(String query){
        return mRepository.RequestRemotes(query, mHideOOR);
    }

    public Completable EnableRemote(String remote, int rssi){
        return mRepository.EnableRemote(remote, rssi);
    }

    public Completable DisableRemotes(){
        Log.d(TAG, "Disabling Remotes");
        return mRepository.DisableRemotes();
    }


    public void HideRemotes(boolean hide){
        mHideOOR = hide;
    }

    public void onException(Throwable e) {
        mOnException.postValue(new Event<>(e));
    }

    public LiveData<Event<Throwable>> onException() {
        return mOnException;
    }

    public void onAuthenticate(AccessContracts accessPoint, int signalStrength, boolean isAutoTrigger) {
        try {

            RemoteStrategy strategy;
            // The BLE-only check comes first, so an access point for which both checks hold gets
            // the plain Bluetooth strategy, not the online failover one.
            if (accessPoint.isBLEOnlyCheckpoint()){
                strategy = RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.Bluetooth);
            }
            else if (accessPoint.isBLECheckPoint()){
                strategy = RemoteStrategyFactory.getRemote(RemoteStrategy.RemoteType.BluetoothWithOnlineFailover);
            }
            else {
                // Access points of neither kind are reported through the exception stream, and
                // nothing is posted to mOnAuthenticate.
                onException(new InvalidRemoteException());
                return;
            }

            mRemote = new Remote.Builder(accessPoint.getBarcode())
                    .setRemoteName(accessPoint.getCheckpointName())
                    .setRemoteTypeIdentifer("BleRemote")
                    .build(strategy);


            if (isAutoTrigger){
                mRemote.log("Preforming BLE Auto Trigger { Auto Trigger Threshold: " + accessPoint.getAutoTriggerThreshold() + " Current RSSI: " + signalStrength + " }");
                // The flag is what lets a failed authentication in onAuthenticated turn the auto
                // trigger switch off.
                mRemote.setAutoTriggerRemote(true);
                mRemote.setRemoteType("BLE Auto Trigger Remote");
                // The setting is read each time the supplier runs, not now. Authentication is
                // required only while no remote authentication was recorded in the last 24 hours.
                mRemote.setIsAuthenticationRequired(() -> !AppData.getInstance().getRemoteAuthentication());
            }
            else{
                mRemote.log("Preforming Button Based BLE Trigger { Visibility Threshold: " + accessPoint.getSignalThreshold() + " Current RSSI: " + signalStrength + " }");
                mRemote.setRemoteType("BLE Button Based Remote");
            }

            // postValue lets this run off the main thread, and observers still receive the remote
            // on the main thread.
            mOnAuthenticate.postValue(new Event<>(mRemote));
        } catch (InvalidRemoteException e) {
            // An InvalidRemoteException raised while resolving the strategy or building the remote
            // is reported the same way as an unsupported access point.
            onException(e);
        }
    }

    public LiveData<Event<Remote>> onAuthenticate() {
        return mOnAuthenticate;
    }

    /**
     * setValue must be called on the main thread, so this method and the successful branch of
     * onAuthenticated must run there, unlike the postValue paths.
     */
    public void onTrigger(Remote remote){
        mOnTrigger.setValue(new Event<>(remote));
    }

    public void onAuthenticated(boolean passed) {
        if(passed){
            // The remote is copied to a local before mRemote is cleared, so the trigger still
            // receives it and no stale remote is left behind.
            Remote remote = mRemote;

            mRemote = null;

            AppData.getInstance().setRemoteAuthenticationTimestamp();
            onTrigger(remote);
        }
        else {

            // Only auto-triggered remotes switch the auto trigger setting off. A failed
            // button-based authentication just discards the remote.
            if (mRemote.isAutoTriggerRemote()){
                Log.d(TAG, "Disable Auto Trigger Automatically if Authentication is Required and Fails");
                AppData.getInstance().setAutoTriggerSwitch(false);
            }

            abort();
        }
    }

    public LiveData<Event<Remote>> onTrigger() {
        return mOnTrigger;
    }

    public void abort() {
        mRemote = null;
    }

    public Observable<ScanResult> Scan(Context appContext, BluetoothManager bluetoothManager) {
       return mRepository.Scan(appContext, bluetoothManager);
    }

    public Observable<ScanResult> Refresh(Context appContext, BluetoothManager bluetoothManager) {

        Log.d(TAG, "Refresh");

        // When allowScan permits a scan, stale remotes are first marked inactive, and the scan
        // starts only after that Completable completes.
        if (bluetoothManager.allowScan()) {
            Log.d(TAG, "Scanning Allowed");
            return DisableRemotes().andThen(Scan(appContext, bluetoothManager));
        }
        else{
            Log.d(TAG, "Debounce");
            // When scanning is not allowed, the returned stream fails at once without scanning, so
            // subscribers need an error handler.
            return Observable.error(new Exception("NotImplementedException"));
        }
    }
}
