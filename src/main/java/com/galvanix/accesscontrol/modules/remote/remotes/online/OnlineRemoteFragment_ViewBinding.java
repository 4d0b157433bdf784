/*
 * Binds the fragment's list, disabled panel, enable button and error title string from the
 * inflated view, and clears those bindings again on unbind.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.online;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class OnlineRemoteFragment_ViewBinding implements Unbinder {
  private OnlineRemoteFragment target;

  private View viewBtnEnable;

  @UiThread
  public OnlineRemoteFragment_ViewBinding(final OnlineRemoteFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or has the wrong type, naming the field in the
    // message.
    target.rvOnlineRemotes = Utils.findRequiredViewAsType(source, R.id.rvOnlineRemotes, "field 'rvOnlineRemotes'", RecyclerView.class);
    target.lDisabled = Utils.findRequiredViewAsType(source, R.id.lDisabled, "field 'lDisabled'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnEnable, "method 'onEnableInternet'");
    viewBtnEnable = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach onEnableInternet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnableInternet();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    target.errorTitle = res.getString(R.string.Network_Result_Error_Title);
  }

  @Override
  public void unbind() {
    OnlineRemoteFragment target = this.target;
    // A second unbind throws instead of silently clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvOnlineRemotes = null;
    target.lDisabled = null;

    // Removing the listener drops the button's reference to the fragment held by the anonymous
    // listener.
    viewBtnEnable.setOnClickListener(null);
    viewBtnEnable = null;
  }
}
