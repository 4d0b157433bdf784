/*
 * Backs the BLE remote list with Realm records of AccessContracts and hands radio scans to an
 * IBleRepository. Every list query starts from getRemoteQuery, which keeps visible records of the
 * Bluetooth checkpoint types. EnableRemote records a sighting with its RSSI and a timestamp.
 * DisableRemotes clears the active flag on records whose last sighting is too old, so running it
 * before a scan and EnableRemote for each result keeps the active flags current.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.repository;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.IBleRepository;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class RemoteBleRepository implements IRemoteBleRepository {
    private static final String TAG = "RemoteBleRepository";

    private IBleRepository mRepository;

    public RemoteBleRepository(IBleRepository bleRepository) {
        this.mRepository = bleRepository;
    }

    @Override
    public OrderedRealmCollection<AccessContracts> RequestRemotes(String query, boolean hide){
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<AccessContracts> realmQuery = getRemoteQuery(realm);

        // A null or empty query applies no name filter, so every visible BLE checkpoint is
        // returned.
        if (!StringHelper.isNullOrEmpty(query)){
            realmQuery.and().contains("CheckpointName", query);
        }

        if (hide) {
            realmQuery.and().equalTo("Active", true);
        }

        // Description holds the text EnableRemote writes, such as "-65" or "-65/-80", so this
        // order compares that text as strings, not as numbers.
        RealmResults<AccessContracts> list = realmQuery
                .findAll()
                .sort("Description", Sort.ASCENDING);

        realm.close();

        return list;
    }

    /**
     * Matches records whose CheckpointType equals any entry of AccessContracts.BT_CHECKPOINT_TYPES
     * and whose Visible flag is true. Callers add further conditions with and().
     */
    private RealmQuery<AccessContracts> getRemoteQuery(Realm realm){
        RealmQuery<AccessContracts> realmQuery = realm.where(AccessContracts.class)
                .beginGroup();

        for (String type : AccessContracts.BT_CHECKPOINT_TYPES) {
            realmQuery = realmQuery.equalTo("CheckpointType", type).or();
        }

        realmQuery.endGroup()
                .and()
                .equalTo("Visible", true);

        return realmQuery;
    }

    @Override
    public Completable EnableRemote(String remote, final int signalStrength ) {
         return Completable.create(new CompletableOnSubscribe() {
             @Override
             public void subscribe(CompletableEmitter emitter) {

                 Realm realm = Realm.getDefaultInstance();


                 if (realm != null && !StringHelper.isNullOrEmpty(remote)) {
                     realm.executeTransaction(transactionRealm -> {
                         // The ShortName match is a substring match and is not limited to BLE
                         // checkpoint types, so "A1" also updates records named "A10" or "XA1".
                         final RealmResults<AccessContracts> realmResults = transactionRealm.where(AccessContracts.class)
                                 .contains("ShortName", remote)
                                 .findAll();

                         if (realmResults != null) {
                             for (AccessContracts r : realmResults) {
                                 // An auto-triggerable record shows its RSSI and its auto-trigger
                                 // threshold, e.g. RSSI -65 with threshold -80 gives "-65/-80".
                                 // Other records show only "-65".
                                 r.setDescription(r.isAutoTriggerable() ? signalStrength + "/" + r.getAutoTriggerThreshold() : "" + signalStrength);

                                 // With a signal threshold of -70, an RSSI of -65 passes and marks
                                 // the record active, while -75 fails and marks it inactive.
                                 if (signalStrength >= r.getSignalThreshold()){
                                     r.setActive(true);
                                 }
                                 else{
                                     r.setActive(false);
                                 }

                                 // DisableRemotes later compares against this timestamp to expire
                                 // the record.
                                 r.setLastSeen(System.currentTimeMillis());
                             }

                             emitter.onComplete();
                         } else {
                             Log.d(TAG, "RemoteNotFoundException");
                             emitter.onComplete();
                         }
                     });
                 } else {
                     // A null Realm or an empty name completes without writing anything.
                     emitter.onComplete();
                 }

                 realm.close();
             }
         });
    }

    @Override
    public Completable DisableRemotes() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                Realm realm = Realm.getDefaultInstance();

                if (realm != null) {
                    realm.executeTransaction(transactionRealm -> {
                        try {

                            RealmQuery<AccessContracts> realmQuery = getRemoteQuery(realm);

                            RealmResults<AccessContracts> realmResults = realmQuery.findAll();

                            long delta = 0;

                            for (AccessContracts accessPoint : realmResults) {
                                // Integer division truncates to whole seconds. A record last seen
                                // 10.9 seconds ago gives 10 and stays active, while one seen 11
                                // seconds ago gives 11 and is deactivated.
                                delta = (System.currentTimeMillis() - accessPoint.getLastSeen()) / 1000;

                                // remotes not seen for more than 10 seconds are marked inactive
                                if (delta > 10) {
                                    accessPoint.setActive(false);
                                }
                            }

                            emitter.onComplete();
                        } catch (Exception e) {
                            // A failure while querying or updating goes to the subscriber as an
                            // error instead of being thrown out of the transaction.
                            emitter.onError(e);
                        }
                    });

                    realm.close();
                }
            }
        });
    }

    @Override
    public Observable<ScanResult> Scan(Context appContext, final BluetoothManager bluetoothManager) {
        // Uses a duration of 5000 when the caller gives none.
        return Scan(appContext, bluetoothManager, 5000);
    }

    @Override
    public Observable<ScanResult> Scan(Context appContext, final BluetoothManager bluetoothManager, final int duration) {
        return mRepository.Scan(appContext, bluetoothManager, duration);
    }

    @Override
    public List<AccessContracts> RequestRemotes(String remote) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<AccessContracts> realmQuery = getRemoteQuery(realm);

        List<AccessContracts> list = null;


        RealmResults<AccessContracts> realmResults = realmQuery
                .and()
                .contains("ShortName", remote)
                .findAll();
        if (realmResults != null) {
            // copyFromRealm returns unmanaged copies, so the list stays readable after the Realm
            // is closed below.
            list = realm.copyFromRealm(realmResults);
        }

        realm.close();

        return list;
    }


}
