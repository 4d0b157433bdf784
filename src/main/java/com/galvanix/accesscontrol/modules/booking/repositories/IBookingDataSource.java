package com.galvanix.accesscontrol.modules.booking.repositories;

import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * A store of booking pins (local or remote) that BookingRepository works on.
 */
public interface IBookingDataSource {
    /**
     * The member's pins whose symptom is one of symptoms (see BookingRepository.BookingSymptoms).
     */
    Single<List<BookingPin>> FetchBookingPins(String membershipNumber, List<String> symptoms);

    /**
     * Adds the pins, replacing stored ones with the same pin.
     */
    Completable UpdatePins(List<BookingPin> pins);

    Completable DeletePins();

    Completable DeletePin(String pin);
}
