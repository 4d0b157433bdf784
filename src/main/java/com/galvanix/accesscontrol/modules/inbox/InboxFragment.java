/*
 * Shows inbox messages stored in a local Realm database, with counted filter chips, text search,
 * multi-select, swipe-to-delete, bulk delete and read actions, and a shared CSV export. onCreate
 * opens the Realm and builds both adapters over live query results. onCreateView attaches them to
 * the views, and onResume pulls changed messages from the server into Realm, so the live results
 * redraw the list. Deletes are flagged with isMarkedAsDeleted, sent to the server, and removed
 * once it returns code 200. Read marks are stored locally in the server's response callback. One
 * Realm instance serves every callback and is closed in onDestroy.
 */
package com.galvanix.accesscontrol.modules.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.SearchBoxWidget;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.modules.inbox.adapters.InboxFilterAdapter;
import com.galvanix.accesscontrol.modules.inbox.adapters.InboxMessageAdapter;
import com.galvanix.accesscontrol.modules.inbox.lib.filters.InboxAllFilter;
import com.galvanix.accesscontrol.modules.inbox.lib.filters.InboxFilter;
import com.galvanix.accesscontrol.modules.inbox.lib.filters.InboxUrgentFilter;
import com.galvanix.accesscontrol.modules.inbox.model.MessageRepository;
import com.galvanix.accesscontrol.modules.inbox.utils.InboxHelper;
import com.galvanix.accesscontrol.modules.inbox.utils.OnInboxMessageSelectListener;
import com.galvanix.accesscontrol.modules.inbox.utils.OnMessageClickListener;
import com.galvanix.accesscontrol.modules.inbox.utils.SwipeToDeleteCallback;
import com.galvanix.accesscontrol.utils.CSVWriter;
import com.galvanix.openitemsdk.controls.SwipeRefreshLayout;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpRequestAsyncTask;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Case;
import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment  {

    /**
     * Result set of the latest non-empty search; onSearch replaces it on every such change and
     * hands it to mAdapter.
     */
    private RealmResults<InboxMessage> inbox;

    /**
     * Created in onCreate only when a Realm was obtained; onResume skips its cleanup call while
     * this stays null.
     */
    private MessageRepository mRepository;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mInboxRecycler;
    private RecyclerView mFilterRecycler;
    /**
     * Tag of the filter that matches every message: filterByCategory and both bulk actions add no
     * tag condition for it.
     */
    private static final String TAG_ALL = "ALL";

    InboxMessageAdapter mAdapter;
    private InboxFilterAdapter mfilterAdapter;

    private SearchBoxWidget searchBox;
    private RadioGroup inbox_filter_bar;
    private ConstraintLayout inboxActionBar;
    private ProgressBar loading;

    private TextView bDelete;
    private TextView bMarkAsRead;

    @Nullable
    public SwipeRefreshLayout swipeContainer;

    /**
     * Root view returned by onCreateView; the snackbar and all view wiring are skipped while it is
     * null.
     */
    private View _view;
    FragmentActivity _activity;

    /**
     * Holds the subscriptions started in onResume; disposed in onPause.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Spinner shown around the bulk delete transaction; it is created at the end of onCreate, so
     * markAllAsDeleted relies on onCreate having finished without an exception.
     */
    private ProgressDialog deleteMessagesDialog;

    private static final String TAG = "InboxFragment";

    private Realm realm;

    /**
     * Holds each filter's counted result set so it stays reachable; Realm stops delivering change
     * notifications for results that are garbage collected.
     */
    private ArrayList<RealmResults<InboxMessage>> listeners;

    /**
     * Hides the soft keyboard when Enter is pressed in the search box.
     */
    private View.OnKeyListener onSearchBoxKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of Enter acts, so one press does not run the handler twice,
            // and only while the fragment is attached to an activity.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)
                    && getActivity() != null) {

                try
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                } catch(NullPointerException ex)
                {
                    // A missing input service or window token is only logged; the key is still
                    // consumed.
                    Log.d(TAG, ex.toString());
                }

                return true;
            }
            // Every other key is left to the field's default handling.
            return false;
        }
    };

    /**
     * Both getters read _activity, which onCreateView assigns, so they are only usable after the
     * view has been created.
     */
    public WeakReference<View> getWeakContentView() {
        return new WeakReference<View>(_activity.findViewById(android.R.id.content));
    }

    public WeakReference<Context> getWeakContext() {
        return new WeakReference<Context>(_activity);
    }

    /**
     * Opens the search box's overflow popup, themed with InboxPopupStyle and aligned to the end of
     * the tapped drawable; each of the three items starts its bulk action, and every item click is
     * reported as handled. A null target opens nothing.
     */
    private SearchBoxWidget.DrawableClickListener onSearchBoxMenuClick = (target, drawableHit) -> {

        if (target != null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.InboxPopupStyle);
            final PopupMenu popup = new PopupMenu(wrapper, target, Gravity.END);
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.menu_inbox_delete:
                        onMarkAllDelete();
                        break;
                    case R.id.menu_inbox_read:
                        onMarkAllAsRead();
                        break;
                    case R.id.menu_inbox_export:
                        onExport();
                        break;
                }
                return true;
            });

            Menu menu = popup.getMenu();
            MenuInflater inflater = popup.getMenuInflater();

            inflater.inflate(R.menu.menu_inbox, menu);
            popup.show();
        }
    };

    /**
     * Asks for confirmation before flagging every message in the current view; YES runs
     * markAllAsDeleted and CANCEL only closes the dialog.
     */
    private void onMarkAllDelete() {

        if(mfilterAdapter != null) {
            String context = mfilterAdapter.getActiveFilter().getLabel();
            // Any search text replaces the chip label. The label includes any count the change
            // listeners appended, so with no search text the Urgent chip gives 'Delete all: Urgent
            // (3) Messages?', and with text typed it gives 'Delete all: Filtered Messages?'.
            context = (!StringHelper.isNullOrEmpty(searchBox.getText().toString())) ? "Filtered" : context;

            new ActionDialog.Builder(getActivity())
                    .setTitle("Delete All")
                    .setMessage("Are you sure you wish to Delete all: " + context + " Messages?")
                    .setPrimaryAction(new ActionDialogButton("YES", (fragment, button) -> {
                        markAllAsDeleted();
                        fragment.dismiss();
                    }))
                    .setSecondaryAction(new ActionDialogButton("CANCEL", (fragment, button) -> {
                        fragment.dismiss();
                    }))
                    .create()
                    .show();
        }
    }

    /**
     * Flags the messages matching the active filter and the search text as deleted, inside the
     * callback handed to the adapter's markAllAsDeleted; nothing happens without a Realm or a
     * filter adapter.
     */
    private void markAllAsDeleted(){
        if (mAdapter != null) {
            mAdapter.markAllAsDeleted(() -> {
                if(realm != null && mfilterAdapter != null) {

                    // The transaction below runs synchronously on this thread, so the spinner is
                    // dismissed right after it finishes.
                    deleteMessagesDialog.show();

                    realm.executeTransaction(transaction -> {

                        // Starting from unflagged rows means a row already waiting for server
                        // deletion is not written again.
                        RealmQuery<InboxMessage> query = realm
                                .where(InboxMessage.class)
                                .equalTo("isMarkedAsDeleted", false)
                            ;

                        // URGENT is matched on its message types, as the list shows it, and any
                        // other non-ALL tag against messageTag.
                        if(mfilterAdapter.getActiveFilter().getTag().equals("URGENT")) {
                            InboxUrgentFilter.ofUrgentType(query);
                        } else if(!mfilterAdapter.getActiveFilter().getTag().equals(TAG_ALL)) {
                            query.and().equalTo("messageTag", mfilterAdapter.getActiveFilter().getTag());
                        }

                        // Search text narrows the set further to rows whose subject or body
                        // contains it, ignoring case, e.g. 'gate' also keeps a subject containing
                        // 'Gate'.
                        if(searchBox != null && !StringHelper.isNullOrEmpty(searchBox.getText())){
                            String searchTxt = searchBox.getText().toString();
                            query.beginGroup()
                                    .contains("subject", searchTxt, Case.INSENSITIVE)
                                    .or()
                                    .contains("body", searchTxt, Case.INSENSITIVE)
                                    .endGroup();
                        }

                        RealmResults<InboxMessage> messageResults = query.findAll();
                        // One bulk setValue flags every matched row inside the same transaction.
                        messageResults.setValue("isMarkedAsDeleted", true);

                        // Clearing the box fires onSearch, which shows the active filter's results
                        // again.
                        searchBox.setText("");
                    });

                    deleteMessagesDialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends every unread message of the active filter to the server as read, then sets isRead
     * locally in the response callback; search text does not narrow this set.
     */
    private void onMarkAllAsRead() {

        if (mAdapter != null) {
            mAdapter.markAllAsRead( () -> {
                if(realm != null && mfilterAdapter != null) {
                    // Only unread rows are taken, so sendMessagesRead receives no message it would
                    // skip.
                    RealmQuery<InboxMessage> query = realm
                            .where(InboxMessage.class)
                            .equalTo("isRead", false);

                    if(mfilterAdapter.getActiveFilter().getTag().equals("URGENT")) {
                        InboxUrgentFilter.ofUrgentType(query);
                    } else if(!mfilterAdapter.getActiveFilter().getTag().equals(TAG_ALL)) {
                        query.and()
                             .equalTo("messageTag", mfilterAdapter.getActiveFilter().getTag());
                    }


                    RealmResults<InboxMessage> messageResults = query.findAll();

                    // With no unread rows no request is made. The rows are copied out of Realm as
                    // detached objects before being passed on.
                    if (messageResults.size() > 0)
                        sendMessagesRead(new ArrayList<>(realm.copyFromRealm(messageResults)), httpResponse -> {
                            // The local read flag is set in the response callback whatever the
                            // response holds, unless the Realm was closed with the screen.
                            if (realm.isClosed())
                                return;
                            realm.executeTransaction(realm1 -> {
                                try {
                                    messageResults.setValue("isRead", true);
                                } catch (Exception e) {
                                    // A failure is recorded and reported with a retry snackbar
                                    // posted to the main thread.
                                    Crashlytics.getInstance().recordException(e);
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(() -> showExceptionSnackbar("Failed to Mark All as Read. Please Retry"));
                                }
                            });
                        });
                }
            });
        }
    }

    /**
     * Shows a short failure snackbar anchored to R.id.anchor and coloured with access_failure; it
     * is skipped when the view is gone or the activity is finishing.
     */
    private void showExceptionSnackbar(String ex){
        if(_view != null && getActivity() != null && !getActivity().isFinishing()) {
            Snackbar snackbar = Snackbar.make(_view.findViewById(R.id.anchor), ex, Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.access_failure));
            snackbar.show();
        }
    }

    /**
     * Exports the selected messages to a CSV file and offers it for sharing, or exports the whole
     * active filter list when nothing is selected. It runs only while external storage reports
     * mounted.
     */
    private void onExport(){

        ExporterTask exportTask = new ExporterTask();

        if(mAdapter != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            ArrayList<InboxMessage> toExport = null;

            if(mAdapter.getMessageSelection().size() > 0) {

                // Selected messages are copied one by one as detached objects, so the background
                // task can read them off the Realm's thread.
                toExport = new ArrayList();
                for (InboxMessage msg : mAdapter.getMessageSelection())
                    toExport.add(realm.copyFromRealm(msg));
            }
            else
                toExport = new ArrayList(realm.copyFromRealm(filterByCategory(mfilterAdapter.getActiveFilter().getTag())));

            // The list goes in as the task's single parameter and is read back as lists[0].
            exportTask.execute(toExport);
        }
    }

    /**
     * Base name of the export file; doInBackground appends a date string and .csv.
     */
    private static final String FILENAME = "inbox_export";

    /**
     * Writes the messages to a CSV file in the app's internal files directory in the background,
     * then shares it through FileProvider; a spinner covers the work.
     */
    private class ExporterTask extends AsyncTask<ArrayList<InboxMessage>, Void, String>
    {
        ProgressDialog dialog;

        /**
         * The dialog is built with the activity that is present when onExport creates the task.
         */
        public ExporterTask() {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Exporting CSV");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(ArrayList<InboxMessage>... lists) {

            // The name is built once and returned, so onPostExecute opens the same file, e.g.
            // inbox_export-<date>.csv with the date from InboxHelper.dateString.
            String filename = FILENAME + "-" +  InboxHelper.dateString(new Date()) + ".csv";
            File file =  new File(getContext().getFilesDir(), filename);

            Log.d(TAG, file.getAbsolutePath());
            try  {
                FileWriter csvWriter = new FileWriter(file);
                CSVWriter exporter  = new CSVWriter(csvWriter);
                // Header row with four columns; InboxHelper.messageAsCsvExport supplies one row
                // per message beneath it.
                exporter.writeNext(new String[]{"creationDate","messageType", "subject", "body"});

                for (InboxMessage msg : lists[0]) {
                    exporter.writeNext(InboxHelper.messageAsCsvExport(msg));
                }
                exporter.close();

            } catch (IOException e) {
                Log.e(TAG, e.toString());
                Crashlytics.getInstance().recordException(e);
            }

            return filename;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();
            // Rebuilds the file handle from the returned name, in the same files directory the
            // background step used.
            File file =  new File(getContext().getFilesDir(), result);

            // The authority is the package name plus .fileprovider, which has to match a
            // FileProvider declared in the app manifest, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider",file);
            Log.d(TAG, contentUri.toString());

            if (contentUri != null && getActivity().getContentResolver() != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Grants the receiving app read access to the content URI, since the file sits in
                // this app's private storage.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Inbox Export");
                startActivity(Intent.createChooser(shareIntent, "Share Inbox Export"));
            }
        }
    }

    /**
     * Swaps the message list between search results and the active filter's results as the search
     * text changes; only afterTextChanged acts.
     */
    private TextWatcher onSearch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if(realm != null) {
                    if(mAdapter != null) {
                        // Non-empty text searches every message not flagged as deleted, whatever
                        // filter is active. Unlike filterByCategory, this query neither checks
                        // isActive nor sorts.
                        if (s.length() != 0) {
                            // findAllAsync returns at once and the results fill in later, so the
                            // adapter may first receive an empty collection.
                            inbox = realm.where(InboxMessage.class)
                                    .beginGroup()
                                    .contains("subject", s.toString(), Case.INSENSITIVE)
                                    .or()
                                    .contains("body", s.toString(), Case.INSENSITIVE)
                                    .endGroup()
                                    .and()
                                    .equalTo("isMarkedAsDeleted", false)
                                    .findAllAsync();

                            mAdapter.updateData(inbox);
                        } else {
                            // Empty text, e.g. after the box is cleared, restores the active
                            // filter's list.
                            if(mfilterAdapter != null) {
                                InboxFilter filter = mfilterAdapter.getActiveFilter();
                                if(filter != null)
                                    mAdapter.updateData(filterByCategory(filter.getTag()));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure is logged and recorded, and the list stays as it was.
                Log.e(TAG, "Inbox Exception in afterTextChanged: " + ex.toString());
                Crashlytics.getInstance().recordException(ex);
            }
        }
    };

    /**
     * Opens MessageActivity for the tapped message, passing the message as an extra.
     */
    private OnMessageClickListener onClickListener = (view, item) -> {
        try
        {
            Crashlytics.getInstance().log(Log.DEBUG, TAG, "Opening message: " + item.toString());
            Intent setIntent = new Intent(getActivity(), MessageActivity.class)
                    .putExtra(AppData.MESSAGE_EXTRA, item);
            // The request is started from the activity, so the result reaches the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(setIntent, AppData.INTENT_MESSAGE_ACTIVITY);
        } catch (Exception ex) {
            Log.e(TAG, "Inbox Exception: " + ex.toString());
            Crashlytics.getInstance().recordException(ex);
        }

    };

    /**
     * Switches between the filter bar and the selection action bar as the selection fills and
     * empties.
     */
    private OnInboxMessageSelectListener onSelectItemListener = new OnInboxMessageSelectListener() {

        @Override
        public void OnItemSelect(InboxMessage item, int position) {
            // Any non-empty selection shows the action bar in place of the filter chips.
            if(mAdapter.getMessageSelection().size() >= 1) {
                inboxActionBar.setVisibility(View.VISIBLE);
                inbox_filter_bar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemDeselect(InboxMessage item, int position) {
            // The chips come back only when the last selected item is removed; the change is
            // posted to the main thread.
            if(mAdapter.getMessageSelection().size() == 0) {
                getActivity().runOnUiThread(() -> {

                    inboxActionBar.setVisibility(View.GONE);
                    inbox_filter_bar.setVisibility(View.VISIBLE);
                });
            }
        }
    };


    /**
     * Ends the subscriptions that onResume added.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    /**
     * Opens the Realm and builds the filter chips and the message adapter before onCreateView
     * attaches them. Any exception is logged and recorded, which leaves the later fields null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            // The Realm opened here is closed in onDestroy.
            realm = RealmController.getInstance().getDefaultInstance(true);

            if(realm != null)
                mRepository = new MessageRepository(realm);

            listeners = new ArrayList<>();
            mfilterAdapter = new InboxFilterAdapter();
            // Filters are added in chip order; ALL is made active below.
            mfilterAdapter.addFilter(new InboxAllFilter("All", TAG_ALL));
            mfilterAdapter.addFilter(new InboxUrgentFilter("Urgent", "URGENT"));
            mfilterAdapter.addFilter(new InboxFilter(getString(R.string.lblInboxCourtesy), "COURTESY"));
            mfilterAdapter.addFilter(new InboxFilter(getString(R.string.lblInboxGeneral), "GENERAL"));
            mfilterAdapter.addFilter(new InboxFilter(getString(R.string.promotions), "PROMOTIONS"));

            // The Courtesy chip is removed only when both the pre-book and the regulars options
            // are off.
            if (!AppData.getInstance().getMobileAppPreBook() && !AppData.getInstance().getMobileAppRegulars())
            {
                mfilterAdapter.removeFilter(new InboxFilter(getString(R.string.lblInboxCourtesy), "COURTESY"));
            }

            mfilterAdapter.setActiveFilter(TAG_ALL);

            // The adapter starts on the live result set of the ALL filter.
            mAdapter = new InboxMessageAdapter(filterByCategory(mfilterAdapter.getActiveFilter().getTag()));

            mAdapter.addOnInboxMessageSelectListener(onSelectItemListener);
            mAdapter.addOnClickListener(onClickListener);

            // Tapping a chip swaps the adapter to that tag's live results.
            mfilterAdapter.setOnFilterListener(tag -> mAdapter.updateData(filterByCategory(tag)));

            // Each filter gets its own result set; its size is shown in the chip label and kept
            // current by a change listener.
            for (InboxFilter filter : mfilterAdapter.getFilters()) {

                // findAll runs synchronously, so the size read below is already loaded.
                RealmResults results = filter.getQuery(realm).findAll();

                // On every change the chip label is rebuilt the same way refreshUnreadMessages
                // builds it, and the update is posted to the main thread.
                results.addChangeListener((RealmChangeListener<RealmResults<InboxMessage>>) models -> {

                    InboxFilter updatedFilter;
                    if (results.size() == 0)
                        updatedFilter = filter;
                    else
                        updatedFilter = new InboxFilter(filter.getLabel() + " (" + results.size() + ")", filter.getTag());

                    getActivity().runOnUiThread(() -> {
                        mfilterAdapter.updateFilter(updatedFilter);
                    });
                });

                listeners.add(results);

                // Sets the starting count label right away, since the listener fires only on later
                // changes.
                InboxFilter updatedFilter = refreshUnreadMessages(filter, results);

                mfilterAdapter.updateFilter(updatedFilter);
            }

            // The spinner needs an activity, which is already attached by the time onCreate runs.
            deleteMessagesDialog = new ProgressDialog(getActivity());
            deleteMessagesDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            deleteMessagesDialog.setMessage("Deleting Messages");

        } catch (Exception ex) {
            Log.e(TAG, "Realm Exception" +ex.toString());
            Crashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Returns the filter unchanged for an empty set. Otherwise it returns a new filter with the
     * same tag and the row count appended to its label, e.g. 'Urgent' with 3 rows gives 'Urgent
     * (3)'.
     */
    @NonNull
    private InboxFilter refreshUnreadMessages(InboxFilter filter, RealmResults<InboxMessage> results) {
        return results.size() == 0 ? filter : new InboxFilter(filter.getLabel() + " (" + results.size() + ")", filter.getTag());
    }

    /**
     * Inflates the inbox layout and attaches the adapters built in onCreate to the recyclers, the
     * search box and the action buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the base Fragment implementation is used, which returns null unless
        // a layout was passed to the constructor, so all wiring below is skipped.
        if(container == null)
            _view = super.onCreateView(inflater, container,savedInstanceState);
        else {
            _view = inflater.inflate(R.layout.inbox, container, false);
        }

        // Cached for the weak-reference getters and the response callbacks.
        _activity = getActivity();

        setHasOptionsMenu(true);

        AccessControlApplication app;

        if(getActivity() != null)
            app = (AccessControlApplication) getActivity().getApplication();

        if(_view != null) {
            try
            {
                loading = _view.findViewById(R.id.progress_loading);

                swipeContainer = _view.findViewById(R.id.swipe_refresh_container);
                swipeContainer.setColorSchemeColors(
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.lightblue),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.lightblue));

                // A pull-to-refresh fetches from the server and scrolls to the top once the
                // response is stored.
                swipeContainer.setOnRefreshListener(() -> fetchMessages(true, true));

                searchBox = _view.findViewById(R.id.et_search_inbox);
                searchBox.addTextChangedListener(onSearch);
                searchBox.setOnKeyListener(onSearchBoxKeyListener);
                searchBox.setDrawableClickListener(onSearchBoxMenuClick);


                mFilterRecycler = _view.findViewById(R.id.recycle_filter);
                // Filter chips scroll horizontally in a single row.
                mFilterRecycler.setLayoutManager(new LinearLayoutManager(_activity, LinearLayoutManager.HORIZONTAL, false));
                mFilterRecycler.setAdapter(mfilterAdapter);

                mInboxRecycler = _view.findViewById(R.id.recycler_inbox);
                mInboxRecycler.setHasFixedSize(true);
                mLayoutManager = new LinearLayoutManager(_activity);
                mInboxRecycler.setLayoutManager(mLayoutManager);
                // Enables pull-to-refresh only while the list is at its top; see
                // OnInboxScrollListener.
                mInboxRecycler.addOnScrollListener(OnInboxScrollListener);

                // The swipe callback is given mAdapter and onDelete, so both have to exist from
                // onCreate before this line runs.
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                        new SwipeToDeleteCallback(getContext(), mAdapter, onDelete));
                itemTouchHelper.attachToRecyclerView(mInboxRecycler);

                mInboxRecycler.setAdapter(mAdapter);

                // Action bar with Mark as Read and Delete, shown instead of the filter bar while
                // messages are selected.
                inboxActionBar = _view.findViewById(R.id.inbox_action_bar);
                inbox_filter_bar = _view.findViewById(R.id.inbox_filter_bar);

                bMarkAsRead = _view.findViewById(R.id.tv_mark_as_read);
                bMarkAsRead.setOnClickListener(onMarkAsReadClickListener);

                bDelete = _view.findViewById(R.id.tv_delete);
                bDelete.setOnClickListener(onDeleteClickListener);
            }
            catch (Exception e) {
                Crashlytics.getInstance().recordException(e);
            }
        }


        return _view;
    }

    /**
     * Requests up to 100 messages from the server and merges them into Realm, then reports the
     * active filter's messages as received. scrollToTop scrolls the list to the first row after
     * the rows are stored.
     */
    public void fetchMessages(boolean refreshCount, boolean scrollToTop) {

        try
        {
            OrderedRealmCollection<InboxMessage> messages = filterByCategory(mfilterAdapter.getActiveFilter().getTag());
            // The spinner shows only when the current list is empty; otherwise the existing rows
            // stay visible during the request.
            if(messages.size() == 0) {
                loading.setVisibility(View.VISIBLE);
            }

            if(realm != null) {
                // Paging starts at 0 with a limit of 100 and includes received messages; the
                // message types come from the user's notification tags.
                String MessagesURL = APIHelper.getBaseUrlWithPathString("Contacts/Messages");

                Map<String, String> params = new HashMap<>();

                params.put("start", "0");
                params.put("limit", "100");
                params.put("hideReceived", "false");
                params.put("MessageTypes", AppData.getInstance().getUserNotificationTags());

                // When a stored modification date exists, it is sent as LastModifiedDate,
                // formatted to the second with no zone in the US locale. When
                // getLastModifiedDateUTC returns null, the parameter is left out.
                Date lastModified = RealmController.getInstance().getLastModifiedDateUTC(InboxMessage.class, realm);
                if (lastModified != null) {
                    String strStartDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(lastModified);
                    params.put("LastModifiedDate", strStartDate);
                }

                // The response is handled in this callback; every path ends by stopping the
                // refresh animation and hiding the spinner.
                HttpClientHelper.volleyPOSTFormData(MessagesURL, params, (result) -> {
                    try
                    {
                        if (result.Error == null)
                        {
                            if (result.JSONArrayResult != null)
                            {
                                // All messages of the response are written in a single
                                // transaction.
                                realm.executeTransaction(realmBg -> {
                                    for (int i = 0; i < result.JSONArrayResult.length(); i++)
                                    {
                                        try
                                        {
                                            // Each element is handled on its own, so one bad entry
                                            // is logged without dropping the rest.
                                            JSONObject message = (JSONObject) result.JSONArrayResult.get(i);
                                            Log.d(TAG, message.toString());
                                            try
                                            {
                                                InboxMessage item = new InboxMessage(message);
                                                // Matching is by messageGuid; a guid not yet stored
                                                // is copied into Realm as a new row.
                                                InboxMessage storeItem = realmBg.where(InboxMessage.class).equalTo("messageGuid", item.getMessageGuid()).findFirst();
                                                // A stored message only takes over the read and active state.
                                                if (storeItem == null) {
                                                    realmBg.copyToRealm(item);
                                                }
                                                else {
                                                    storeItem.setRead(item.realmGet$isRead());
                                                    storeItem.setActive( item.realmGet$isActive());
                                                }

                                            } catch (JSONException ex) {
                                                Log.e(TAG,"Error inserting inbox message: " + ex.toString());
                                            }

                                        } catch (Exception e) {
                                            // get(i) can throw a JSONException, which reaches this
                                            // catch and shows a processing-error alert; other
                                            // errors are only logged. Both are then passed to
                                            // ExceptionHelper.
                                            if (e instanceof JSONException) {
                                                DialogHelper.showAlertDialog(_activity, getString(R.string.error), getString(R.string.error_processing_message));
                                            }
                                            else
                                                Log.d(TAG, e.toString());

                                            ExceptionHelper.handleException(_activity, e);
                                        }
                                    }
                                });

                                // Scrolling waits until the rows are stored.
                                if(scrollToTop)
                                    mInboxRecycler.smoothScrollToPosition(0);

                                try
                                {
                                    // Reports the active filter's messages to the server as
                                    // received; sendMessagesReceived sends only those whose
                                    // isReceived is false.
                                    if(mfilterAdapter != null && mfilterAdapter.getActiveFilter() != null) {
                                        sendMessagesReceived(new ArrayList(realm.copyFromRealm(filterByCategory(mfilterAdapter.getActiveFilter().getTag()))));
                                    }

                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                    Crashlytics.getInstance().recordException(e);
                                }
                            }
                            else
                            {
                                //To handle error for user message
                                AccessControlApplication.handleReturnCodeOperationResult(getActivity(), getWeakContentView(), result);
                            }
                        }
                        else if (result.Error instanceof UnknownHostException || result.Error instanceof HttpHostConnectException) {
                            // An unknown host or a refused connection shows the offline indicator
                            // and an alert asking the user to check the connection.
                            DialogHelper.showInternetDisconnected(getWeakContentView());
                            DialogHelper.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.check_internet_connection));
                        }
                        else
                        {
                            // Any other request error is logged and passed to ExceptionHelper.
                            Log.e(TAG, result.Error.toString());
                            ExceptionHelper.handleException(getActivity(), result.Error);
                        }
                    }
                    catch (Exception e) {
                        ExceptionHelper.handleException(getActivity(), e);
                    } finally {
                        // Runs after any reply, so the pull-to-refresh animation and the spinner
                        // do not stay on.
                        swipeContainer.setRefreshing(false);
                        loading.setVisibility(View.GONE);
                    }
                });
            }
        }
        catch (Exception e) {
            Log.d(TAG, "Error: " + e.toString());
            ExceptionHelper.handleException(getActivity(), e);
        }
    }

    /**
     * Tells the server which of the given messages have been received. The guids are joined with a
     * trailing comma, e.g. g1 unreceived, g2 received and g3 unreceived give 'g1,g3,'. The local
     * isReceived flag is not changed here.
     */
    public void sendMessagesReceived(ArrayList<InboxMessage> messages)
    {
        String messageGuids = "";
        for(InboxMessage message : messages)
        {
            if (!message.realmGet$isReceived()) {
                messageGuids += message.getMessageGuid() + ",";
            }
        }

        // When every message is already received, no request is sent.
        if (messageGuids.isEmpty())
            return;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("ids", messageGuids);

        String format = "{0}Contacts/ReceivedMessages/";
        String url = MessageFormat.format(format, AppData.getInstance().getBaseUrl());
        HttpClientHelper.volleyPOSTFormData(url, postParams, (result) -> {
            try
            {
                // A missing response, a request error or a non-object body is ignored; a
                // ReturnCode other than 200 is only logged.
                if (result == null || result.Error != null || result.JSONObjectResult == null)
                {
                    return;
                }

                int returnCode = result.JSONObjectResult.getInt("ReturnCode");
                if (returnCode != 200)
                {
                    Log.d(TAG, "[sendMessagesReceived] Response Code : " + returnCode);
                }
            }
            catch (Exception e) {
                ExceptionHelper.handleException(getActivity(), e);
            }
        });
    }

    /**
     * Sends the unread ones among the given messages to the server as read, joined with a trailing
     * comma, and calls del with the response. Returns false without a request when none is unread,
     * and del is then not called.
     */
    public boolean sendMessagesRead(ArrayList<InboxMessage> messages, HttpRequestAsyncTask.HttpResponseDelegate del)
    {
        String messageGuids = "";
        for(InboxMessage message : messages)
        {
            if (!message.realmGet$isRead()) {
                messageGuids += message.getMessageGuid() + ",";
            }
        }

        if (messageGuids.isEmpty())
            return false;

        // The spinner is hidden again in the response callback.
        loading.setVisibility(View.VISIBLE);

        Map<String, String> postParams = new HashMap<>();
        postParams.put("ids", messageGuids);

        String format = "{0}Contacts/ReadMessages/";
        String url = MessageFormat.format(format, AppData.getInstance().getBaseUrl());

        Log.d(TAG, "sendMessagesRead: " + url);

        HttpClientHelper.volleyPOSTFormData(url, postParams, (result) -> {
            // The delegate runs first, so its local writes are made before the refetch is started.
            del.onPostExecute(result);
            fetchMessages(true, false);
            loading.setVisibility(View.GONE);
        });

        return true;
    }

    /**
     * The local read flag is set only when the request reported no error and the Realm is still
     * open. The fetch and the delegate run in both cases.
     */
    public void requestMarkAsRead(String messageGuid, HttpRequestAsyncTask.HttpResponseDelegate delegate)
    {

        // Same endpoint as sendMessagesRead, but for one guid and without the unread check.
        String format = "{0}Contacts/ReadMessages/";
        String url = MessageFormat.format(format, AppData.getInstance().getBaseUrl());

        Map<String, String> postParams = new HashMap<>();
        postParams.put("ids", messageGuid);

        HttpClientHelper.volleyPOSTFormData(url, postParams, (result) -> {

            // The stored row is looked up by guid inside the transaction; a row that no longer
            // exists is skipped.
            if(result.Error == null && !realm.isClosed())
                realm.executeTransaction(realmBg -> {
                    try {
                        InboxMessage storeItem = realmBg
                                .where(InboxMessage.class)
                                .equalTo("messageGuid", messageGuid)
                                .findFirst();
                        if(storeItem != null)
                            storeItem.setRead(true);
                    } catch (Exception ex) {
                        Crashlytics.getInstance().log("Dismiss Message: Response");
                        Crashlytics.getInstance().recordException(ex);
                    }
                });
            fetchMessages(true, false);
            delegate.onPostExecute(result);
        });
    }

    /**
     * Asks the server to delete one message by guid, sending the member number with it. The
     * refetch is started before delegate receives the response, and the local row is not changed
     * here.
     */
    public void requestDeleteMessage(String messageGuid, HttpRequestAsyncTask.HttpResponseDelegate delegate)
    {
        String format = "{0}Contacts/DeleteMessages?";

        String url = MessageFormat.format(format, AppData.getInstance().getBaseUrl());

        // The default parameters go on the URL, while the guid and the member number go in the
        // form body.
        url = APIHelper.appendDefaultParameters(url);

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("ContactMessageGuids", messageGuid);
        postParams.put("ContactNumber", AppData.getInstance().getMemberNumber());

        HttpClientHelper.volleyPOSTFormData(url, postParams, 5000, (result) -> {
            fetchMessages(true, false);
            delegate.onPostExecute(result);
        });
    }

    /**
     * Flags the given messages as deleted in Realm, then sends the guids of every flagged row to
     * the server, and removes those rows once it answers with ReturnCode 200. Failures are
     * recorded.
     */
    private InboxMessageAdapter.OnDeleteCallback onDelete = (messages) -> {

        try {
            if(realm != null && getActivity() != null) {

                RealmQuery<InboxMessage> query = realm.where(InboxMessage.class);

                int count = 0;

                // Builds one OR chain of guid matches, e.g. messages a, b and c give guid == a OR
                // guid == b OR guid == c; the last one gets no trailing or().
                for (InboxMessage msg : messages) {
                    if (msg != null) {
                        if (count == (messages.size() - 1))
                            query.equalTo("messageGuid", msg.getMessageGuid());
                        else
                            query.equalTo("messageGuid", msg.getMessageGuid()).or();
                    }

                    ++count;
                }

                // count ends equal to the list size, so the query runs only for a non-empty list.
                if (count > 0) {
                    RealmResults<InboxMessage> messageResults = query.findAll();
                    realm.executeTransaction(realmBg -> messageResults.setValue("isMarkedAsDeleted", true));
                }

                // Collects every flagged row, not just the ones passed in. Rows flagged earlier,
                // e.g. by markAllAsDeleted or in a delete that got no 200, are sent again with
                // this request.
                RealmResults<InboxMessage> messageResults = realm.where(InboxMessage.class)
                        .and()
                        .equalTo("isMarkedAsDeleted", true)
                        .findAll();

                // Detached copies keep the guids readable in the response callback even after the
                // live results change.
                ArrayList<InboxMessage> msgs = (ArrayList<InboxMessage>) realm.copyFromRealm(messageResults);

                int messageIndex = 0;
                String lsMessages = "";

                // Joined without a trailing comma, e.g. a, b and c give 'a,b,c'; a single row
                // gives just its guid.
                for (InboxMessage msg: msgs) {
                    lsMessages += (  (messageIndex == 0)
                            ? msg.getMessageGuid() : "," + msg.getMessageGuid());

                    messageIndex++;
                }


                // Sends all messages marked as deleted to the server; on success they are removed locally.
                deleteMessages(lsMessages, result -> {
                    Log.d("InboxMessageAPI", "On Results.");
                    try {
                        if(result != null) {
                            if(result.Error == null && result.JSONObjectResult != null) {

                                JSONObject response = result.JSONObjectResult;
                                // A body without ReturnCode counts as -1, so it is treated like
                                // any non-200 reply and nothing is removed.
                                int returnCode = response.has("ReturnCode")
                                        ? response.getInt("ReturnCode")
                                        : -1;

                                if (returnCode == 200) {

                                    // Only the flagged rows that were sent are removed. Rows
                                    // flagged while the request was in flight go with the next one.
                                    RealmQuery<InboxMessage> q2 = realm.where(InboxMessage.class);
                                    // The query requires both the flag and one of the sent guids,
                                    // e.g. sent a and b give flagged AND (guid == a OR guid == b).
                                    q2.equalTo("isMarkedAsDeleted", true).beginGroup();
                                    for (int i = 0; i < msgs.size(); i++)
                                        (i == 0 ? q2 : q2.or()).equalTo("messageGuid", msgs.get(i).getMessageGuid());
                                    q2.endGroup();
                                    RealmResults<InboxMessage> messageResults2 = q2.findAll();

                                    // A failed delete is recorded; the rows stay flagged and are
                                    // sent again with the next delete.
                                    if (messageResults2.size() > 0)
                                        try {
                                            realm.executeTransaction(realmBg -> messageResults2.deleteAllFromRealm());
                                        } catch (Exception ex) {
                                            Crashlytics.getInstance().recordException(ex);
                                        }
                                } else {
                                    Log.d(TAG, "Return Code : " + returnCode);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, ex.toString());
                        Crashlytics.getInstance().recordException(ex);
                    } finally {
                        // Forces item to redraw so that it removes the item.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "MarkingOrDeleting Message Exception");
            Crashlytics.getInstance().log("Potentially attempting to selected a previously deleted message.");
            Crashlytics.getInstance().recordException(ex);
        }
    };

    /**
     * Sends the selected unread messages to the server as read and, when the response arrives,
     * sets isRead on each of them locally.
     */
    private View.OnClickListener onMarkAsReadClickListener = (view) -> {

        if(realm != null && mAdapter != null){
            mAdapter.markAsRead((messages) -> {
                // An empty selection sends nothing.
                if(messages.size() > 0) {
                    sendMessagesRead(messages, httpResponse -> {

                        // The messages belong to the Realm, which closes with the screen.
                        if (realm.isClosed())
                            return;

                        for(InboxMessage msg : messages) {

                            // Each message gets its own transaction, so a failure on one, such as
                            // a deleted row, is recorded and the others are still marked.
                            realm.executeTransaction(realm -> {
                                    try {
                                        msg.setRead(true);
                                    } catch (Exception ex){
                                        Crashlytics.getInstance().log("Attempting to mark a deleted message as read.");
                                        Crashlytics.getInstance().recordException(ex);
                                    }
                            });
                        }
                    });
                }
            });
        }
    };

    /**
     * The Delete button runs the adapter's delete with the same onDelete callback that the swipe
     * gesture is given.
     */
    private View.OnClickListener onDeleteClickListener = (view) -> {
        mAdapter.delete(onDelete);
    };

    /**
     * Posts the comma-joined guids and the member number to the delete endpoint; delegate receives
     * the raw response.
     */
    private void deleteMessages(String messageGuids, HttpRequestAsyncTask.HttpResponseDelegate delegate)
    {
        String url = MessageFormat.format("{0}Contacts/DeleteMessages?",
                AppData.getInstance().getBaseUrl());
        url = APIHelper.appendDefaultParameters(url);

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("ContactMessageGuids", messageGuids);
        postParams.put("ContactNumber", AppData.getInstance().getMemberNumber());

        Log.d("InboxMessageAPI", "Delete Messages");

        HttpClientHelper.volleyPOSTFormData(url, postParams, delegate);
    }


    /**
     * Returns the live, newest-first result set for a chip tag. ALL applies no tag condition,
     * URGENT matches five message types, and any other tag matches messageTag exactly, e.g.
     * GENERAL gives messageTag == GENERAL. Needs an open Realm.
     */
    private OrderedRealmCollection<InboxMessage> filterByCategory(String filter) {

        RealmQuery<InboxMessage> query;
        if(filter.equals(TAG_ALL)) {

            query = realm.where(InboxMessage.class);
        }
        else if(filter.equals("URGENT")) {
            query = realm
                    .where(InboxMessage.class)
                    .beginGroup()
                        .equalTo("messageType", "Urgent")
                        .or()
                        .equalTo("messageType", "Emergency")
                        .or()
                        .equalTo("messageType", "Panic")
                        .or()
                        .equalTo("messageType", "Support")
                        .or()
                        .equalTo("messageType", "Panic Medical")
                    .endGroup();
        }
        else {
            query = realm
                    .where(InboxMessage.class)
                    .equalTo("messageTag", filter);
        }

        // Every branch then drops flagged and inactive rows.
        query.and().equalTo("isMarkedAsDeleted", false);
        query.and().equalTo("isActive", true);
        query.sort("creationDate", Sort.DESCENDING);

        return query.findAll();
    }

    /**
     * Each time the screen returns, refetches from the server, clears the selection and restarts
     * the repository cleanup subscription.
     */
    @Override
    public void onResume() {

        try
        {
            super.onResume();

            if (mAdapter != null)
            {
                // refresh starts true, so only the first resume scrolls to the top after fetching;
                // it is cleared right after.
                fetchMessages(true,refresh);
                mAdapter.clearSelection();
                refresh = false;
                mAdapter.notifyDataSetChanged();
            }

            // A new container is needed because onPause disposed the old one, and a disposed
            // CompositeDisposable immediately disposes anything added to it later.
            disposable = new CompositeDisposable();

            if(mRepository != null) {
                // Passes null to the repository's deleteMessages and keeps the returned
                // subscription so that onPause can end it.
                Disposable unsubscribe = mRepository.deleteMessages(null);
                if(unsubscribe != null)
                    disposable.add(unsubscribe);
            }

            Crashlytics crashlytics = Crashlytics.getInstance();
            crashlytics.log(Log.INFO, TAG, "Setting screen name: " + TAG);
            crashlytics.setCustomKey("CurrentSelectedTab", TAG);
        }
        catch (Exception e) {
            Logger.e(TAG, "InboxOnResume", e, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * True until the first onResume, which passes it as the scrollToTop flag.
     */
    private boolean refresh = true;

    /**
     * Pull-to-refresh is enabled only while the list cannot scroll further up, so an upward scroll
     * inside the list is not taken as a refresh.
     */
    private RecyclerView.OnScrollListener OnInboxScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final boolean enable = !recyclerView.canScrollVertically(-1);
            swipeContainer.setEnabled(enable);
        }
    };

    /**
     * Closes the Realm opened in onCreate; response callbacks that arrive later check isClosed
     * before writing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

}
