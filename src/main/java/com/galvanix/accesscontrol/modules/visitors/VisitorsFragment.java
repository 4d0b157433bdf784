/*
 * Shows a searchable list of visitors backed by a Realm query, and lets the user add regulars,
 * open schedule or identity-completion screens, toggle schedules and bulk-delete selected
 * regulars. onCreate opens the Realm instance, builds the adapter and the regular-type choices,
 * and subscribes to four view-model streams: refresh, selection count, notification and search
 * results. Those streams drive the progress dialogs, the floating button's look and the adapter's
 * data. onCreateView binds the views, wires the adapter's click, long-click and checked listeners
 * and builds the two progress dialogs. onResume pulls regulars again, and onDestroy releases the
 * bindings and the Realm instance.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.settings.utils.VerticalSpacingDecorator;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogHelper;
import com.galvanix.accesscontrol.lib.ui.dialog.NotifyViaSheetFragment.MessageTypeActionSheetListener;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.visitors.adapters.VisitorAdapter;
import com.galvanix.accesscontrol.modules.visitors.model.VisitorsRepository;
import com.galvanix.accesscontrol.modules.visitors.model.VisitorsViewModel;
import com.galvanix.accesscontrol.utils.RecyclerViewCheckedListener;
import com.galvanix.accesscontrol.utils.RecyclerViewClickListener;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.models.RegularVisitorContract;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.realm.Realm;
import io.realm.RealmResults;

public class VisitorsFragment extends ModuleFragment {
    //Type Declarations
    private static final String TAG = VisitorsFragment.class.getSimpleName();

    @BindView(R.id.rvVisitors)
    RecyclerView rvVisitors;
    @BindView(R.id.loading)
    View vLoading;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.lEmptyRegulars)
    LinearLayout lEmptyRegulars;
    @BindView(R.id.srVisitors)
    SwipeRefreshLayout srVisitors;

    //Local & Global Declarations
    private View mView;
    /**
     * Created in onCreate and also keeps the set of selected rows; the size of that set decides
     * whether the floating button adds or deletes.
     */
    public VisitorAdapter mVisitorAdapter;
    private VisitorsViewModel mViewModel;
    private Unbinder mUnbinder;
    /**
     * Holds two entries in a fixed order, the prospective-visitor name and then the favourite
     * label; the type dialog in addRegularVisitor maps positions 0 and 1 to those choices, so the
     * order must not change.
     */
    private ArrayAdapter<String> mRegularsTypes;
    /**
     * Both progress dialogs stay null until onCreateView builds them, which is why every show and
     * dismiss call checks for null first; the refresh observer dismisses them.
     */
    private ProgressDialog mScheduleProgressDialog;
    private ProgressDialog mScheduleDeleteDialog;
    /**
     * Opened in onCreate before the adapter's first query needs it and closed in onDestroy.
     */
    private Realm mRealm;

    @OnClick(R.id.btnAddRegular)
    public void onAddRegular(View view) {
        addRegularVisitor();
    }

    @OnClick(R.id.fab)
    public void onFabAction(View view) {
        // A non-empty selection makes the button a delete action: the delete dialog is shown and
        // the selected items go to the view model, and the later refresh event dismisses the
        // dialog and clears the selection. With nothing selected the button starts the add-regular
        // flow.
        if (mVisitorAdapter.getSelected().size() != 0) {
            if (mScheduleDeleteDialog != null) {
                mScheduleDeleteDialog.show();
            }
            mViewModel.onDelete(mVisitorAdapter.getSelected());
        } else {
            addRegularVisitor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pulled data arrives through the refresh observer, so the empty-state check below
        // runs on the adapter's current data and is repeated when the refresh finishes.
        mViewModel.pullRegulars();
        // Null data counts as not empty, so the list stays visible and the empty layout stays
        // hidden.
        if ((mVisitorAdapter.getData() != null) && (mVisitorAdapter.getData().size() == 0)) {
            Log.d(TAG, "RecyclerView: Gone");
            srVisitors.setVisibility(View.GONE);
            lEmptyRegulars.setVisibility(View.VISIBLE);
        } else {
            srVisitors.setVisibility(View.VISIBLE);
            lEmptyRegulars.setVisibility(View.GONE);
        }
    }

    @OnTextChanged(R.id.etSearch)
    public void onSearch(CharSequence s) {
        if (mViewModel != null) {
            mViewModel.onSearch(s.toString());
        }
    }

    private void addRegularVisitor() {
        // With no prospective-visitor name configured, the type dialog is skipped and the
        // favourite flow opens directly; otherwise a dialog lists mRegularsTypes.
        if (StringHelper.isNullOrEmpty(AppData.getInstance().getMobileAppProspectiveVisitorName())) {
            addPossibleRegular();
        } else {
            ActionDialog.Builder dialog = new ActionDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.RegularType))
                    .setAdapter(mRegularsTypes, (fragment, adapterView, i, l) -> {
                        // Positions follow the insertion order in onCreate: 0 is the prospective
                        // name and opens AddVisitorFragment, 1 is the favourite label and opens
                        // AddPossibleRegularFragment; any other position does nothing.
                        switch (i) {
                            case 0:
                                addProspectiveRegular();
                                break;
                            case 1:
                                addPossibleRegular();
                                break;
                        }
                    })
                    .setAllowDimissOnOutsideClick(true);
            dialog.create().show();
        }
    }

    private void addPossibleRegular() {
        AddPossibleRegularFragment addPossibleRegularFragment = new AddPossibleRegularFragment();
        navigate(AddPossibleRegularFragment.TAG, addPossibleRegularFragment);
    }

    private void addProspectiveRegular() {
        AddVisitorFragment addRegularFragment = new AddVisitorFragment();
        navigate(AddVisitorFragment.TAG, addRegularFragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRealm = Realm.getDefaultInstance();
        mViewModel = ViewModelProviders.of(this).get(VisitorsViewModel.class);
        // Starts from a query with an empty search term; results from the onSearch observer later
        // replace this data.
        mVisitorAdapter = new VisitorAdapter(VisitorsRepository.QueryVisitors(mRealm, ""));
        mRegularsTypes = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_item);

        // Assign the regular types to the adapter
        mRegularsTypes.add(AppData.getInstance().getMobileAppProspectiveVisitorName());
        mRegularsTypes.add(getResources().getString(R.string.RegularTypeFavourite));

        // A refresh event ends any pending pull, delete or schedule change. It records any error,
        // dismisses both dialogs, hides the loading view, clears the selection and reports a count
        // of zero. It then stops the swipe spinner and chooses between the list and the empty
        // layout.
        mViewModel.onRefresh().observe(this, (event) -> {
            Log.d(TAG, "On Refresh");
            if (event != null) {
                Throwable throwable = event.getEvent();
                if (throwable != null) {
                    // The error is only recorded; the interface is still reset by the steps below.
                    Crashlytics.getInstance().recordException(throwable);
                }
                if (mScheduleProgressDialog != null) {
                    mScheduleProgressDialog.dismiss();
                }
                if (mScheduleDeleteDialog != null) {
                    mScheduleDeleteDialog.dismiss();
                }
                vLoading.setVisibility(View.GONE);
                if (mVisitorAdapter != null) {
                    mVisitorAdapter.reset();
                    // Reporting zero makes the onSelect observer restore the add colour and icon
                    // on the floating button.
                    mViewModel.onSelect(0);
                }
                srVisitors.setRefreshing(false);
                if ((mVisitorAdapter.getData() != null) && (mVisitorAdapter.getData().size() == 0)) {
                    Log.d(TAG, "RecyclerView: Gone");
                    srVisitors.setVisibility(View.GONE);
                    lEmptyRegulars.setVisibility(View.VISIBLE);
                } else {
                    srVisitors.setVisibility(View.VISIBLE);
                    lEmptyRegulars.setVisibility(View.GONE);
                }
            }
        });
        // Only an unhandled event with a count of 0 gives the primary colour and the add icon; any
        // other count, and any event already handled, gives the alternate colour and the delete
        // icon. For example, a long press on one regular sends 1 and shows delete, and the refresh
        // after deletion sends 0 and shows add.
        mViewModel.onSelect().observe(this, (event) -> {
            boolean contentUnhandled = !event.isHandled();
            if (contentUnhandled && event.getEvent().intValue() == 0) {
                mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                mFab.setImageResource(R.drawable.add_material);
            } else {
                mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAltAction)));
                mFab.setImageResource(R.drawable.delete_material);
            }
        });
        // A notification carries a message and a contact. When shouldAlert is true, a yes/no
        // dialog comes first and "no" only dismisses it; otherwise the channel sheet opens
        // straight away.
        mViewModel.onNotify().observe(this, (event) -> {
            if (event != null) {
                VisitorsViewModel.VisitorNotification visitorNotification = event.getEvent();
                if (visitorNotification != null) {
                    Log.d(TAG, "Notification Event");
                    if (visitorNotification.shouldAlert()) {
                        new ActionDialog.Builder(getActivity())
                                .setTitle(getString(R.string.notify_regular))
                                .setMessage(getString(R.string.notify_regular_by_sms))
                                .setPrimaryAction(new ActionDialogButton(getString(R.string.yes), (fragment, v) -> {
                                    NotifyRegular(getActivity(), visitorNotification.getMessage(), visitorNotification.getContact());
                                }))
                                .setSecondaryAction(new ActionDialogButton(getString(R.string.no), (fragment, v) -> {
                                    fragment.dismiss();
                                }))
                                .create().show();
                    } else {
                        NotifyRegular(getActivity(), visitorNotification.getMessage(), visitorNotification.getContact());
                    }
                }
            }
        });
        mViewModel.onSearch().observe(this, (event) -> {
            // Only unhandled events with data replace the adapter's results; the swap and full
            // redraw go through runOnUiThread, which needs the fragment attached to an activity.
            if (event != null && !event.isHandled()) {
                RealmResults data = event.getEvent();
                if (data != null) {
                    Log.d(TAG, "Update Data");
                    getActivity().runOnUiThread(() -> {
                        mVisitorAdapter.updateData(data);
                        mVisitorAdapter.notifyDataSetChanged();
                    });
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loading view stays visible from here until the refresh observer hides it.
        mView = inflater.inflate(R.layout.fragment_visitors, container, false);
        mUnbinder = ButterKnife.bind(this, mView);
        vLoading.setVisibility(View.VISIBLE);
        // Both are set in onCreate, which runs before this method, so the list is normally wired
        // on each view creation.
        if (mViewModel != null && mVisitorAdapter != null) {
            rvVisitors.setHasFixedSize(true);
            rvVisitors.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvVisitors.setAdapter(mVisitorAdapter);
            VerticalSpacingDecorator itemDecorator = new VerticalSpacingDecorator(8);
            rvVisitors.addItemDecoration(itemDecorator);
        }
        srVisitors.setColorSchemeColors(
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.lightblue),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.lightblue)
        );
        // A swipe pulls again, and the refresh observer stops the spinner when the result arrives.
        srVisitors.setOnRefreshListener(() -> {
            if (mViewModel != null) {
                mViewModel.pullRegulars();
            }
        });

        // Starts with the same tint the onSelect observer uses when nothing is selected.
        mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        mVisitorAdapter.setOnClickListener(new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A tap on a regular deselects it if it is selected. Otherwise the tap clears all
                // selection and, when the regular has a schedule, opens ScheduleFragment for its
                // guid. A tap on a non-regular opens AddVisitorFragment only when its status
                // equals "Require Identity Information", ignoring case; other taps do nothing.
                if (position != RecyclerView.NO_POSITION) {
                    RegularVisitorContract data = mVisitorAdapter.getItem(position);
                    if (data != null) {
                        if (data.realmGet$isRegular()) {
                            if (mVisitorAdapter.isSelected(position)) {
                                mVisitorAdapter.onDeselect(position);
                            } else {
                                // Clearing the selection first means that tapping an unselected
                                // row during bulk selection cancels the whole selection instead of
                                // adding to it, so the count reported below becomes 0.
                                mVisitorAdapter.reset();
                                if (data.realmGet$VisitorSchedule() != null) {
                                    ScheduleFragment scheduleFragment = new ScheduleFragment(data.realmGet$VisitorGuid());
                                    navigate(ScheduleFragment.TAG, scheduleFragment);
                                }
                            }
                            // The new count feeds the onSelect observer, which switches the
                            // floating button between add and delete.
                            mViewModel.onSelect(mVisitorAdapter.getSelected().size());
                        } else {
                            // Check if the visitor profile is in an incomplete state
                            if (!StringHelper.isNullOrEmpty(data.realmGet$Status()) && data.realmGet$Status().equalsIgnoreCase("Require Identity Information")) {
                                AddVisitorFragment addVisitorFragment = new AddVisitorFragment(data.realmGet$VisitorGuid());
                                navigate(AddVisitorFragment.TAG, addVisitorFragment);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // A long press toggles selection for regulars only, which builds the set the
                // floating button deletes; a null item or a non-regular visitor gets a toast
                // instead.
                if (position != RecyclerView.NO_POSITION) {
                    RegularVisitorContract data = mVisitorAdapter.getItem(position);
                    if (data != null && data.realmGet$isRegular()) {
                        if (mVisitorAdapter.isSelected(position)) {
                            mVisitorAdapter.onDeselect(position);
                        } else {
                            mVisitorAdapter.onSelect(position);
                        }
                        mViewModel.onSelect(mVisitorAdapter.getSelected().size());
                    } else {
                        Toast.makeText(getContext(), "Cannot Select Pending Visitor for Bulk Actions", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mVisitorAdapter.setOnActivateListener(new RecyclerViewCheckedListener() {
            @Override
            public void OnChecked(View view, boolean checked, Object data) {
                // Reacts only to a visible toggle that carries data; the checked flag itself is
                // not passed on, and the view model receives the whole visitor record. The refresh
                // observer dismisses the progress dialog.
                if (view != null && view.getVisibility() == View.VISIBLE && data != null) {
                    if (mScheduleProgressDialog != null) {
                        mScheduleProgressDialog.show();
                    }
                    mViewModel.modifyVisitorSchedule((RegularVisitorContract) data);
                }
            }
        });

        // The dialogs are rebuilt on every view creation, replacing the instances from any earlier
        // view.
        mScheduleProgressDialog = new ProgressDialog(getActivity());
        mScheduleProgressDialog.setTitle("Active Regular");
        mScheduleProgressDialog.setMessage("Attempting to Active Regular. Please wait.");

        mScheduleDeleteDialog = new ProgressDialog(getActivity());
        mScheduleDeleteDialog.setTitle("Remove Schedule");
        mScheduleDeleteDialog.setMessage("Attempting to Remove Schedule. Please wait.");
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding clears the bound view fields and detaches the listeners; nulling mUnbinder
        // stops a second unbind, which would throw.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        // The instance is closed only while it is still open.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    /**
     * Does nothing when the activity is null or finishing; otherwise it opens a sheet of message
     * channels and sends through the chosen one. WhatsApp, text message, Telegram and WhatsApp
     * Business go through AppData with both the message and the contact, and unknown types are
     * ignored.
     */
    private static void NotifyRegular(FragmentActivity activity, String message, String contact) {
        if (activity != null && !activity.isFinishing()) {
            ActionDialogHelper.showMessageTypeActionSheet(activity.getSupportFragmentManager(), (messageType) -> {
                switch (messageType) {
                    case MessageTypeActionSheetListener.MESSAGE_TYPE_WHATSAPP:
                        AppData.getInstance().sendWhatsApp(message, contact, activity);
                        break;
                    case MessageTypeActionSheetListener.MESSAGE_TYPE_TEXTMESSAGE:
                        AppData.getInstance().sendTextMessage(message, contact, activity);
                        break;
                    case MessageTypeActionSheetListener.MESSAGE_TYPE_SHARE:
                        // Share ignores the contact and sends only the message as plain text,
                        // through a system chooser titled with the notify_regular string.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        sendIntent.setType("text/plain");
                        if (activity != null) {
                            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.notify_regular)));
                        }
                        break;
                    case MessageTypeActionSheetListener.MESSAGE_TYPE_TELEGRAM:
                        AppData.getInstance().sendTelegram(message, contact, activity);
                        break;
                    case MessageTypeActionSheetListener.MESSAGE_TYPE_WHATSAPP_BUSINESS:
                        AppData.getInstance().sendWhatsAppBusiness(message, contact, activity);
                        break;
                }
            });
        }
    }
}
