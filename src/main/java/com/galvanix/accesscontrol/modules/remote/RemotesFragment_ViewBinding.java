/*
 * Wires RemotesFragment to a laid-out view: the constructor finds each required view by id in
 * source, stores it in the fragment's field and attaches debounced click listeners that call
 * onAutoTriggerReset and onManual. The two clicked views are also kept here so that unbind can
 * detach their listeners. unbind must run once after construction: it nulls every field the
 * constructor set and removes both listeners.
 */
package com.galvanix.accesscontrol.modules.remote;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.ui.SearchBoxWidget;

/**
 * Binds RemotesFragment's annotated views and its two click handlers to a source view. unbind()
 * releases them.
 */
public class RemotesFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind call is detected.
   */
  private RemotesFragment target;

  /**
   * Kept only so unbind can remove its listener; the fragment gets no field for this button.
   */
  private View viewBtnAutoTriggerReset;

  private View viewBtnManual;

  @UiThread
  public RemotesFragment_ViewBinding(final RemotesFragment target, View source) {
    this.target = target;

    View view;
    // The description names the member the view is wanted for, and ButterKnife puts it in the
    // exception thrown when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btnAutoTriggerReset, "method 'onAutoTriggerReset'");
    viewBtnAutoTriggerReset = view;
    // DebouncingOnClickListener drops repeat clicks in quick succession, so a double tap calls
    // onAutoTriggerReset once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutoTriggerReset();
      }
    });
    // findRequiredViewAsType also checks the view's class and throws on a mismatch. Note that
    // lAutoTriggerAnchor is filled from the autoTriggerBanner id.
    target.lAutoTriggerAnchor = Utils.findRequiredViewAsType(source, R.id.autoTriggerBanner, "field 'lAutoTriggerAnchor'", CoordinatorLayout.class);
    target.lAutoTriggerEnableDisable = Utils.findRequiredViewAsType(source, R.id.lAutoTriggerEnableDisable, "field 'lAutoTriggerEnableDisable'", ConstraintLayout.class);
    target.lAutoTriggerEnableDisableColor = Utils.findRequiredViewAsType(source, R.id.lAutoTriggerEnableDisableColor, "field 'lAutoTriggerEnableDisableColor'", LinearLayout.class);
    target.tvAutoTriggerEnableDisable = Utils.findRequiredViewAsType(source, R.id.tvAutoTriggerEnableDisable, "field 'tvAutoTriggerEnableDisable'", TextView.class);
    target.btnAutoTriggerEnableDisable = Utils.findRequiredViewAsType(source, R.id.btnAutoTriggerEnableDisable, "field 'btnAutoTriggerEnableDisable'", Button.class);
    target.chkHideOOR = Utils.findRequiredViewAsType(source, R.id.chkHideOOR, "field 'chkHideOOR'", Switch.class);
    target.tvAccuracy = Utils.findRequiredViewAsType(source, R.id.tv_accuracy, "field 'tvAccuracy'", TextView.class);
    target.mMapContainer = Utils.findRequiredViewAsType(source, R.id.frame_map_container, "field 'mMapContainer'", FrameLayout.class);
    target.tvCooldownTicker = Utils.findRequiredViewAsType(source, R.id.tvCooldownTicker, "field 'tvCooldownTicker'", TextView.class);
    target.vRoot = Utils.findRequiredView(source, R.id.root, "field 'vRoot'");
    // A single view supplies both the btnManual field and the onManual click target.
    view = Utils.findRequiredView(source, R.id.btnManual, "field 'btnManual' and method 'onManual'");
    // Throws if the btnManual view is not a Button.
    target.btnManual = Utils.castView(view, R.id.btnManual, "field 'btnManual'", Button.class);
    viewBtnManual = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManual();
      }
    });
    target.etSearchRemotes = Utils.findRequiredViewAsType(source, R.id.et_search_remotes, "field 'etSearchRemotes'", SearchBoxWidget.class);
    target.lHideAccessPoints = Utils.findRequiredViewAsType(source, R.id.lHideAccessPoints, "field 'lHideAccessPoints'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemotesFragment target = this.target;
    // Calling unbind twice throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind hits the check above.
    this.target = null;

    // Every field the constructor assigns is nulled here, so the fragment keeps no views after
    // unbinding; a binding added to the constructor needs a matching line.
    target.lAutoTriggerAnchor = null;
    target.lAutoTriggerEnableDisable = null;
    target.lAutoTriggerEnableDisableColor = null;
    target.tvAutoTriggerEnableDisable = null;
    target.btnAutoTriggerEnableDisable = null;
    target.chkHideOOR = null;
    target.tvAccuracy = null;
    target.mMapContainer = null;
    target.tvCooldownTicker = null;
    target.vRoot = null;
    target.btnManual = null;
    target.etSearchRemotes = null;
    target.lHideAccessPoints = null;

    // Removing the listeners drops their references to the fragment.
    viewBtnAutoTriggerReset.setOnClickListener(null);
    viewBtnAutoTriggerReset = null;
    viewBtnManual.setOnClickListener(null);
    viewBtnManual = null;
  }
}
