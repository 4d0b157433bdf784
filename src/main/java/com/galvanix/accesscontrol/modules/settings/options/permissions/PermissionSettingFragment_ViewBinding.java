/*
 * Links a PermissionSettingFragment to its inflated view: the constructor writes three required
 * views into the fragment's fields and makes the back button call onBack, and unbind undoes both.
 * The fragment gets this object from ButterKnife.bind and calls unbind in onDestroyView.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class PermissionSettingFragment_ViewBinding implements Unbinder
{
    private PermissionSettingFragment target;

    private View btnBackView;

    public PermissionSettingFragment_ViewBinding(final PermissionSettingFragment target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, naming the field
        // in the message.
        target.tvFileSystemStatus = Utils.findRequiredViewAsType(source, R.id.tvFileSystemStatus, "field 'tvFileSystemStatus'", TextView.class);
        target.mPermissionRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_permissions, "field 'mPermissionRecycler'", RecyclerView.class);
        target.tvPageHeading = Utils.findRequiredViewAsType(source, R.id.tvPageHeading, "field 'tvPageHeading'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBack'");
        btnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.onBack(clicked);
            }
        });
    }

    @Override
    public void unbind()
    {
        PermissionSettingFragment target = this.target;
        // Clearing target first makes any later unbind call throw instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvFileSystemStatus = null;
        target.mPermissionRecycler = null;
        target.tvPageHeading = null;

        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
