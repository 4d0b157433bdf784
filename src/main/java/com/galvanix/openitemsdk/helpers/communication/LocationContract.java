/*
 * Copies an Android location fix into a flat object of rounded public fields, stamped with the
 * current device time and a UTC conversion of that time. A null location leaves the numbers at
 * zero and both dates null.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.location.Location;

import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.JSONHelper;

import java.util.Date;

public class LocationContract {
    public double Latitude = 0.0;
    public double Longitude = 0.0;
    public double LocationAccuracy = 0.0;
    public Date DateTimeLocal;
    public Date DateTimeUTC;
    public double Heading = 0.0;
    public double SpeedKmph = 0.0;
    public double SpeedMperSecond = 0.0;

    public LocationContract(Location location) {
        if (location != null) {
            this.Latitude = JSONHelper.roundLatLong(location.getLatitude());
            this.Longitude = JSONHelper.roundLatLong(location.getLongitude());
            this.LocationAccuracy = JSONHelper.roundDouble(location.getAccuracy(), 4);
            this.Heading = JSONHelper.roundDouble(location.getBearing(), 2);

            this.SpeedMperSecond = JSONHelper.roundDouble(location.getSpeed(), 2);
            // Kilometres per hour are derived from the already rounded metres per second, so 2.5
            // m/s times 3.6 gives 9.0.
            this.SpeedKmph = JSONHelper.roundDouble(this.SpeedMperSecond * 3.6, 1);


            // The time comes from the device clock when this object is built, not from the fix
            // itself.
            DateTimeLocal = new Date();
            DateTimeUTC = DateHelper.getDateUTC(DateTimeLocal);
        }
    }
}
