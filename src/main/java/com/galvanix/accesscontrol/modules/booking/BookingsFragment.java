/*
 * Builds the Bookings screen and runs its actions. onCreateView shows or hides the three
 * quick-booking buttons from AppData flags, keeps the booking channels whose register() is
 * non-null, and lists them in a RecyclerView backed by mChannels. A quick booking asks for a phone
 * number, after a contractor disclaimer when one is set, and hands it to MainActivity. A channel's
 * picked contacts come back through onResult and go on to BookingModule.inviteVia. The active-PINs
 * button syncs the stored pins with the server under a progress dialog, then pushes
 * BookingPinsFragment onto the module's back stack.
 */
package com.galvanix.accesscontrol.modules.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.booking.channels.AdvancedBooking;
import com.galvanix.accesscontrol.modules.booking.channels.BookingChannel;
import com.galvanix.accesscontrol.modules.booking.channels.InviteVisitor;
import com.galvanix.accesscontrol.modules.booking.dialogs.invite.utils.Contact;
import com.galvanix.accesscontrol.modules.booking.lib.BookingHelper;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.accesscontrol.modules.booking.repositories.IBookingDataSource;
import com.galvanix.accesscontrol.modules.booking.repositories.RealmBookingDataSource;
import com.galvanix.accesscontrol.modules.booking.repositories.RemoteBookingDataSource;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Bookings tab's screen: the quick bookings (a PIN for a typed number, shared through
 * MainActivity's action sheet), the booking channels the estate allows, and the active PINs.
 * MainActivity forwards booking results (request code 252) here; they go on to the channels.
 */
public class BookingsFragment extends ModuleFragment implements BookingHelper.OnResultListener {

    /**
     * Registered channels in display order; the adapter's positions index into this list, and only
     * these channels receive activity results.
     */
    private final List<BookingChannel> mChannels = new ArrayList<>();
    /**
     * Holds the pins sync so onDestroyView can stop it, and its callbacks no longer run for a view
     * that is gone.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookings, container, false);
        AppData data = AppData.getInstance();
        quickBooking(view, R.id.btnBookingsVisitors, data.getMobileAppPreBookVisitors());
        quickBooking(view, R.id.btnBookingsContractors, data.getMobileAppContractors());
        quickBooking(view, R.id.btnBookingsPedestrians, data.getMobileAppPedestrians());

        // The fragment outlives its view on the back stack, so onCreateView can run again;
        // clearing first keeps channels from being listed twice.
        mChannels.clear();
        for (BookingChannel channel : new BookingChannel[]{
                new InviteVisitor(this, BookingMethod.AddressBook),
                new InviteVisitor(this, BookingMethod.PhoneNumber),
                new AdvancedBooking(this)}) {
            // A channel whose register() gives null is neither shown nor sent results.
            if (channel.register() != null) {
                mChannels.add(channel.setOnResultListener(this));
            }
        }
        RecyclerView channels = view.findViewById(R.id.rvBookingChannels);
        channels.setLayoutManager(new LinearLayoutManager(getContext()));
        channels.setAdapter(new RecyclerView.Adapter<BookingChannel.ViewHolder>() {
            @NonNull
            @Override
            public BookingChannel.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BookingChannel.ViewHolder(inflater.inflate(R.layout.booking_channel_item, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull BookingChannel.ViewHolder holder, int position) {
                BookingChannel channel = mChannels.get(position);
                holder.bind(channel);
                // The click hands the channel the holder's anchor view rather than the clicked row
                // view.
                holder.setOnClickListener(v -> channel.onClick(holder.getViewAnchor()));
            }

            @Override
            public int getItemCount() {
                return mChannels.size();
            }
        });

        view.findViewById(R.id.btnActivePins).setOnClickListener(v -> showActivePins());
        return view;
    }

    private void quickBooking(View view, int id, boolean allowed) {
        View button = view.findViewById(id);
        button.setVisibility(allowed ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            // The pressed button's view id is stored in AppData as the selected quick booking
            // before any dialog opens.
            AppData.getInstance().selectedQuickBooking = id;
            String disclaimer = AppData.getInstance().getMobileAppContractorsDisclaimer();
            // Only the contractors button with a non-empty disclaimer shows the alert first, and
            // the number prompt then opens from the alert's button callback. Visitors and
            // pedestrians go straight to the prompt.
            if (id == R.id.btnBookingsContractors && !StringHelper.isNullOrEmpty(disclaimer)) {
                DialogHelper.showAlertDialog(getContext(), getString(R.string.quick_booking_contractor), disclaimer, (dialog, which) -> askNumber());
            } else {
                askNumber();
            }
        });
    }

    private void askNumber() {
        DialogHelper.showEnterMobileNumberDialog(getContext(), getString(R.string.booking_cell_number), new DialogHelper.NumberEnteredListener() {
            @Override
            public void numberEntered(String phoneNumber) {
                // The prompt can outlive the fragment's attachment; without a MainActivity host
                // the number is dropped. Otherwise the PIN message is built for this member with
                // the current time.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getPINMessageAndShowActionSheet(phoneNumber, AppData.getInstance().getMemberNumber(), new Date());
                }
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Brings the device's pins in line with the server's list, then shows them; the stored ones
     * when the server can't be reached.
     */
    private void showActivePins() {
        IBookingDataSource local = new RealmBookingDataSource();
        BookingRepository repository = new BookingRepository();
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.loading));
        progress.show();
        // Local pins are deleted only after the server list arrives and are then replaced by it,
        // so a failed fetch leaves them untouched. doFinally closes the progress dialog on
        // success, error or disposal.
        mDisposables.add(repository.FetchBookingPins(new RemoteBookingDataSource(), AppData.getInstance().getMemberNumber(), BookingRepository.BookingSymptoms())
                .flatMapCompletable(pins -> repository.DeletePins(local).andThen(repository.UpdatePins(local, pins)))
                .doFinally(progress::dismiss)
                .subscribe(this::openActivePins, error -> {
                    // A failed delete or update also lands here, so the pins screen opens after
                    // the error message in every outcome.
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    openActivePins();
                }));
    }

    private void openActivePins() {
        FragmentManager fm = getModuleFragmentManager();
        // Nothing opens without a module manager or once the fragment is detached. State loss is
        // allowed because the sync can finish after the activity has saved its state, where a
        // plain commit would throw.
        if (fm != null && isAdded()) {
            fm.beginTransaction()
                    .replace(R.id.container, new BookingPinsFragment(fm), BookingPinsFragment.TAG)
                    .addToBackStack(BookingPinsFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onResult(BookingChannel channel, List<Contact> contacts) {
        if (getActivity() != null) {
            // When future invites are allowed no date is passed; otherwise the invite is dated
            // now.
            BookingModule.inviteVia(getActivity(), contacts, AppData.getInstance().getMobileAppInviteFuture() ? null : new Date(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every registered channel receives each result, whatever its request code.
        for (BookingChannel channel : mChannels) {
            channel.onActivityResult(getContext(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the running sync but leaves the container usable for a view created
        // later; after dispose, anything added would be disposed at once.
        mDisposables.clear();
    }
}
