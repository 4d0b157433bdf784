/*
 * Gives the SDK's Realm work named entry points. Each load or refresh method wraps a loader object
 * and passes it, with the caller's Realm, to the shared RealmController after checking that the
 * Realm is open. processTombstones deletes the rows that stored tombstones name, finding each
 * model and key column through a fixed table list. The lookup-item reads open the default Realm
 * themselves, copy every LookupItemContract out, close it, and then filter and sort the copies in
 * memory. Their results therefore stay usable after the Realm is closed.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.util.Log;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadActivePins;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadLookupItemsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.Loader;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshActivePins;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshContactsFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshTombstonesFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshUsersFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshVisitorSchedules;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.RefreshVisitorsFromLastEditDate;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.galvanix.openitemsdk.workitemlist.WorkItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's Realm operations by name: loads and background refreshes from the server (each one a
 * loader run on the caller's Realm), tombstone processing, and lookup-item reads.
 */
public class RealmHelper {
    private static final String TAG = "RealmHelper";

    /**
     * Receives the items a search found.
     */
    public interface DisplayItemsCallback {
        /**
         * Gets the items found before any failure, so the list may be empty but is never null.
         */
        void onResults(List<IDisplayItem> results);
    }

    /**
     * Only static members, so no instance is ever made.
     */
    private RealmHelper() {
    }

    /**
     * Deletes the default Realm's files. Every instance must be closed first, or nothing is
     * deleted and the failure is logged.
     */
    public static void deleteRealm() {
        try {
            RealmConfiguration configuration = Realm.getDefaultConfiguration();
            // The default configuration is null until one has been set, so the SDK's own
            // configuration then names the files to delete.
            if (configuration == null) {
                configuration = OpenItemSDK.getDefaultRealmConfiguration();
            }
            Realm.deleteRealm(configuration);
        } catch (Exception e) {
            Logger.e(TAG, "deleteRealm", e, true);
        }
    }

    /**
     * Shared guard for every load and refresh: when the Realm is missing or closed, the loader is
     * only logged and is never handed to the controller.
     */
    private static void load(Loader loader, Realm realm) {
        if (realm == null || realm.isClosed()) {
            Log.w(TAG, "No open Realm for " + loader.getClass().getSimpleName());
            return;
        }
        // Every load goes through the single RealmController instance, which decides how the
        // loader runs on the given Realm.
        RealmController.getInstance().load(loader, realm);
    }

    public static void loadActivePINS(Realm realm, IAsyncActivity activity, Realm.Transaction.OnSuccess onSuccess) {
        load(new LoadActivePins(activity, onSuccess), realm);
    }

    public static void loadLookupItemsFromLastEditDate(Realm realm, IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        load(new LoadLookupItemsFromLastEditDate(activity, filter, onSuccess), realm);
    }

    public static void refreshActivePINS(Realm realm) {
        load(new RefreshActivePins(), realm);
    }

    public static void refreshVisitorSchedules(Realm realm) {
        load(new RefreshVisitorSchedules(), realm);
    }

    public static void refreshContactsFromLastEditDate(Realm realm, String filter) {
        load(new RefreshContactsFromLastEditDate(filter), realm);
    }

    public static void refreshVisitorsFromLastEditDate(Realm realm, String filter) {
        load(new RefreshVisitorsFromLastEditDate(filter), realm);
    }

    public static void refreshUsersFromLastEditDate(Realm realm) {
        load(new RefreshUsersFromLastEditDate(), realm);
    }

    public static void refreshTombstonesFromLastEditDate(Realm realm, String filter, Realm.Transaction.OnSuccess onSuccess) {
        load(new RefreshTombstonesFromLastEditDate(filter, onSuccess), realm);
    }

    /**
     * A table a tombstone can name: its TableName spellings, model and key column.
     */
    private static class TombstoneTable {
        /**
         * Extra spellings accepted besides the model's simple class name.
         */
        final String[] names;
        final Class<? extends RealmObject> model;
        /**
         * Field compared with a tombstone's RecordGuid.
         */
        final String key;

        TombstoneTable(Class<? extends RealmObject> model, String key, String... names) {
            this.model = model;
            this.key = key;
            this.names = names;
        }

        /**
         * Checks the class name first and then each alias, all ignoring case. For example, "users"
         * matches UserContract through "Users", and "usercontract" matches it through the class
         * name.
         */
        boolean matches(String tableName) {
            if (model.getSimpleName().equalsIgnoreCase(tableName)) {
                return true;
            }
            for (String name : names) {
                if (name.equalsIgnoreCase(tableName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Entries are tried in order and the first match wins. "ActivePINS" tombstones delete
     * CaseContract rows. A new table needs an entry here with its key field, or its tombstones are
     * skipped.
     */
    private static final TombstoneTable[] TOMBSTONE_TABLES = {
            new TombstoneTable(CaseContract.class, "CaseGuid", "Cases", "ActivePINS"),
            new TombstoneTable(ContactContract.class, "ContactGuid", "Contacts"),
            new TombstoneTable(CustomerContactContract.class, "CustomersContactGuid", "CustomerContacts", "CustomersContacts"),
            new TombstoneTable(LookupItemContract.class, "LookupItemID", "LookupItems"),
            new TombstoneTable(UserContract.class, "UserGuid", "Users", "UserList"),
            new TombstoneTable(VisitorRealmContract.class, "VisitorGuid", "Visitors"),
            new TombstoneTable(VisitorScheduleContract.class, "VisitorScheduleGuid", "VisitorSchedules"),
    };

    /**
     * Deletes every stored row a tombstone names (TableName: the model's class name or the
     * server's table name, e.g. "Users"; RecordGuid: the row's key). Tombstones of unknown tables
     * are skipped. The tombstones themselves stay.
     */
    @SuppressWarnings("unchecked")
    public static void processTombstones(Realm realm) {
        if (realm == null || realm.isClosed()) {
            return;
        }
        try {
            // Tombstones are copied out as plain objects before the write starts, so the loop
            // inside the write reads copies rather than live results.
            final List<TombstoneContract> tombstones = realm.copyFromRealm(realm.where(TombstoneContract.class).findAll());
            // With no tombstones, no write is started at all.
            if (tombstones.isEmpty()) {
                return;
            }
            // All deletions run inside the one block handed to RealmController.write; r is the
            // Realm that block receives.
            RealmController.write(realm, r -> {
                int deleted = 0;
                for (TombstoneContract tombstone : tombstones) {
                    TombstoneTable table = tombstoneTable(tombstone.realmGet$TableName());
                    // A tombstone for an unknown table, or one with no key, is skipped rather than
                    // matching rows whose key is empty.
                    if (table == null || StringHelper.isNullOrEmpty(tombstone.realmGet$RecordGuid())) {
                        continue;
                    }
                    // The cast to Class<RealmObject> lets where() build a typed query for any
                    // listed model. Copying the matches into a list first keeps each
                    // deleteFromRealm from changing the collection being iterated.
                    List<RealmObject> rows = new ArrayList<RealmObject>(r.where((Class<RealmObject>) table.model)
                            .equalTo(table.key, tombstone.realmGet$RecordGuid()).findAll());
                    for (RealmObject row : rows) {
                        row.deleteFromRealm();
                        // Counts rows across all tombstones; one tombstone removes every row whose
                        // key field equals its RecordGuid.
                        deleted++;
                    }
                }
                Log.d(TAG, "processTombstones deleted " + deleted + " rows");
            });
        } catch (Exception e) {
            // Failures are logged and never reach the caller.
            Logger.e(TAG, "processTombstones", e, true);
        }
    }

    /**
     * A null or empty name gives null. Otherwise the name is trimmed before matching, so " Users "
     * finds UserContract.
     */
    private static TombstoneTable tombstoneTable(String tableName) {
        if (StringHelper.isNullOrEmpty(tableName)) {
            return null;
        }
        for (TombstoneTable table : TOMBSTONE_TABLES) {
            if (table.matches(tableName.trim())) {
                return table;
            }
        }
        return null;
    }

    /**
     * Records a step of a work item's processing in the crash log, tagged with its type and the
     * work item's guid.
     */
    public static void Log(WorkItem workItem, String type, String message) {
        // A missing work item or guid is logged as "-".
        String guid = workItem == null || workItem.workItemGuid == null ? "-" : workItem.workItemGuid.toString();
        // Logged at INFO with type as the tag, as in "[WorkItem <guid>] message".
        Crashlytics.getInstance().log(Log.INFO, type, "[WorkItem " + guid + "] " + message);
    }

    /**
     * Stored lookup items of the group (ignoring case), leaving out inactive ones, as copies
     * that outlive the Realm and may be changed freely, ordered by Sequence.
     */
    private static ArrayList<LookupItemContract> lookupItemsOfGroup(String groupName) {
        // A null or empty group returns an empty list without opening Realm.
        ArrayList<LookupItemContract> items = new ArrayList<>();
        if (StringHelper.isNullOrEmpty(groupName)) {
            return items;
        }
        // Opens its own default instance on the calling thread; the finally block closes it even
        // when the copy throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            for (LookupItemContract item : realm.copyFromRealm(realm.where(LookupItemContract.class).findAll())) {
                // Only an explicit false Active drops an item, so a null Active counts as active.
                // An item with a null GroupName never matches.
                if (groupName.equalsIgnoreCase(item.realmGet$GroupName()) && !Boolean.FALSE.equals(item.realmGet$Active())) {
                    items.add(item);
                }
            }
        } finally {
            realm.close();
        }
        // Ascending by Sequence, e.g. 3,1,2 becomes 1,2,3. The sort is stable, so equal sequences
        // keep their stored order, and Integer.compare avoids the overflow that subtraction could
        // cause.
        Collections.sort(items, (a, b) -> Integer.compare(a.getSequence(), b.getSequence()));
        return items;
    }

    public static ArrayList<IDisplayItem> findLookupItemsByGroupName(String groupName) {
        try {
            // Any failure is logged and gives an empty list, never null.
            return new ArrayList<IDisplayItem>(lookupItemsOfGroup(groupName));
        } catch (Exception e) {
            Logger.e(TAG, "findLookupItemsByGroupName", e, true);
            return new ArrayList<>();
        }
    }

    /**
     * Names of the group's lookup items, in Sequence order: the options of a radio control.
     */
    public static String[] findLookupItemNamesByGroupName(String groupName) {
        try {
            ArrayList<LookupItemContract> items = lookupItemsOfGroup(groupName);
            // One slot per item in Sequence order; an item without a name leaves a null entry.
            String[] names = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                names[i] = items.get(i).realmGet$Name();
            }
            return names;
        } catch (Exception e) {
            Logger.e(TAG, "findLookupItemNamesByGroupName", e, true);
            return new String[0];
        }
    }

    /**
     * The group's lookup items whose name or code contains the search text (ignoring case),
     * handed to the callback before this returns. Without a group name every group is searched.
     */
    public static void findLookupItemsBySearchTextWithCallback(String searchText, String groupName, DisplayItemsCallback callback) {
        List<IDisplayItem> results = new ArrayList<>();
        try {
            // Null text becomes "", and every string contains "", so an empty search matches each
            // active item that has a non-null searchable. Both sides are lowercased with the
            // default locale.
            String text = searchText == null ? "" : searchText.trim().toLowerCase(Locale.getDefault());
            Realm realm = Realm.getDefaultInstance();
            List<LookupItemContract> items;
            try {
                // The Realm is closed before the loop, so filtering works only on the copies.
                items = realm.copyFromRealm(realm.where(LookupItemContract.class).findAll());
            } finally {
                realm.close();
            }
            for (LookupItemContract item : items) {
                if (!StringHelper.isNullOrEmpty(groupName) && !groupName.equalsIgnoreCase(item.realmGet$GroupName())) {
                    continue;
                }
                if (Boolean.FALSE.equals(item.realmGet$Active())) {
                    continue;
                }
                // Stops at the first matching searchable, so each item is added at most once.
                for (String searchable : item._searchables()) {
                    if (searchable != null && searchable.toLowerCase(Locale.getDefault()).contains(text)) {
                        results.add(item);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "findLookupItemsBySearchTextWithCallback", e, true);
        }
        // The callback runs synchronously on the caller's thread; a null callback drops the
        // results.
        if (callback != null) {
            callback.onResults(results);
        }
    }
}
