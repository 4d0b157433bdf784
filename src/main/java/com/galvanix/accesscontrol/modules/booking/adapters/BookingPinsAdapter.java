/*
 * Shows the live RealmResults of BookingPin rows in a RecyclerView, each drawn by
 * BookingArrayItemAdapter.bind on the booking_array_item layout. Passing true to the Realm adapter
 * makes it follow changes to the results. When cancelBooking removes a pin from Realm, the list
 * redraws without any notify call here. The long-press dialog works with the pin code and case id
 * read at bind time. Cancelling deletes the booking on the server by case id, and only then
 * deletes the local pin by its code.
 */
package com.galvanix.accesscontrol.modules.booking.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.repositories.BookingRepository;
import com.galvanix.accesscontrol.modules.booking.repositories.RealmBookingDataSource;
import com.galvanix.accesscontrol.modules.booking.repositories.RemoteBookingDataSource;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

/**
 * The active booking pins, as the results are ordered, redrawn when Realm changes. A long press
 * offers to cancel the booking on the server and then drops its pin.
 */
public class BookingPinsAdapter extends RealmRecyclerViewAdapter<BookingPin, BookingPinsAdapter.ViewHolder> {

    /**
     * Builds the confirmation dialog, formats its localized message and shows any error alert.
     */
    private final FragmentActivity activity;

    public BookingPinsAdapter(FragmentActivity activity, RealmResults<BookingPin> items) {
        super(items, true);
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_array_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookingPin pin = getItem(position);
        BookingArrayItemAdapter.bind(holder.itemView, pin.Pin, pin.VisitorName, pin.ContactNumber, pin.BookingDateTime);
        // Both values are copied into plain strings now, so the dialog and the cancel call never
        // read the Realm object after it may have been deleted.
        final String code = pin.Pin;
        final String caseGuid = pin.CaseID;
        holder.itemView.setOnLongClickListener(v -> {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.cancel_booking_title)
                    .setMessage(activity.getString(R.string.cancel_booking_message, code))
                    .setPositiveButton(R.string.yes, (dialog, which) -> cancelBooking(code, caseGuid))
                    .setNegativeButton(R.string.no, null)
                    .show();
            // Returning true marks the long press as consumed.
            return true;
        });
    }

    private void cancelBooking(String code, String caseGuid) {
        BookingRepository repository = new BookingRepository();
        // andThen subscribes to the local delete only after the server delete completes. If the
        // server call errors, the local pin stays and the error's message is shown. The empty
        // success handler is enough because the auto-updating results redraw the list.
        repository.DeletePin(new RemoteBookingDataSource(), caseGuid)
                .andThen(repository.DeletePin(new RealmBookingDataSource(), code))
                .subscribe(() -> { }, error -> DialogHelper.showAlertDialog(activity, activity.getString(R.string.error), error.getMessage()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
