/*
 * Connects InviteVisitorDialog's @BindView fields and @OnClick methods to views in the inflated
 * layout; ButterKnife.bind constructs this binding and returns it as the Unbinder. The constructor
 * looks up each view by ID and throws when a required view is missing or has the wrong type,
 * naming the field in the message. It routes the two button clicks to onInvite and onDismiss, and
 * unbind reverses all of this.
 */
package com.galvanix.accesscontrol.modules.booking.dialogs.invite;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class InviteVisitorDialog_ViewBinding implements Unbinder {
  private InviteVisitorDialog target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View viewBtnInvite;

  private View viewIcDismiss;

  @UiThread
  public InviteVisitorDialog_ViewBinding(final InviteVisitorDialog target, View source) {
    this.target = target;

    View view;
    target.etBookingDate = Utils.findRequiredViewAsType(source, R.id.etBookingDate, "field 'etBookingDate'", EditText.class);
    target.tvContactCounter = Utils.findRequiredViewAsType(source, R.id.tvContactCounter, "field 'tvContactCounter'", TextView.class);
    target.dVisitorType = Utils.findRequiredViewAsType(source, R.id.etVisitorType, "field 'dVisitorType'", AutoCompleteTextView.class);
    target.dInviteVia = Utils.findRequiredViewAsType(source, R.id.etInviteVia, "field 'dInviteVia'", AutoCompleteTextView.class);
    target.dContactNumber = Utils.findRequiredViewAsType(source, R.id.etContactNumber, "field 'dContactNumber'", AutoCompleteTextView.class);
    target.dEmailAddress = Utils.findRequiredViewAsType(source, R.id.etEmailAddress, "field 'dEmailAddress'", AutoCompleteTextView.class);
    target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tvContactName, "field 'tvContactName'", TextView.class);
    target.lContactEmail = Utils.findRequiredViewAsType(source, R.id.lContactEmail, "field 'lContactEmail'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnInvite, "method 'onInvite'");
    viewBtnInvite = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap on Invite calls onInvite once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInvite(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.icDismiss, "method 'onDismiss'");
    viewIcDismiss = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDismiss(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteVisitorDialog target = this.target;
    // Unbinding twice throws. target is cleared first, so every later call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the dialog's view fields so it no longer holds the layout. The dialog must not use
    // these fields after this point.
    target.etBookingDate = null;
    target.tvContactCounter = null;
    target.dVisitorType = null;
    target.dInviteVia = null;
    target.dContactNumber = null;
    target.dEmailAddress = null;
    target.tvContactName = null;
    target.lContactEmail = null;

    viewBtnInvite.setOnClickListener(null);
    viewBtnInvite = null;
    viewIcDismiss.setOnClickListener(null);
    viewIcDismiss = null;
  }
}
