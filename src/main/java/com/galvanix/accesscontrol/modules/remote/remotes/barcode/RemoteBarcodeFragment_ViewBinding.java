/*
 * Connects the fragment's annotated fields and its click handler to views in the inflated layout,
 * and undoes that on unbind. The constructor looks up each view by id, failing if the layout lacks
 * one. It then installs a debounced click listener on the scan card that calls onScanBarcode.
 * Unbind clears the fields and that listener.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.barcode;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class RemoteBarcodeFragment_ViewBinding implements Unbinder {
  private RemoteBarcodeFragment target;

  /**
   * Kept apart from target.mContainer so unbind can still reach the card after the fragment's
   * field is nulled.
   */
  private View viewCardBarcodeScan;

  @UiThread
  public RemoteBarcodeFragment_ViewBinding(final RemoteBarcodeFragment target, View source) {
    this.target = target;

    View view;
    target.btnRequestPermissions = Utils.findRequiredViewAsType(source, R.id.btnRequestPermissions, "field 'btnRequestPermissions'", Button.class);
    target.tvPermissionRequest = Utils.findRequiredViewAsType(source, R.id.tvPermissionRequest, "field 'tvPermissionRequest'", TextView.class);
    target.lPermissionRequest = Utils.findRequiredViewAsType(source, R.id.lPermissionRequest, "field 'lPermissionRequest'", LinearLayout.class);
    target.tvChevron = Utils.findRequiredViewAsType(source, R.id.txScanRemoteChevron, "field 'tvChevron'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cardBarcodeScan, "field 'mContainer' and method 'onScanBarcode'");
    target.mContainer = Utils.castView(view, R.id.cardBarcodeScan, "field 'mContainer'", CardView.class);
    viewCardBarcodeScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanBarcode(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteBarcodeFragment target = this.target;
    // A second unbind fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRequestPermissions = null;
    target.tvPermissionRequest = null;
    target.lPermissionRequest = null;
    target.tvChevron = null;
    target.mContainer = null;

    // Removing the listener drops the view's reference to the fragment.
    viewCardBarcodeScan.setOnClickListener(null);
    viewCardBarcodeScan = null;
  }
}
