/*
 * Declares PIN fetch, update and delete operations that each take the data source as an argument,
 * so one repository can work against different sources.
 */
package com.galvanix.accesscontrol.modules.booking.repositories;

import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface IBookingRepository {
    Single<List<BookingPin>> FetchBookingPins(IBookingDataSource dataSource, String membershipNumber, List<String> symptoms);
    Completable UpdatePins(IBookingDataSource dataSource, List<BookingPin> pins);
    Completable DeletePins(IBookingDataSource dataSource);
    Completable DeletePin(IBookingDataSource dataSource, String pin);

}
