/*
 * Shows a searchable list of principals with their name and address. Search matches on every word
 * of the name, or on a phone number. A scanned barcode that yields a person identification number
 * is put into the search box and searched. A progress dialog opened in onCreate is closed in
 * onResume, so it covers the base setup done between the two calls.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanix.openitemsdk.GenericRealmSelectionTemplateActivity;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.PrincipalContract;
import com.galvanix.openitemsdk.helpers.scanners.ScanHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class PrincipalRealmSelectionActivity extends GenericRealmSelectionTemplateActivity<PrincipalRealmSelectionActivity.PrincipalSelectionAdapter> {
    /**
     * Shown from onCreate until onResume runs.
     */
    private ProgressDialog mDialog;

    public class PrincipalSelectionAdapter extends GenericRealmSelectionAdapterTemplate<PrincipalSelectionAdapter.ViewHolder> {
        public PrincipalSelectionAdapter(ArrayList<IDisplayItem> genericList, String orderAttribute) {
            super(genericList, orderAttribute);
            setListener(new GenericRealmSelectionAdapterTemplateListener() {
                @Override
                public PrincipalSelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.principal_item, parent, false);
                    return new PrincipalSelectionAdapter.ViewHolder(v);
                }

                @Override
                public void onBindViewHolder(Object object, int position, IDisplayItem displayItem) {
                    PrincipalSelectionAdapter.ViewHolder holder = (PrincipalSelectionAdapter.ViewHolder) object;
                    PrincipalContract displayObject = (PrincipalContract) displayItem;
                    holder.tvDisplayName.setText(displayObject.realmGet$PrincipalName());
                    // Each row shows the principal's name as the subject and the address as the
                    // body.
                    holder.tvDetails.setText(displayObject.realmGet$Address());
                }
            });
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults result = new FilterResults();
                    List<IDisplayItem> filterResult = new ArrayList<IDisplayItem>();
                    // A null or empty constraint restores the full original list.
                    if(constraint == null || constraint.toString().isEmpty()){
                        result.values = original;
                    } else {
                        // With no original items, the result is the empty list.
                        if(original == null || original.size() <= 0){
                        } else {
                            for (IDisplayItem displayItem : original) {
                                try {
                                    PrincipalContract principalObject = (PrincipalContract) displayItem;
                                    // The search is split on whitespace, and every part must
                                    // appear in the lowercased name. For example, "jo sm" matches
                                    // "John Smith", but "jo xx" does not.
                                    String constraintParts[] = constraint.toString().split("\\s+");
                                    boolean isDisplayMatch = true;
                                    // Display Name Match
                                    for (String part : constraintParts) {
                                        if (!principalObject.realmGet$PrincipalName().toLowerCase().contains("" + part.toLowerCase())) {
                                            isDisplayMatch = false;
                                        }
                                    }
                                    // Phone Number Match
                                    boolean isMobileMatch = false;
                                    // A phone match is tried only when the whole search is numeric
                                    // and at least 6 characters long. For example, "12345" never
                                    // matches on phone. The search goes through trimStartChar with
                                    // '0' before the contains check on the stored number.
                                    if (StringHelper.isNumeric(constraint.toString()) && constraint.length() >= 6) {
                                        String number = StringHelper.trimStartChar(constraint.toString(), '0');
                                        if (principalObject.realmGet$PrincipalTelNo().contains(number)) {
                                            isMobileMatch = true;
                                        }
                                    }
                                    // A name match or a phone match is enough to keep the item.
                                    if (isDisplayMatch || isMobileMatch) {
                                        filterResult.add(displayItem);
                                    }
                                } catch (Exception ex) {
                                    // An exception on one item is logged and skips only that item,
                                    // so the rest of the search still runs.
                                    Crashlytics.getInstance().log(Log.ERROR, GenericRealmSelectionTemplateActivity.TAG, "Search exception: " + ex.getMessage());
                                }
                            }
                        }
                        result.values=filterResult;
                    }
                    return result;
                }
                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Replaces the displayed list with the filter result and redraws.
                    genericList = (ArrayList<IDisplayItem>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        public class ViewHolder extends GenericRealmSelectionAdapterTemplate.ViewHolder {
            public TextView tvDisplayName;
            public TextView tvDetails;
            public ImageView ivPhoto;
            public ImageView ivDisclosureIndicator;

            public ViewHolder(View itemView) {
                super(itemView);
                tvDisplayName = itemView.findViewById(R.id.tv_subject);
                tvDetails = itemView.findViewById(R.id.tv_body);
                // The icon view is found here but not set by onBindViewHolder.
                ivPhoto = itemView.findViewById(R.id.iv_icon);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is opened after the base onCreate and is closed in onResume.
        mDialog = new ProgressDialog(this);
        mDialog.setTitle("Loading Principal");
        mDialog.show();
    }

    @Override
    public PrincipalSelectionAdapter onAdapterRequired(ArrayList<IDisplayItem> displayItemList, String searchText) {
        return new PrincipalSelectionAdapter(displayItemList, searchText);
    }

    @Override
    protected void BarcodeProcessGeneric(byte[] imageData, String barcode) {
        super.BarcodeProcessGeneric(imageData, barcode);
        // The lookup runs after the base barcode handling. Only a non-empty identification number
        // is used. Submitting it as the query and then calling search refreshes the list.
        ScanHelper.getPersonFromBarcode(PrincipalRealmSelectionActivity.this, imageData, barcode, result -> {
            if (result != null && !StringHelper.isNullOrEmpty(result.PersonIdentificationNumber)) {
                etSearch.setQuery(result.PersonIdentificationNumber, true);
                search();// Update the search result
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null-checked because the dialog exists only after onCreate has run.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
