package com.galvanix.accesscontrol.modules.booking;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

/**
 * Binds BookingPinsFragment's RecyclerView and back button from an inflated view and routes
 * debounced clicks to onBack; unbind clears those references and the listener.
 */
public class BookingPinsFragment_ViewBinding implements Unbinder {
  private BookingPinsFragment target;

  private View viewBtnBack;

  public BookingPinsFragment_ViewBinding(final BookingPinsFragment target, View source) {
    this.target = target;

    View view;
    target.rvActivePins = Utils.findRequiredViewAsType(source, R.id.rv_active_pins, "field 'rvActivePins'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBack'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    BookingPinsFragment target = this.target;
    // A second unbind call throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvActivePins = null;

    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
