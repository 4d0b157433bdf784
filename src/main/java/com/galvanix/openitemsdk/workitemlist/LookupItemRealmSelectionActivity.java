/*
 * Shows a searchable list of lookup items, rendering each item's Name in a generic selection row.
 * The activity gives the base template its adapter through onAdapterRequired, and it asks for
 * confirmation before Realm data is refreshed. The adapter's filter queries Realm for the search
 * text within the group name passed in the intent extra, sorts the matches and publishes them. An
 * empty search restores the original list.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.galvanix.openitemsdk.GenericRealmSelectionTemplateActivity;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LookupItemRealmSelectionActivity extends GenericRealmSelectionTemplateActivity<LookupItemRealmSelectionActivity.LookupItemSelectionAdapter> {

    public class LookupItemSelectionAdapter extends GenericRealmSelectionAdapterTemplate<LookupItemSelectionAdapter.ViewHolder> {
        /**
         * The second argument is handed to the base as its order attribute. onAdapterRequired
         * passes its search text in this position.
         */
        public LookupItemSelectionAdapter(ArrayList<IDisplayItem> genericList, String orderAttribute) {
            super(genericList, orderAttribute);
            setListener(new GenericRealmSelectionAdapterTemplateListener() {
                @Override
                public LookupItemSelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.genericselection_item, parent, false);
                    return new LookupItemSelectionAdapter.ViewHolder(v);
                }

                @Override
                public void onBindViewHolder(Object object, int position, IDisplayItem displayItem) {
                    LookupItemSelectionAdapter.ViewHolder holder = (LookupItemSelectionAdapter.ViewHolder) object;
                    LookupItemContract displayObject = (LookupItemContract)displayItem;
                    // Only the Name is shown. The details view found by the holder is not filled
                    // here.
                    holder.tvDisplayName.setText(displayObject.realmGet$Name());
                }
            });
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults result = new FilterResults();
                    // The one-element array gives the lambda something it can assign to. The lines
                    // after the query read whatever the array holds at that point, which is still
                    // the empty list if the callback has not run yet.
                    List<IDisplayItem>[] dataResults = new List[] { new ArrayList<IDisplayItem>() };
                    if(constraint == null || constraint.toString().isEmpty()){
                        result.values = original;
                    } else {
                        Intent intent = getIntent();
                        // The group that limits the search comes from the PROPERTY_GROUPNAME
                        // intent extra, not from the adapter's data.
                        String groupName = intent.getStringExtra(GenericRealmSelectionTemplateActivity.PROPERTY_GROUPNAME);

                        RealmHelper.findLookupItemsBySearchTextWithCallback(constraint.toString(), groupName, results -> dataResults[0] = results);

                        // Matches are ordered by the items' own compareTo.
                        Collections.sort(dataResults[0], (o1, o2) -> {
                            return o1.compareTo(o2);
                        });

                        result.values = dataResults[0];
                    }
                    return result;
                }
                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Replaces the displayed list with the filter result and redraws. For a null
                    // or empty constraint, that result is the original list.
                    genericList = (ArrayList<IDisplayItem>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        public class ViewHolder  extends GenericRealmSelectionAdapterTemplate.ViewHolder{
            public TextView tvDisplayName;
            public TextView tvDetails;

            public ViewHolder(View itemView) {
                super(itemView);
                // Binds to the same row ids that the generic selection layout inflates above.
                tvDisplayName = itemView.findViewById(R.id.tv_subject);
                tvDetails = itemView.findViewById(R.id.tv_body);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void BarcodeProcessGeneric(byte[] imageData, String barcode) {
        super.BarcodeProcessGeneric(imageData, barcode);
    }

    @Override
    public LookupItemSelectionAdapter onAdapterRequired(ArrayList<IDisplayItem> displayItemList, String searchText) {
        return new LookupItemSelectionAdapter(displayItemList, searchText);
    }

    @Override
    protected boolean shouldConfirmRefreshRealmData() {
        // Returning true makes the base ask the user before refreshing Realm data for this list.
        return true;
    }
}
