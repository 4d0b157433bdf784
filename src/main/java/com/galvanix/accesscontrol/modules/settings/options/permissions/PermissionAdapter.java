/*
 * Keeps an ordered list of Permission entries for a RecyclerView and a cached flag for whether all
 * of them are granted. Each add appends an entry, recomputes the flag without calling the
 * listener, and inserts the row. When a request is answered, the owner calls notify with the
 * entry's name. The matching rows are redrawn, and the listener fires only if the all-granted
 * state now differs from the cached one. Binding reads each entry's live grant state, so a row
 * shows either granted or a tap that starts that entry's request.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission entries, each shown granted or with a tap to request it. The listener hears when
 * the all-granted state changes.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ViewHolder> {

    public interface OnPermissionsGrantedListener {
        void onPermissionsGranted(boolean isGranted);
    }

    private final List<Permission> mPermissions = new ArrayList<>();
    private OnPermissionsGrantedListener mListener;
    /**
     * Starts true because an empty list holds nothing ungranted. add keeps it in step, so the
     * first notify reports only a real change.
     */
    private boolean mGranted = true;

    public void setOnPermissionsGrantedListener(OnPermissionsGrantedListener listener) {
        mListener = listener;
    }

    public void add(Permission permission) {
        mPermissions.add(permission);
        mGranted = isPermissionsGranted();
        notifyItemInserted(mPermissions.size() - 1);
    }

    public boolean isPermissionsGranted() {
        for (Permission permission : mPermissions) {
            if (!permission.isGranted()) return false;
        }
        return true;
    }

    /**
     * Shows the entry with this name again after its request was answered.
     */
    public void notify(String name) {
        for (int i = 0; i < mPermissions.size(); i++) {
            if (mPermissions.get(i).getName().equals(name)) notifyItemChanged(i);
        }
        boolean granted = isPermissionsGranted();
        // Fires only on a change: for example, cached false and now all granted. Answers that
        // leave the state as it was stay silent.
        if (granted != mGranted) {
            mGranted = granted;
            if (mListener != null) mListener.onPermissionsGranted(granted);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_permission_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Permission permission = mPermissions.get(position);
        boolean granted = permission.isGranted();
        holder.tvName.setText(permission.getName());
        holder.tvState.setText(granted ? R.string.permission_granted : R.string.permission_request);
        holder.tvState.setTextColor(holder.itemView.getResources().getColor(granted ? R.color.success : R.color.important));
        // Holders are reused, so granted rows must clear the listener. Otherwise a row that last
        // held an ungranted entry would still start that entry's request.
        holder.itemView.setOnClickListener(granted ? null : v -> permission.request());
    }

    @Override
    public int getItemCount() {
        return mPermissions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvState;

        ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tv_permission_name);
            tvState = v.findViewById(R.id.tv_permission_state);
        }
    }
}
