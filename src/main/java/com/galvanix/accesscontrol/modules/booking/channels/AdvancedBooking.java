/*
 * Adds a booking channel that appears only when the app configuration turns on advanced bookings,
 * and opens AdvancedBookingActivity when tapped. register() is the gate: it returns this channel
 * or null, and the caller drops the channel when it gets null. The label and icon come through the
 * base class helpers, which give an empty string and null when the fragment has no context.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.booking.channels.advanced.AdvancedBookingActivity;

public class AdvancedBooking extends BookingChannel {

    @Override
    public String getLabel() {
        return super.getLabel(R.string.btnBookingsAdvanced);
    }

    @Override
    public Drawable getDrawable() {
        return super.getDrawable(R.drawable.icon_advanced_booking);
    }

    @Override
    public BookingChannel register() {
        //return null to disable this channel
        Log.d("AdvancedBooking", "" + AppData.getInstance().getMobileAppMobileAdvancedBookings());
        // The flag is read again on every register() call rather than cached, so the channel
        // follows the current AppData value each time channels are registered.
        return AppData.getInstance().getMobileAppMobileAdvancedBookings() ? this : null;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getActivity(), AdvancedBookingActivity.class);
        getActivity().startActivity(i);
    }

    public AdvancedBooking(Fragment fragment) {
        super(fragment);
    }

}
