/*
 * Wires a NotificationDialog's views to its fields and its four buttons' clicks to its handler
 * methods, and undoes both on unbind. The constructor looks up each view by id in the source view,
 * fills the target's fields, and gives each button a debouncing click listener that calls
 * onCancel, onAction, onSecondaryAction or onTertiaryAction. The views that carry listeners are
 * also kept here so that unbind can detach them after it clears the target's fields. unbind works
 * only once per binding.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class NotificationDialog_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where null marks the binding as cleared.
   */
  private NotificationDialog target;

  /**
   * Each of these keeps a view that received a click listener, so unbind can remove the listener
   * even after the target's own fields are nulled.
   */
  private View viewBtnActionDialogCancel;

  private View viewBtnActionDialogTertiaryAction;

  private View viewBtnActionDialogPrimaryAction;

  private View viewBtnActionDialogSecondaryAction;

  public NotificationDialog_ViewBinding(final NotificationDialog target, View source) {
    this.target = target;

    View view;
    target.tvActionDialogTitle = Utils.findRequiredViewAsType(source, R.id.tvActionDialogTitle, "field 'tvActionDialogTitle'", TextView.class);
    // findRequiredView throws if the id is missing from source, and the description string names
    // the field and method in that error. The cancel id is stored in the field
    // btnActionDialogDismiss.
    view = Utils.findRequiredView(source, R.id.btnActionDialogCancel, "field 'btnActionDialogDismiss' and method 'onCancel'");
    target.btnActionDialogDismiss = Utils.castView(view, R.id.btnActionDialogCancel, "field 'btnActionDialogDismiss'", TextView.class);
    viewBtnActionDialogCancel = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls onCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancel(clicked);
      }
    });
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
    view = Utils.findRequiredView(source, R.id.btnActionDialogTertiaryAction, "field 'btnActionDialogTertiaryAction' and method 'onTertiaryAction'");
    target.btnActionDialogTertiaryAction = Utils.castView(view, R.id.btnActionDialogTertiaryAction, "field 'btnActionDialogTertiaryAction'", TextView.class);
    viewBtnActionDialogTertiaryAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTertiaryAction(clicked);
      }
    });
    // These three views get no click handler, so no extra reference is kept for them.
    target.tvActionDialogMessage = Utils.findRequiredViewAsType(source, R.id.tvActionDialogMessage, "field 'tvActionDialogMessage'", TextView.class);
    target.ivDrawable = Utils.findRequiredViewAsType(source, R.id.ivDrawable, "field 'ivDrawable'", ImageView.class);
    target.ivContainer = Utils.findRequiredViewAsType(source, R.id.ivContainer, "field 'ivContainer'", ImageView.class);
  }

  @Override
  public void unbind() {
    NotificationDialog target = this.target;
    // A second call throws instead of quietly passing, because the target reference is already
    // gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the dialog holding no views once its hierarchy is torn down.
    target.tvActionDialogTitle = null;
    target.btnActionDialogDismiss = null;
    target.btnActionDialogPrimaryAction = null;
    target.btnActionDialogSecondaryAction = null;
    target.btnActionDialogTertiaryAction = null;
    target.tvActionDialogMessage = null;
    target.ivDrawable = null;
    target.ivContainer = null;

    // Each listener captures target, so removing it stops the views from keeping the dialog
    // reachable.
    viewBtnActionDialogCancel.setOnClickListener(null);
    viewBtnActionDialogCancel = null;
    viewBtnActionDialogPrimaryAction.setOnClickListener(null);
    viewBtnActionDialogPrimaryAction = null;
    viewBtnActionDialogSecondaryAction.setOnClickListener(null);
    viewBtnActionDialogSecondaryAction = null;
    viewBtnActionDialogTertiaryAction.setOnClickListener(null);
    viewBtnActionDialogTertiaryAction = null;
  }
}
