/*
 * Shows a Realm collection of AccessContracts in a RecyclerView, one remote_item row per access
 * point. Each bind fills the texts and the active dot and installs a click listener. That listener
 * resolves the item from the holder's current position and passes it to the single registered
 * RemotesOnClickListener.
 */
package com.galvanix.accesscontrol.modules.remote.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

/**
 * Rows of access points: the name, the description (the last signal heard, for Bluetooth ones)
 * and a dot that is green while the access point is in reach (Active).
 */
public class RemotesAdapter extends RealmRecyclerViewAdapter<AccessContracts, RemotesAdapter.ViewHolder> {

    public interface RemotesOnClickListener {
        void onClick(View v, AccessContracts remote);
    }

    private RemotesOnClickListener mListener;

    public RemotesAdapter(OrderedRealmCollection<AccessContracts> data) {
        // With autoUpdate true, the superclass follows changes to the Realm results and notifies
        // the RecyclerView itself.
        super(data, true);
    }

    /**
     * Replaces any earlier listener, since only one is held; passing null turns clicks off.
     */
    public void addOnClickListener(RemotesOnClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AccessContracts remote = getItem(position);
        // getItem gives null once the collection is no longer valid, and the row is then left as
        // it was.
        if (remote == null) {
            return;
        }
        holder.tvName.setText(remote.getCheckpointName());
        holder.tvDescription.setText(remote.getDescription());
        holder.vActive.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), remote.isActive() ? R.color.success : R.color.grey));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured from the position parameter,
            // because rows may move after binding; NO_POSITION means the row is being removed.
            int at = holder.getAdapterPosition();
            if (mListener != null && at != RecyclerView.NO_POSITION) {
                mListener.onClick(v, getItem(at));
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvDescription;
        final View vActive;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvRemoteName);
            tvDescription = itemView.findViewById(R.id.tvRemoteDescription);
            vActive = itemView.findViewById(R.id.vRemoteActive);
        }
    }
}
