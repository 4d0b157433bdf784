/*
 * Every operation here is deferred: the returned Single or Completable does nothing until it is
 * subscribed, then runs its Realm work through inRealm. Writes go through write, which wraps the
 * work in one transaction.
 */
package com.galvanix.accesscontrol.modules.booking.repositories;

import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.reactivex.Completable;
import io.reactivex.Single;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in member's booking pins kept on the device (Realm), which BookingPinsFragment
 * lists. Each call opens and closes its own Realm on the calling thread.
 */
public class RealmBookingDataSource implements IBookingDataSource {

    private interface Work<T> {
        T run(Realm realm);
    }

    /**
     * Throws when no default Realm instance can be had, and fromCallable or fromAction turn that
     * into onError. The finally closes the instance even when the work throws.
     */
    private static <T> T inRealm(Work<T> work) {
        Realm realm = RealmController.getInstance().getDefaultInstance(false);
        if (realm == null) {
            throw new IllegalStateException("Realm is not available");
        }
        try {
            return work.run(realm);
        } finally {
            realm.close();
        }
    }

    private static Completable write(Realm.Transaction transaction) {
        return Completable.fromAction(() -> inRealm(realm -> {
            // executeTransaction commits when the transaction returns and cancels it if it throws,
            // so a failed write leaves the stored pins as they were.
            realm.executeTransaction(transaction);
            return null;
        }));
    }

    @Override
    public Single<List<BookingPin>> FetchBookingPins(String membershipNumber, List<String> symptoms) {
        return Single.fromCallable(() -> inRealm(realm -> {
            List<BookingPin> pins = new ArrayList<>();
            // copyFromRealm detaches the rows so they stay readable after inRealm closes the
            // Realm. Symptom filtering happens in memory, so an empty symptoms list yields an
            // empty result.
            for (BookingPin pin : realm.copyFromRealm(realm.where(BookingPin.class).findAll())) {
                if (symptoms.contains(pin.Symptom)) {
                    pins.add(pin);
                }
            }
            return pins;
        }));
    }

    @Override
    public Completable UpdatePins(List<BookingPin> pins) {
        return write(realm -> realm.copyToRealmOrUpdate(pins));
    }

    @Override
    public Completable DeletePins() {
        return write(realm -> realm.delete(BookingPin.class));
    }

    @Override
    public Completable DeletePin(String pin) {
        return write(realm -> realm.where(BookingPin.class).equalTo("Pin", pin).findAll().deleteAllFromRealm());
    }
}
