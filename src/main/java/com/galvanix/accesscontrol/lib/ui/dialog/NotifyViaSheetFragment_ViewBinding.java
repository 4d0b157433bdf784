package com.galvanix.accesscontrol.lib.ui.dialog;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

/**
 * Binds three buttons to fields and seven clickable views to the sheet's handlers. unbind reverses
 * both.
 */
public class NotifyViaSheetFragment_ViewBinding implements Unbinder {
  private NotifyViaSheetFragment target;

  private View view7f09004b;

  private View view7f090142;

  private View view7f090048;

  private View view7f090145;

  private View view7f090146;

  private View view7f090148;

  private View view7f090147;

  /**
   * A missing id, or a non-Button view for one of the three typed fields, makes this constructor
   * throw. All seven ids must be in the layout.
   */
  public NotifyViaSheetFragment_ViewBinding(final NotifyViaSheetFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetTelegram, "field 'btnMessageTypeActionSheetTelegram' and method 'onClick'");
    target.btnMessageTypeActionSheetTelegram = Utils.castView(view, R.id.btnMessageTypeActionSheetTelegram, "field 'btnMessageTypeActionSheetTelegram'", Button.class);
    view7f090142 = view;
    // Five buttons share onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetWhatsApp, "field 'btnMessageTypeActionSheetWhatsApp' and method 'onClick'");
    target.btnMessageTypeActionSheetWhatsApp = Utils.castView(view, R.id.btnMessageTypeActionSheetWhatsApp, "field 'btnMessageTypeActionSheetWhatsApp'", Button.class);
    view7f090147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetWhatsAppBusiness, "field 'btnMessageTypeActionSheetWhatsAppBusiness' and method 'onClick'");
    target.btnMessageTypeActionSheetWhatsAppBusiness = Utils.castView(view, R.id.btnMessageTypeActionSheetWhatsAppBusiness, "field 'btnMessageTypeActionSheetWhatsAppBusiness'", Button.class);
    view7f090148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Views bound only for clicks are not stored on the fragment. The holder fields here are the
    // only references kept to them.
    view = Utils.findRequiredView(source, R.id.btn_privacy_policy, "method 'onPrivacyPolicy'");
    view7f09004b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetCancel, "method 'onCancel'");
    view7f090048 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancel(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetTextMessage, "method 'onClick'");
    view7f090145 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetSharing, "method 'onClick'");
    view7f090146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    NotifyViaSheetFragment target = this.target;
    // Unbinding twice throws. Target is cleared first so that this check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMessageTypeActionSheetTelegram = null;
    target.btnMessageTypeActionSheetWhatsApp = null;
    target.btnMessageTypeActionSheetWhatsAppBusiness = null;

    // Listeners are removed so the views no longer reference the fragment.
    view7f090142.setOnClickListener(null);
    view7f090142 = null;
    view7f090147.setOnClickListener(null);
    view7f090147 = null;
    view7f090148.setOnClickListener(null);
    view7f090148 = null;
    view7f09004b.setOnClickListener(null);
    view7f09004b = null;
    view7f090048.setOnClickListener(null);
    view7f090048 = null;
    view7f090145.setOnClickListener(null);
    view7f090145 = null;
    view7f090146.setOnClickListener(null);
    view7f090146 = null;
  }
}
