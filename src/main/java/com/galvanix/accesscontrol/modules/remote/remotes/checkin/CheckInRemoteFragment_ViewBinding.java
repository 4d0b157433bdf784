/*
 * Connects CheckInRemoteFragment to its layout. The constructor finds the card, the permission
 * layout, the chevron text and the permission button in the given view and stores them in the
 * fragment's fields. It routes clicks to onCheckIn and onRequestPermissions through debouncing
 * listeners. unbind undoes all of this and may be called only once.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class CheckInRemoteFragment_ViewBinding implements Unbinder {
  private CheckInRemoteFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View viewCardCheckInScan;

  private View viewBtnRequestPermissions;

  @UiThread
  public CheckInRemoteFragment_ViewBinding(CheckInRemoteFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.cardCheckInScan, "field 'mContainer' and method 'onCheckIn'");
    target.mContainer = Utils.castView(view, R.id.cardCheckInScan, "field 'mContainer'", CardView.class);
    viewCardCheckInScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckIn();
      }
    });
    target.lPermissionRequest = Utils.findRequiredViewAsType(source, R.id.lPermissionRequest, "field 'lPermissionRequest'", LinearLayout.class);
    target.tvChevron = Utils.findRequiredViewAsType(source, R.id.txScanCheckInChevron, "field 'tvChevron'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnRequestPermissions, "method 'onRequestPermissions'");
    viewBtnRequestPermissions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRequestPermissions();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckInRemoteFragment target = this.target;
    // A second call throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.lPermissionRequest = null;
    target.tvChevron = null;

    viewCardCheckInScan.setOnClickListener(null);
    viewCardCheckInScan = null;
    viewBtnRequestPermissions.setOnClickListener(null);
    viewBtnRequestPermissions = null;
  }
}
