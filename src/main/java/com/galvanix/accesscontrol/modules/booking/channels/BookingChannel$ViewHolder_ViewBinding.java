/*
 * Fills the image and text views of a BookingChannel.ViewHolder from its item view by id, and
 * clears them again on unbind. The constructor binds at once. unbind() works only once, because a
 * second call finds the target already null and throws IllegalStateException.
 */
package com.galvanix.accesscontrol.modules.booking.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class BookingChannel$ViewHolder_ViewBinding implements Unbinder {
  private BookingChannel.ViewHolder target;

  public BookingChannel$ViewHolder_ViewBinding(BookingChannel.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and uses
    // the quoted field name in the message.
    target.ivBookingChannel = Utils.findRequiredViewAsType(source, R.id.iv_booking_channel, "field 'ivBookingChannel'", ImageView.class);
    target.tvBookingChannel = Utils.findRequiredViewAsType(source, R.id.tv_booking_channel, "field 'tvBookingChannel'", TextView.class);
  }

  @Override
  public void unbind() {
    BookingChannel.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBookingChannel = null;
    target.tvBookingChannel = null;
  }
}
