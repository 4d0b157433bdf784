/*
 * Lists stored booking pins in a RecyclerView, newest first. onCreate opens a Realm and builds the
 * adapter from a query, onCreateView binds the views and attaches that adapter, and onDestroy
 * closes the Realm and releases the bindings. The back button pops the fragment manager given to
 * the second constructor.
 */
package com.galvanix.accesscontrol.modules.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingPinsAdapter;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.ref.WeakReference;

public class BookingPinsFragment extends Fragment {
    public static final String TAG = "BookingPinsFragment";
    /**
     * Held weakly so this fragment does not keep the manager alive; it stays null when the
     * no-argument constructor is used, and the back button then does nothing.
     */
    private WeakReference<FragmentManager> fm;
    Unbinder unbinder;
    Realm realm;
    @BindView(R.id.rv_active_pins)
    public RecyclerView rvActivePins;

    @OnClick(R.id.btnBack)
    public void onBack() {
        if(fm != null && fm.get() != null) {
            fm.get().popBackStack();
        }
    }

    private BookingPinsAdapter mBookingPinsAdapter;

    /**
     * Empty constructor required by fragment system
     */
    public BookingPinsFragment() {

    }

    public BookingPinsFragment(FragmentManager fm) {
        super();
        this.fm = new WeakReference<>(fm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The adapter is built only when both a Realm and a host activity are available; otherwise
        // it stays null and onCreateView leaves the list without an adapter.
        realm = RealmController.getInstance().getDefaultInstance(false);
        if (realm != null) {
            if(getActivity() != null) {

                // Get all booking pins not marked for delete, newest first.
                RealmResults<BookingPin> items = realm.where(
                        BookingPin.class
                )
                        .equalTo(
                            "isMarkedForDelete",
                             false
                        )
                        .findAll()
                        .sort(
                        "BookingDateTime",
                        Sort.DESCENDING
                );

                // Create an instance of the adapter
                mBookingPinsAdapter = new BookingPinsAdapter(
                        getActivity(),
                        items
                );
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.bookings_pin, container, false);

        if(
                rootView != null
        ) {
            unbinder = ButterKnife.bind(this, rootView);

            // The layout manager and adapter are set together, so a fragment without an adapter
            // shows an unconfigured list.
            if(mBookingPinsAdapter != null && getActivity() != null) {

                rvActivePins.setLayoutManager(
                        new LinearLayoutManager(
                                getActivity()
                        )
                );

                // Set the adapter.
                rvActivePins.setAdapter(
                        mBookingPinsAdapter
                );

            }
        }

        return rootView;

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The adapter reads its query results from this Realm, so the Realm stays open for the
        // fragment's whole life and is closed only here.
        if (realm != null) {
            realm.close();
        }

        if(unbinder != null) {
            unbinder.unbind();
        }
    }

}
