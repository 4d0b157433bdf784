/*
 * Connects VehicleSettingFragment's annotated fields and click handler to views found under the
 * given root, and undoes this in unbind. The constructor assigns the refresh layout, recycler and
 * container, and sends floating action button clicks to onAddVehicle. unbind clears those fields
 * and the listener, and a second call throws.
 */
package com.galvanix.accesscontrol.modules.settings.options.vehicle;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.controls.SwipeRefreshLayout;

public class VehicleSettingFragment_ViewBinding implements Unbinder {
  private VehicleSettingFragment target;

  private View floatingActionButton;

  public VehicleSettingFragment_ViewBinding(VehicleSettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // string names the field in that error message.
    target.lRefreshVehicles = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_container, "field 'lRefreshVehicles'", SwipeRefreshLayout.class);
    target.mVehicleRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_vehicles, "field 'mVehicleRecycler'", RecyclerView.class);
    target.lContainer = Utils.findRequiredViewAsType(source, R.id.fragment_registered_vehicles, "field 'lContainer'", CoordinatorLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.floating_action_button, "method 'onAddVehicle'");
    floatingActionButton = view;
    // The debouncing listener drops rapid repeated clicks, so a double tap opens a single dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddVehicle();
      }
    });
  }

  @Override
  public void unbind() {
    VehicleSettingFragment target = this.target;
    // target is set to null just below, which is how a second unbind is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lRefreshVehicles = null;
    target.mVehicleRecycler = null;
    target.lContainer = null;

    floatingActionButton.setOnClickListener(null);
    floatingActionButton = null;
  }
}
