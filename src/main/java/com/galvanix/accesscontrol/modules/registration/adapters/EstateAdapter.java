/*
 * Turns a list of estate names into RecyclerView rows, using the same estate_item layout as
 * ClientAdapter. Each row shows one string as it is, and the row count is the size of the list.
 */
package com.galvanix.accesscontrol.modules.registration.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;

import java.util.ArrayList;

/**
 * Rows of ChooseEstateActivity: one estate name per row. The activity reads the tapped name
 * straight from mDataset by position.
 */
public class EstateAdapter extends RecyclerView.Adapter<EstateAdapter.ViewHolder> {

    /**
     * The caller's list is kept as it is, not copied. Whoever adds or removes names must notify
     * the adapter, because nothing here does.
     */
    public ArrayList<String> mDataset;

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
    public EstateAdapter(ArrayList<String> dataset) {
        mDataset = dataset != null ? dataset : new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.estate_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The string is shown unchanged, with no trimming or formatting.
        holder.tvName.setText(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
