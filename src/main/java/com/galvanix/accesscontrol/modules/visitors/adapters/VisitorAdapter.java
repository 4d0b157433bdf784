/*
 * The adapter shows stored RegularVisitorContract rows and follows the Realm collection through
 * auto-updates. Selection is kept in a set of GUIDs, separate from positions: isSelected maps a
 * position to its GUID, and getSelected walks the current items in order. The ViewHolder forwards
 * row clicks and long presses to the RecyclerViewClickListener, and the bind step wires each row's
 * switch to the RecyclerViewCheckedListener. Both listeners read the position at the moment of the
 * callback.
 */
package com.galvanix.accesscontrol.modules.visitors.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.visitors.utils.VisitorHelper;
import com.galvanix.accesscontrol.utils.RecyclerViewCheckedListener;
import com.galvanix.accesscontrol.utils.RecyclerViewClickListener;
import com.galvanix.openitemsdk.models.RegularVisitorContract;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The member's regulars and pending visitors. A regular shows its schedule text, a pending visitor
 * its status. Regulars can be multi-selected (kept by VisitorGuid, so a refresh keeps them); a
 * regular without a schedule shows the switch that activates one.
 */
public class VisitorAdapter extends RealmRecyclerViewAdapter<RegularVisitorContract, VisitorAdapter.ViewHolder> {

    /**
     * A GUID whose row leaves the collection stays in the set until reset, but getSelected never
     * returns it, because it walks only the current items.
     */
    private final Set<String> mSelected = new HashSet<>();
    private RecyclerViewClickListener mOnClickListener;
    private RecyclerViewCheckedListener mOnActivateListener;

    public VisitorAdapter(OrderedRealmCollection<RegularVisitorContract> data) {
        super(data, true);
    }

    public void setOnClickListener(RecyclerViewClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnActivateListener(RecyclerViewCheckedListener listener) {
        mOnActivateListener = listener;
    }

    /**
     * Linear in the item count. The result follows list order, not the order in which rows were
     * selected.
     */
    public List<RegularVisitorContract> getSelected() {
        List<RegularVisitorContract> selected = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (isSelected(i)) selected.add(getItem(i));
        }
        return selected;
    }

    public boolean isSelected(int position) {
        RegularVisitorContract visitor = getItem(position);
        return visitor != null && mSelected.contains(visitor.VisitorGuid);
    }

    /**
     * notifyItemChanged rebinds the row so its activated state is redrawn. onDeselect does the
     * same in reverse.
     */
    public void onSelect(int position) {
        RegularVisitorContract visitor = getItem(position);
        if (visitor != null) mSelected.add(visitor.VisitorGuid);
        notifyItemChanged(position);
    }

    public void onDeselect(int position) {
        RegularVisitorContract visitor = getItem(position);
        if (visitor != null) mSelected.remove(visitor.VisitorGuid);
        notifyItemChanged(position);
    }

    public void reset() {
        mSelected.clear();
        // A full refresh, because any number of rows may lose their highlight.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_regular_visitor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RegularVisitorContract visitor = getItem(position);
        if (visitor == null) return;
        holder.tvVisitorName.setText(visitor.VisitorName);
        holder.tvVisitorSchedule.setText(visitor.isRegular
                ? VisitorHelper.getVisitorSchedule(holder.itemView.getContext(), visitor) : visitor.Status);
        // Selection is shown only through the view's activated state.
        holder.itemView.setActivated(isSelected(position));
        // The old listener is removed before setChecked(false), so resetting a recycled switch
        // does not fire the activate callback for the row it last showed.
        holder.swActivate.setOnCheckedChangeListener(null);
        // The switch is unchecked on every bind, so a rebind after the user turns it on shows it
        // off again.
        holder.swActivate.setChecked(false);
        // Visible only for a regular with no schedule. A pending visitor (isRegular false), or a
        // regular that already has a schedule, hides it.
        holder.swActivate.setVisibility(visitor.isRegular && visitor.VisitorSchedule == null ? View.VISIBLE : View.GONE);
        holder.swActivate.setOnCheckedChangeListener((view, checked) -> {
            // The position is read when the switch changes, not captured at bind, because rows may
            // have moved since. NO_POSITION drops the change.
            int at = holder.getAdapterPosition();
            if (mOnActivateListener != null && at != RecyclerView.NO_POSITION)
                mOnActivateListener.OnChecked(view, checked, getItem(at));
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvVisitorName;
        final TextView tvVisitorSchedule;
        final Switch swActivate;

        ViewHolder(View view) {
            super(view);
            tvVisitorName = view.findViewById(R.id.tvVisitorName);
            tvVisitorSchedule = view.findViewById(R.id.tvVisitorSchedule);
            swActivate = view.findViewById(R.id.swActivate);
            view.setOnClickListener(v -> {
                if (mOnClickListener != null) mOnClickListener.onClick(v, getAdapterPosition());
            });
            view.setOnLongClickListener(v -> {
                if (mOnClickListener != null) mOnClickListener.onLongClick(v, getAdapterPosition());
                // Returning true consumes the long press, so a click does not also fire when the
                // finger lifts.
                return true;
            });
        }
    }
}
