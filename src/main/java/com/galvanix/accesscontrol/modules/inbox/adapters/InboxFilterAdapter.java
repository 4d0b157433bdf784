package com.galvanix.accesscontrol.modules.inbox.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.inbox.lib.filters.InboxFilter;

import java.util.ArrayList;

/**
 * The inbox's row of category filters. One filter is active and drawn selected. Tapping a filter
 * makes it active and tells the {@link OnFilterListener} its tag. Filters are told apart by their
 * tag, so updateFilter and removeFilter accept any filter with the same tag.
 */
public class InboxFilterAdapter extends RecyclerView.Adapter<InboxFilterAdapter.ViewHolder> {

    public interface OnFilterListener {
        void onFilter(String tag);
    }

    private final ArrayList<InboxFilter> filters = new ArrayList<>();
    private String activeTag;
    private OnFilterListener onFilterListener;

    /**
     * Adds a filter at the end, unless one with its tag is already there.
     */
    public void addFilter(InboxFilter filter) {
        if (filter == null || filters.contains(filter))
            return;

        filters.add(filter);
        notifyItemInserted(filters.size() - 1);
    }

    /**
     * Removes the filter with the given filter's tag. When it was the active one, the first
     * filter left becomes active.
     */
    public void removeFilter(InboxFilter filter) {
        int index = filters.indexOf(filter);
        if (index < 0)
            return;

        filters.remove(index);
        notifyItemRemoved(index);

        if (filter.getTag() != null && filter.getTag().equals(activeTag))
            activeTag = filters.isEmpty() ? null : filters.get(0).getTag();
    }

    /**
     * Puts the given filter in the place of the one with its tag, for example to show a new
     * count in the label. A filter with an unknown tag is ignored.
     */
    public void updateFilter(InboxFilter filter) {
        int index = filters.indexOf(filter);
        if (index < 0)
            return;

        filters.set(index, filter);
        notifyItemChanged(index);
    }

    /**
     * A copy of the filters in display order, safe to walk while filters are updated.
     */
    public ArrayList<InboxFilter> getFilters() {
        return new ArrayList<>(filters);
    }

    public void setActiveFilter(String tag) {
        activeTag = tag;
        notifyDataSetChanged();
    }

    /**
     * The active filter as it is now, with its current label; null when no filter has the
     * active tag.
     */
    public InboxFilter getActiveFilter() {
        for (InboxFilter filter : filters) {
            if (filter.getTag() != null && filter.getTag().equals(activeTag))
                return filter;
        }
        return null;
    }

    public void setOnFilterListener(OnFilterListener listener) {
        this.onFilterListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_filter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final InboxFilter filter = filters.get(position);

        holder.label.setText(filter.getLabel());
        holder.label.setSelected(filter.getTag() != null && filter.getTag().equals(activeTag));

        // Tapping the active filter again shows its whole category again, for example after a
        // search narrowed the list.
        holder.label.setOnClickListener(view -> {
            setActiveFilter(filter.getTag());
            if (onFilterListener != null)
                onFilterListener.onFilter(filter.getTag());
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_inbox_filter);
        }
    }
}
