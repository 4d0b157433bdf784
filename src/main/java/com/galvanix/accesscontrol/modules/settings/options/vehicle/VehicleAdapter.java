/*
 * Adapts a list of RegisteredVehicle objects to rows of the setting_vehicle_item layout in a
 * RecyclerView. Tapping a row's card passes that row's adapter position to the listener given to
 * setOnClickListener. onSelect and onDeselect maintain a map keyed by position, from which
 * getSelected rebuilds the chosen vehicles. The list passed to the constructor is kept by
 * reference, not copied.
 */
package com.galvanix.accesscontrol.modules.settings.options.vehicle;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.utils.RecyclerViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {

    /**
     * The same list object given to the constructor; both the item count and binding read it
     * directly.
     */
    private List<RegisteredVehicle> vehicles;
    private RecyclerViewClickListener mOnClickListener;
    /**
     * Maps an adapter position to its selected state; a deselected position stays in the map with
     * the value false.
     */
    private SparseBooleanArray mSelected = new SparseBooleanArray();

    public VehicleAdapter(List<RegisteredVehicle> vehicles){
        this.vehicles = vehicles;
    }

    // allow the fragment access to the onclick listener
    public void setOnClickListener(RecyclerViewClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }


    @Override@NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View vehicleItemView = inflater.inflate(R.layout.setting_vehicle_item, parent, false);
        return new ViewHolder(vehicleItemView, mOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RegisteredVehicle vehicle = vehicles.get(position);
        holder.bind(vehicle);
    }

    /**
     * Get the vehicles that have been selected
     *
     * @return the selected vehicles
     */
    public List<RegisteredVehicle> getSelected() {
        List<RegisteredVehicle> registeredVehicles = new ArrayList<>();
        // Iterates only the stored keys, in ascending order, and skips entries set to false.
        // Example: onSelect(2), onSelect(0), onDeselect(2) leaves {0:true, 2:false}, so only
        // vehicles.get(0) is returned.
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(mSelected.keyAt(i))) {
                registeredVehicles.add(vehicles.get(mSelected.keyAt(i)));
            }
        }

        return registeredVehicles;
    }


    @Override
    public int getItemCount() {
        return vehicles.size();
    }


    public void onSelect(int position) {
        mSelected.put(position, true);
        // Redraws only the affected row, whereas onDeselect redraws every row.
        notifyItemChanged(position);
    }

    public void onDeselect(int position) {
        mSelected.put(position, false);
        notifyDataSetChanged();
    }


    /**
     * Caches the row's text views and card, and applies the icon typeface from AppData to the icon
     * views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMakeModel;
        TextView tvColor;
        TextView tvRegno;
        TextView icCar;
        MaterialCardView lVehicle;
        RecyclerViewClickListener onClickListener;

        public ViewHolder(@NonNull View itemView, RecyclerViewClickListener recyclerViewClickListener) {
            super(itemView);
            tvMakeModel = itemView.findViewById(R.id.tv_vehicle_make);
            tvColor = itemView.findViewById(R.id.tv_vehicle_color);
            tvRegno = itemView.findViewById(R.id.tv_regno);
            icCar = itemView.findViewById(R.id.tv_car_icon);
            lVehicle = itemView.findViewById(R.id.lVehicle);
            TextView icPalette = itemView.findViewById(R.id.ic_palette);
            TextView icDocument = itemView.findViewById(R.id.ic_document);
            // The palette and document icons get the typeface once, when the holder is created;
            // the car icon gets it again on every bind.
            icPalette.setTypeface(AppData.getInstance().getFontAwesome());
            icDocument.setTypeface(AppData.getInstance().getFontAwesome());
            onClickListener = recyclerViewClickListener;
        }

        public void bind(RegisteredVehicle vehicle) {
            // Make and model are joined by one space, so "A" and "B" show as "A B", and an empty
            // model leaves a trailing space.
            tvMakeModel.setText(String.format("%s %s", vehicle.mMake, vehicle.mModel));
            tvColor.setText(vehicle.mColour);
            tvRegno.setText(vehicle.mRegNo);
            icCar.setTypeface(AppData.getInstance().getFontAwesome());

            // The position is read when the tap happens, not when the row is bound, so it follows
            // the row's current place; it can be RecyclerView.NO_POSITION while the row is being
            // removed.
            lVehicle.setOnClickListener(view -> {
                if (onClickListener != null) {
                    onClickListener.onClick(view, getAdapterPosition());
                }
            });
        }

    }
}
