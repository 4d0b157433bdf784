/*
 * Binds NotifyViaSheetFragment's three hideable messaging buttons to its fields and sends clicks
 * from all seven buttons to its handlers. Five buttons share onClick, which tells them apart by
 * view id. The privacy policy and cancel buttons each have their own method. Every view given a
 * listener is also saved here, so unbind, which works only once, can detach the listeners after
 * clearing the fragment's fields.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class NotifyViaSheetFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. Null means the binding has already been
   * released.
   */
  private NotifyViaSheetFragment target;

  private View viewBtnPrivacyPolicy;

  private View viewBtnMessageTypeActionSheetTelegram;

  private View viewBtnMessageTypeActionSheetCancel;

  private View viewBtnMessageTypeActionSheetTextMessage;

  private View viewBtnMessageTypeActionSheetSharing;

  private View viewBtnMessageTypeActionSheetWhatsAppBusiness;

  private View viewBtnMessageTypeActionSheetWhatsApp;

  public NotifyViaSheetFragment_ViewBinding(final NotifyViaSheetFragment target, View source) {
    this.target = target;

    View view;
    // Only the three buttons that onCreateView may hide are copied into the fragment's fields. The
    // other four are looked up but referenced only here.
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetTelegram, "field 'btnMessageTypeActionSheetTelegram' and method 'onClick'");
    target.btnMessageTypeActionSheetTelegram = Utils.castView(view, R.id.btnMessageTypeActionSheetTelegram, "field 'btnMessageTypeActionSheetTelegram'", Button.class);
    viewBtnMessageTypeActionSheetTelegram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on so that onClick can switch on its id to pick the message
        // type.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetWhatsApp, "field 'btnMessageTypeActionSheetWhatsApp' and method 'onClick'");
    target.btnMessageTypeActionSheetWhatsApp = Utils.castView(view, R.id.btnMessageTypeActionSheetWhatsApp, "field 'btnMessageTypeActionSheetWhatsApp'", Button.class);
    viewBtnMessageTypeActionSheetWhatsApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetWhatsAppBusiness, "field 'btnMessageTypeActionSheetWhatsAppBusiness' and method 'onClick'");
    target.btnMessageTypeActionSheetWhatsAppBusiness = Utils.castView(view, R.id.btnMessageTypeActionSheetWhatsAppBusiness, "field 'btnMessageTypeActionSheetWhatsAppBusiness'", Button.class);
    viewBtnMessageTypeActionSheetWhatsAppBusiness = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Throws if the layout lacks this id. onPrivacyPolicy takes no argument, so the clicked view
    // is not passed on.
    view = Utils.findRequiredView(source, R.id.btn_privacy_policy, "method 'onPrivacyPolicy'");
    viewBtnPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPrivacyPolicy();
      }
    });
    // The clicked view goes to onCancel, which dismisses only while the sheet is visible.
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetCancel, "method 'onCancel'");
    viewBtnMessageTypeActionSheetCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancel(clicked);
      }
    });
    // The text message and sharing buttons have no field in the fragment, since nothing there
    // changes them. They only feed onClick.
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetTextMessage, "method 'onClick'");
    viewBtnMessageTypeActionSheetTextMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMessageTypeActionSheetSharing, "method 'onClick'");
    viewBtnMessageTypeActionSheetSharing = view;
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
    // Stops a second unbind before it reaches views that have already been set to null here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first, so it no longer refers to views being destroyed.
    target.btnMessageTypeActionSheetTelegram = null;
    target.btnMessageTypeActionSheetWhatsApp = null;
    target.btnMessageTypeActionSheetWhatsAppBusiness = null;

    // Each listener holds target, so removing it cuts the path from the views back to the
    // fragment.
    viewBtnMessageTypeActionSheetTelegram.setOnClickListener(null);
    viewBtnMessageTypeActionSheetTelegram = null;
    viewBtnMessageTypeActionSheetWhatsApp.setOnClickListener(null);
    viewBtnMessageTypeActionSheetWhatsApp = null;
    viewBtnMessageTypeActionSheetWhatsAppBusiness.setOnClickListener(null);
    viewBtnMessageTypeActionSheetWhatsAppBusiness = null;
    viewBtnPrivacyPolicy.setOnClickListener(null);
    viewBtnPrivacyPolicy = null;
    viewBtnMessageTypeActionSheetCancel.setOnClickListener(null);
    viewBtnMessageTypeActionSheetCancel = null;
    viewBtnMessageTypeActionSheetTextMessage.setOnClickListener(null);
    viewBtnMessageTypeActionSheetTextMessage = null;
    viewBtnMessageTypeActionSheetSharing.setOnClickListener(null);
    viewBtnMessageTypeActionSheetSharing = null;
  }
}
