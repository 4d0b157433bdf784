/*
 * Each stored SupportTicket is drawn into a row inflated from support_ticket_item, with its query
 * type, state and description set as text and its created date passed through DateHelper. The
 * ViewHolder looks up the four text views once per inflated row, so a rebind only replaces their
 * text.
 */
package com.galvanix.accesscontrol.modules.support.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

/**
 * Rows of the stored tickets: query type, state, description and date. The rows follow the
 * collection as it changes.
 */
public class SupportTicketAdapter extends RealmRecyclerViewAdapter<SupportTicket, SupportTicketAdapter.ViewHolder> {

    public SupportTicketAdapter(OrderedRealmCollection<SupportTicket> tickets) {
        // Passing true turns on Realm's auto-updates: the adapter listens to the collection and
        // notifies the RecyclerView by itself, so callers never call the notify methods after the
        // stored tickets change.
        super(tickets, true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.support_ticket_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SupportTicket ticket = getItem(position);
        holder.tvType.setText(ticket.getQueryType());
        holder.tvState.setText(ticket.getState());
        holder.tvDescription.setText(ticket.getDescription());
        // Only the formatted date from DateHelper is shown; the time of creation does not appear
        // in the row.
        holder.tvDate.setText(DateHelper.getDateOnlyFormatted(ticket.getCreatedDate()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvType;
        final TextView tvState;
        final TextView tvDescription;
        final TextView tvDate;

        /**
         * The findViewById lookups run once when the row is created, not on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tvTicketType);
            tvState = itemView.findViewById(R.id.tvTicketState);
            tvDescription = itemView.findViewById(R.id.tvTicketDescription);
            tvDate = itemView.findViewById(R.id.tvTicketDate);
        }
    }
}
