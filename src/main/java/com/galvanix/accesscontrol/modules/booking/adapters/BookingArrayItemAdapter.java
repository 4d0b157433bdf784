/*
 * Binds each BookingArrayItem to a row: getView reuses the recycled row the list passes in, or
 * inflates the given layout when there is none, and then hands the item's fields to the static
 * bind. BookingPinsAdapter calls the same bind, so both lists format the visitor and the date the
 * same way.
 */
package com.galvanix.accesscontrol.modules.booking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.lib.BookingArrayItem;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The member's recent bookings under the advanced booking form, one row each (layout with
 * tvBookingPin, tvBookingVisitor and tvBookingDate).
 */
public class BookingArrayItemAdapter extends ArrayAdapter<BookingArrayItem> {

    /**
     * The resource inflated for new rows; it must contain the three TextViews that bind looks up,
     * or findViewById returns null and bind throws.
     */
    private final int layout;

    public BookingArrayItemAdapter(Context context, int layout, List<BookingArrayItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View row, @NonNull ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        BookingArrayItem item = getItem(position);
        bind(row, item.BookingPin, item.VisitorName, item.VisitorPhoneNumber, item.BookingDateTime);
        return row;
    }

    /**
     * Fills a booking row; BookingPinsAdapter's rows use the same layout.
     */
    static void bind(View row, String pin, String name, String number, Date date) {
        ((TextView) row.findViewById(R.id.tvBookingPin)).setText(pin);
        // A missing name starts the visitor text as "", so that a number alone can stand by
        // itself.
        String visitor = StringHelper.isNullOrEmpty(name) ? "" : name;
        // A name with a different number shows as "Name (0825551234)", and a number alone shows by
        // itself. A number equal to the name is shown once. A null date leaves the date field
        // empty; otherwise it shows a medium date and a short time in the device locale.
        if (!StringHelper.isNullOrEmpty(number) && !visitor.equals(number)) {
            visitor = visitor.isEmpty() ? number : visitor + " (" + number + ")";
        }
        ((TextView) row.findViewById(R.id.tvBookingVisitor)).setText(visitor);
        ((TextView) row.findViewById(R.id.tvBookingDate)).setText(date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
    }
}
