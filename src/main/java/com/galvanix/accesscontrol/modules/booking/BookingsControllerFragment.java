package com.galvanix.accesscontrol.modules.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;

/**
 * Placeholder for the bookings tab that BookingModule.register returns. The booking channels it
 * is meant to list (BookingChannel and its subclasses) are not in the build yet, so it shows only
 * a notice.
 */
public class BookingsControllerFragment extends Fragment {

    public BookingsControllerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookings_controller, container, false);
    }
}
