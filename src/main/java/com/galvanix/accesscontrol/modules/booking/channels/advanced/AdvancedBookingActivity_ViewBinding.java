/*
 * Wires AdvancedBookingActivity to its layout. The constructor looks up each required view by id,
 * stores it in the activity's fields, attaches debounced click handlers that call onDone and
 * onCancel, and loads the network error title and message strings. The one-argument constructor
 * searches the activity window's decor view, so the content view must already be set. unbind()
 * clears every field and detaches both click listeners. It can run only once, because a second
 * call throws IllegalStateException.
 */
package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class AdvancedBookingActivity_ViewBinding implements Unbinder {
  private AdvancedBookingActivity target;

  /**
   * These raw view references are kept so unbind() can remove the click listeners it attached.
   */
  private View doneView;
  private View cancelView;

  public AdvancedBookingActivity_ViewBinding(AdvancedBookingActivity target) {
    // The decor view is the window's root, so every id inside the content layout can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  public AdvancedBookingActivity_ViewBinding(final AdvancedBookingActivity target, View source) {
    this.target = target;

    View view;
    target.header = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'header'", TextView.class);
    // The lookup and the cast are separate steps here because the untyped view is also needed to
    // attach the click listener.
    view = Utils.findRequiredView(source, R.id.done, "field 'doneButton' and method 'onDone'");
    target.doneButton = Utils.castView(view, R.id.done, "field 'doneButton'", Button.class);
    doneView = view;
    // DebouncingOnClickListener drops clicks that arrive before it resets on the next frame, so a
    // quick double tap calls onDone only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = Utils.castView(view, R.id.cancel, "field 'cancelButton'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    // Each remaining view must exist with the stated type, or binding throws and names the field
    // in the message.
    target.bookingDate = Utils.findRequiredViewAsType(source, R.id.etAdvancedBookingDate, "field 'bookingDate'", EditText.class);
    target.bookingVisitor = Utils.findRequiredViewAsType(source, R.id.etAdvancedBookingVisitor, "field 'bookingVisitor'", AutoCompleteTextView.class);
    target.bookingVisitorType = Utils.findRequiredViewAsType(source, R.id.etAdvancedBookingVisitorType, "field 'bookingVisitorType'", AutoCompleteTextView.class);
    target.bookingDeliveryMethod = Utils.findRequiredViewAsType(source, R.id.etAdvancedBookingDeliveryMethod, "field 'bookingDeliveryMethod'", AutoCompleteTextView.class);
    target.bookingEndDate = Utils.findRequiredViewAsType(source, R.id.etEndAdvancedBookingDate, "field 'bookingEndDate'", EditText.class);
    target.lAnchor = Utils.findRequiredViewAsType(source, R.id.lAnchor, "field 'lAnchor'", RelativeLayout.class);
    target.lMultiEntryPin = Utils.findRequiredViewAsType(source, R.id.lMultiEntryPin, "field 'lMultiEntryPin'", LinearLayout.class);
    target.lEndDate = Utils.findRequiredViewAsType(source, R.id.lEndDate, "field 'lEndDate'", LinearLayout.class);
    target.cbMultiEntryPin = Utils.findRequiredViewAsType(source, R.id.cbMultiEntryPin, "field 'cbMultiEntryPin'", CheckBox.class);

    // The strings come from the source view's context, which is the activity itself when the
    // one-argument constructor is used.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.errorTitle = res.getString(R.string.Network_Result_Error_Title);
    target.errorMsg = res.getString(R.string.Network_Result_Error_Message);
  }

  @Override
  public void unbind() {
    AdvancedBookingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.doneButton = null;
    target.cancelButton = null;
    target.bookingDate = null;
    target.bookingVisitor = null;
    target.bookingVisitorType = null;
    target.bookingDeliveryMethod = null;
    target.bookingEndDate = null;
    target.lAnchor = null;
    target.lMultiEntryPin = null;
    target.lEndDate = null;
    target.cbMultiEntryPin = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous handlers after unbinding.
    doneView.setOnClickListener(null);
    doneView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
