/*
 * Binds BleRemoteFragment's four view fields by id from the inflated layout. Each view is required
 * to exist and have the expected type, otherwise binding fails. unbind clears the fields again.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class BleRemoteFragment_ViewBinding implements Unbinder {
    private BleRemoteFragment target;

    public BleRemoteFragment_ViewBinding(BleRemoteFragment target, View source) {
        this.target = target;

        target.tvReason = Utils.findRequiredViewAsType(source, R.id.tvReason, "field 'tvReason'", TextView.class);
        target.rvBleRemotes = Utils.findRequiredViewAsType(source, R.id.rvBleRemotes, "field 'rvBleRemotes'", RecyclerView.class);
        target.lDisabled = Utils.findRequiredViewAsType(source, R.id.lDisabled, "field 'lDisabled'", LinearLayout.class);
        target.btnEnable = Utils.findRequiredViewAsType(source, R.id.btnEnable, "field 'btnEnable'", Button.class);
    }

    @Override
    public void unbind() {
        BleRemoteFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvReason = null;
        target.rvBleRemotes = null;
        target.lDisabled = null;
        target.btnEnable = null;
    }
}
