/*
 * Shows Realm rows as a searchable list and returns the tapped row to the caller. onCreate opens a
 * Realm and wires the search box and refresh button. showItems then reads the rows of the model
 * named by the PROPERTY_MODEL extra, asks the subclass for an adapter and attaches it; if that
 * adapter has no rows, refreshRealmData loads the server feed and calls showItems again when it is
 * done. Every text change, submit or scan runs search, which passes the query to the adapter's
 * filter. A row tap reaches onItemSelected through the adapter's host field, which sets the result
 * and finishes.
 */
package com.galvanix.openitemsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.workitemlist.ScanbaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

/**
 * Base of the searchable pick lists of Realm rows (the lookup items of one group, principals),
 * started with start(...). The rows are read from Realm; an empty table, or the refresh button,
 * loads them from the server's feed of that model first ("data/<Model without Contract>s.ashx",
 * e.g. LookupItems, Principals). A scanned code is searched for. Tapping a row returns its id and
 * text as PROPERTY_SELECTED_ID and PROPERTY_SELECTED_DISPLAY.
 */
public abstract class GenericRealmSelectionTemplateActivity<A extends GenericRealmSelectionTemplateActivity.GenericRealmSelectionAdapterTemplate<?>> extends ScanbaseActivity {
    public static final String TAG = "GenericRealmSelection";
    public static final String PROPERTY_GROUPNAME = "GroupName";
    public static final String PROPERTY_MODEL = "Model";
    public static final String PROPERTY_SELECTED_ID = "SelectedID";
    public static final String PROPERTY_SELECTED_DISPLAY = "SelectedDisplay";

    /**
     * Supplies the row views: the adapter hands both creating and binding to it, passing the
     * IDisplayItem at the bound position.
     */
    public interface GenericRealmSelectionAdapterTemplateListener {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(Object holder, int position, IDisplayItem displayItem);
    }

    /**
     * The list's adapter: original holds every row, genericList the rows shown (the filter's result).
     * Subclasses give the row views through the listener and the search through getFilter.
     */
    public abstract static class GenericRealmSelectionAdapterTemplate<VH extends GenericRealmSelectionAdapterTemplate.ViewHolder>
            extends RecyclerView.Adapter<VH> implements Filterable {
        protected final List<IDisplayItem> original;
        protected ArrayList<IDisplayItem> genericList;
        private GenericRealmSelectionAdapterTemplateListener listener;
        GenericRealmSelectionTemplateActivity<?> host;

        /** The rows in their own order (compareTo). The search text is applied by the screen. */
        public GenericRealmSelectionAdapterTemplate(ArrayList<IDisplayItem> genericList, String orderAttribute) {
            // Sorts the caller's list in place with IDisplayItem.compareTo and then copies it, so
            // original keeps the full sorted set while genericList stays the caller's own list
            // object.
            Collections.sort(genericList, (a, b) -> a.compareTo(b));
            this.original = new ArrayList<>(genericList);
            this.genericList = genericList;
        }

        public void setListener(GenericRealmSelectionAdapterTemplateListener listener) {
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // The listener must be set before the adapter is attached, because RecyclerView calls
            // this to build rows; the cast relies on the listener's holder being of type VH.
            return (VH) listener.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            IDisplayItem item = genericList.get(position);
            listener.onBindViewHolder(holder, position, item);
            // The click handler keeps the item bound at this position; until showItems sets host,
            // taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (host != null) host.onItemSelected(item);
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as 0 rows.
            return genericList == null ? 0 : genericList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    protected SearchView etSearch;
    protected A adapter;
    private RecyclerView rvItems;
    private Realm realm;

    /** Opens the list of the model's rows (for lookup items, those of the group) for a result. */
    public static void start(Activity activity, Class<? extends GenericRealmSelectionTemplateActivity> screen,
                             Class<? extends RealmObject> model, String groupName, int requestCode) {
        activity.startActivityForResult(new Intent(activity, screen).putExtra(PROPERTY_MODEL, model.getName())
                .putExtra(PROPERTY_GROUPNAME, groupName), requestCode);
    }

    public abstract A onAdapterRequired(ArrayList<IDisplayItem> displayItemList, String searchText);

    /** Whether the refresh button asks before reloading the rows from the server. */
    protected boolean shouldConfirmRefreshRealmData() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_generic_selection);
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search();
                return true;
            }
        });
        rvItems = findViewById(R.id.rv_items);
        rvItems.setLayoutManager(new LinearLayoutManager(this));
        // Without a confirmation the reload starts at once; otherwise OK reloads and Cancel only
        // closes the dialog.
        findViewById(R.id.btn_refresh).setOnClickListener(v -> {
            if (!shouldConfirmRefreshRealmData()) {
                refreshRealmData();
                return;
            }
            DialogHelper.showAlertDialog(this, getString(R.string.refresh_data_title), getString(R.string.refresh_data_message),
                    new DialogHelper.DialogButton(getString(R.string.ok), (dialog, which) -> refreshRealmData()),
                    new DialogHelper.DialogButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()));
        });
        showItems();
        // If the first show finds no rows (nothing stored yet, or nothing for this group), a
        // server load is started, and its callback rebuilds the adapter.
        if (adapter.getItemCount() == 0) refreshRealmData();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends RealmModel> model() {
        try {
            // Resolves the model class from the extra; a missing extra or an unknown class name
            // falls back to LookupItemContract, so the screen then lists lookup items.
            return (Class<? extends RealmModel>) Class.forName(getIntent().getStringExtra(PROPERTY_MODEL));
        } catch (Exception e) {
            return LookupItemContract.class;
        }
    }

    protected void showItems() {
        ArrayList<IDisplayItem> items;
        // RealmHelper narrows lookup items to the PROPERTY_GROUPNAME group; any other model lists
        // all of its rows as unmanaged copies, and each must implement IDisplayItem or the cast
        // throws.
        if (model() == LookupItemContract.class) {
            items = RealmHelper.findLookupItemsByGroupName(getIntent().getStringExtra(PROPERTY_GROUPNAME));
        } else {
            items = new ArrayList<>();
            for (RealmModel row : realm.copyFromRealm(realm.where(model()).findAll())) items.add((IDisplayItem) row);
        }
        // A new adapter starts with every row, so a query that is already typed is applied again
        // after the adapter is attached.
        adapter = onAdapterRequired(items, etSearch.getQuery().toString());
        adapter.host = this;
        rvItems.setAdapter(adapter);
        if (etSearch.getQuery().length() > 0) search();
    }

    protected void refreshRealmData() {
        // The feed name is the model's simple name with "Contract" replaced by "s":
        // PrincipalContract gives Principals, so the path becomes "data/Principals.ashx?...".
        // {BaseUrl} and {Limit} stay as placeholders in the string passed to RealmController.
        String feed = model().getSimpleName().replace("Contract", "s");
        RealmController.getInstance().loadFromService("{BaseUrl}/data/" + feed + ".ashx?limit={Limit}&jsonarray=true", model(), () -> {
            // The load can finish after the screen has started closing; a finishing screen skips
            // the rebuild.
            if (!isFinishing()) showItems();
        }, realm);
    }

    public void search() {
        // Needs showItems to have run first, because adapter is null until then.
        adapter.getFilter().filter(etSearch.getQuery());
    }

    @Override
    protected void BarcodeProcessGeneric(byte[] imageData, String barcode) {
        super.BarcodeProcessGeneric(imageData, barcode);
        // Passing true submits the query, so a scanned code is filtered on the same way as typed
        // text.
        etSearch.setQuery(barcode, true);
    }

    protected void onItemSelected(IDisplayItem item) {
        Logger.d(TAG, "Selected " + item._id());
        // The caller reads the row's id and display text from these extras after finish delivers
        // the result.
        setResult(RESULT_OK, new Intent().putExtra(PROPERTY_SELECTED_ID, item._id()).putExtra(PROPERTY_SELECTED_DISPLAY, item._display()));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm instance that onCreate opened.
        realm.close();
        super.onDestroy();
    }
}
