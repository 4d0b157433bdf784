package com.galvanix.openitemsdk.workitemlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;

import java.util.ArrayList;

import io.realm.Realm;

/**
 * The guard's work item list tab, shown on a guard device without the scan feature. It lists the
 * kinds of work item this device does: the lookup items of group GROUP_NAME, refreshed from the
 * server (with its host's progress dialog) whenever the tab shows. Tapping one starts a new work
 * item of that kind as the current work item and opens its form.
 */
public class WorkItemListFragment extends Fragment {
    public static final String GROUP_NAME = "WorkItemList";

    private final ArrayList<IDisplayItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Realm realm;

    public WorkItemListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        realm = Realm.getDefaultInstance();
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> startWorkItem((LookupItemContract) items.get(position)));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        showItems();
        IAsyncActivity host = getActivity() instanceof IAsyncActivity ? (IAsyncActivity) getActivity() : null;
        RealmHelper.loadLookupItemsFromLastEditDate(realm, host, "", () -> {
            if (isAdded()) showItems();
        });
    }

    private void showItems() {
        items.clear();
        items.addAll(RealmHelper.findLookupItemsByGroupName(GROUP_NAME));
        adapter.clear();
        for (IDisplayItem item : items) adapter.add(item._display());
    }

    private void startWorkItem(LookupItemContract kind) {
        WorkItem workItem = new WorkItem();
        workItem.workItemListItem = new WorkItemListItem(kind);
        if (workItem.workItemListItem.checkpointBarcode() != null)
            workItem.checkpointBarcode = workItem.workItemListItem.checkpointBarcode();
        OpenItemData.getInstance().currentWorkItem = workItem;
        startActivity(new Intent(getContext(), LookupItemMultiSelectActivity.class));
    }

    @Override
    public void onDestroyView() {
        realm.close();
        super.onDestroyView();
    }
}
