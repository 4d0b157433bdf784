/*
 * Turns a list of Client objects into RecyclerView rows. Each row inflates estate_item and shows
 * the client's name in its tv_estate_name view, and the row count is the size of the list.
 */
package com.galvanix.accesscontrol.modules.registration.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.registration.lib.client.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of ClientSelectionDialog: one client name per row. The dialog reads the tapped client
 * straight from mClients by position.
 */
public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ViewHolder> {

    /**
     * The caller's list is kept as it is, not copied. Whoever changes it must notify the adapter,
     * because nothing here does.
     */
    public List<Client> mClients;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_estate_name);
        }
    }

    /**
     * A null list shows no rows.
     */
    public ClientAdapter(List<Client> clients) {
        mClients = clients != null ? clients : new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.estate_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // RecyclerView asks only for positions below getItemCount, so this lookup stays in range
        // as long as changes to the list are notified.
        holder.tvName.setText(mClients.get(position).getClientName());
    }

    @Override
    public int getItemCount() {
        return mClients.size();
    }
}
