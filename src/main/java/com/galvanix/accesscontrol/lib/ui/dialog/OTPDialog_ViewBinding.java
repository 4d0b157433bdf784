package com.galvanix.accesscontrol.lib.ui.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

import me.philio.pinentry.PinEntryView;

/**
 * Wires an OTPDialog's views to its fields and click methods, and undoes all of it in unbind.
 * Written by hand in the form of the generated bindings beside it.
 */
public class OTPDialog_ViewBinding implements Unbinder {
  private OTPDialog target;

  private View viewBtnActionDialogPrimaryAction;

  private View viewBtnActionDialogSecondaryAction;

  private View viewBtnActionDialogCancel;

  /**
   * Each lookup throws if the layout lacks the id or the view has another type, so
   * dialog_action_with_otp must hold all six views.
   */
  public OTPDialog_ViewBinding(final OTPDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnActionDialogPrimaryAction, "field 'btnActionDialogPrimaryAction' and method 'onAction'");
    target.btnActionDialogPrimaryAction = Utils.castView(view, R.id.btnActionDialogPrimaryAction, "field 'btnActionDialogPrimaryAction'", TextView.class);
    viewBtnActionDialogPrimaryAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAction(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnActionDialogSecondaryAction, "field 'btnActionDialogSecondaryAction' and method 'onSecondaryAction'");
    target.btnActionDialogSecondaryAction = Utils.castView(view, R.id.btnActionDialogSecondaryAction, "field 'btnActionDialogSecondaryAction'", TextView.class);
    viewBtnActionDialogSecondaryAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSecondaryAction(clicked);
      }
    });
    // The cancel id fills the field named btnActionDialogDismiss and sends its clicks to onCancel.
    view = Utils.findRequiredView(source, R.id.btnActionDialogCancel, "field 'btnActionDialogDismiss' and method 'onCancel'");
    target.btnActionDialogDismiss = Utils.castView(view, R.id.btnActionDialogCancel, "field 'btnActionDialogDismiss'", ImageButton.class);
    viewBtnActionDialogCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancel(clicked);
      }
    });
    target.tvActionDialogTitle = Utils.findRequiredViewAsType(source, R.id.tvActionDialogTitle, "field 'tvActionDialogTitle'", TextView.class);
    target.tvActionDialogMessage = Utils.findRequiredViewAsType(source, R.id.tvActionDialogMessage, "field 'tvActionDialogMessage'", TextView.class);
    target.vOTP = Utils.findRequiredViewAsType(source, R.id.tv_pinentryview, "field 'vOTP'", PinEntryView.class);
  }

  @Override
  public void unbind() {
    OTPDialog target = this.target;
    // Unbinding twice throws. Target is cleared before the fields so that this check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnActionDialogPrimaryAction = null;
    target.btnActionDialogSecondaryAction = null;
    target.btnActionDialogDismiss = null;
    target.tvActionDialogTitle = null;
    target.tvActionDialogMessage = null;
    target.vOTP = null;

    viewBtnActionDialogPrimaryAction.setOnClickListener(null);
    viewBtnActionDialogPrimaryAction = null;
    viewBtnActionDialogSecondaryAction.setOnClickListener(null);
    viewBtnActionDialogSecondaryAction = null;
    viewBtnActionDialogCancel.setOnClickListener(null);
    viewBtnActionDialogCancel = null;
  }
}
