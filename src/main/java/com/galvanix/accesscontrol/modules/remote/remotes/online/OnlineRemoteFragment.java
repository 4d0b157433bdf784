/*
 * A fragment that lists online remotes, lets the user open a gate from that list, and shows an
 * "enable internet" panel instead of the list when a connectivity check fails. onCreate wires
 * LiveData observers: authenticate events may run a passcode check, trigger events go to the
 * activity-scoped parent view model's doTrigger, and exceptions are also sent to the parent.
 * Tapping a row is debounced, then confirmed in a dialog, and the row's barcode is handed to
 * onAuthenticate. The adapter is built in onCreate before onCreateView attaches it. Realm is
 * opened in onResume and closed in onDestroy.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.AuthenticationException;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.remote.adapters.RemotesAdapter;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.online.model.OnlineRemotesViewModel;
import com.galvanix.accesscontrol.modules.support.utils.RecyclerTouchListener;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.openitemsdk.helpers.AuthHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.Date;

public class OnlineRemoteFragment extends Fragment {
    private static final String TAG = "RemoteOnline";
    private OnlineRemotesViewModel mViewModel;
    private RemotesViewModel mParentViewModel;
    private RemotesAdapter mRemoteAdapter;
    private Realm mRealm;
    private CompositeDisposable mDisposable;
    @BindString(R.string.Network_Result_Error_Title) String errorTitle;
    private View mView;
    @BindView(R.id.rvOnlineRemotes) RecyclerView rvOnlineRemotes;
    @BindView(R.id.lDisabled) LinearLayout lDisabled;
    private ProgressDialog mProgressDialog;
    private Disposable mConnectivity;
    /**
     * Opens the system wireless settings screen; the getContext check skips startActivity when the
     * fragment is not attached to a host.
     */
    @OnClick(R.id.btnEnable) public void onEnableInternet() {
        if(getContext() != null) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Events already marked handled are ignored, so a value LiveData replays to a new observer is
     * not acted on twice; otherwise the remote goes to the parent view model's doTrigger.
     */
    private void onTrigger(Event<Remote> event) {
        if(event != null && !event.isHandled()) {
            final Remote remote = event.getEvent();
            Log.d(TAG, "[Trigger] Do Trigger... ");
            if(mParentViewModel != null) {
                mParentViewModel.doTrigger(remote);
            }
        }
    }

    /**
     * When a passcode is mandatory the result arrives either through these callbacks or through
     * onActivityResult with REQUEST_CODE_AUTH_KEYGUARD. Every failure, including an exception
     * thrown while launching, becomes an AuthenticationException sent to the view model, which can
     * then reach the parent through onException.
     */
    private void onAuthenticate(Event<Remote> event) {
        if(event != null && !event.isHandled()) {
            if(AppData.getInstance().getRemoteScanPasscodeMandatory()) {
                try {
                    AuthHelper.launchAuthenticationProcess(this, new AuthHelper.AuthenticationCallbacks() {
                        @Override
                        public void onAuthenticationComplete(boolean authenticated) {
                            if (authenticated) {
                                mViewModel.onAuthenticated();
                            } else {
                                mViewModel.onException(new AuthenticationException());
                            }
                        }
                        @Override
                        public void onAuthenticationError(Exception ex) {
                            if(mViewModel != null) {
                                mViewModel.onException(new AuthenticationException());
                            }
                        }
                    });
                } catch(Exception ex) {
                    if(mViewModel != null) {
                        mViewModel.onException(new AuthenticationException());
                    }
                }
            } else {
                // No passcode is required, so the flow goes straight to the authenticated step.
                mViewModel.onAuthenticated();
            }
        }
    }

    /**
     * Passes non-null errors up to the activity-scoped view model; a null throwable inside the
     * event is dropped.
     */
    private void onException(Event<Throwable> event) {
        if(event != null && !event.isHandled()) {
            final Throwable exception = event.getEvent();
            if(exception != null) {
                Log.d(TAG, "Exception: "  + exception.toString());
                mParentViewModel.onException(exception);
            }
        }
    }

    private void onFilter(String text) {
        // Null filter text is ignored. Empty text lists every remote again.
        if(text != null) {
            Log.d(TAG, "Search: " + text);
            if(mViewModel != null && mRemoteAdapter != null) {
                // Replaces the adapter's whole data set with the view model's result for this
                // text.
                mRemoteAdapter.updateData(mViewModel.requestRemotes(text));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child view model is scoped to this fragment, while the parent is scoped to the
        // activity, so it is shared with anything else in that activity using RemotesViewModel.
        mViewModel = ViewModelProviders.of(this).get(OnlineRemotesViewModel.class);
        mParentViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setUserProperty("client", AppData.getInstance().getClientName());
        Bundle bundle = new Bundle();
        bundle.putString("user", AppData.getInstance().getMemberNumber());
        bundle.putString("clientkey", AppData.getInstance().getClientConfigKey());
        bundle.putString("clientName", AppData.getInstance().getClientName());
        bundle.putString("remote", "online");
        // Default event parameters are attached to every later analytics event, tagging them with
        // the user, the client and "online" as the remote type.
        mFirebaseAnalytics.setDefaultEventParameters(bundle);
        // Observers are tied to this fragment's lifecycle, so they receive values only while it is
        // started and are removed when it is destroyed.
        mViewModel.onTrigger().observe(this, this::onTrigger);
        mViewModel.onAuthenticate().observe(this, this::onAuthenticate);
        mViewModel.onException().observe(this, this::onException);
        mParentViewModel.onFilter().observe(this, this::onFilter);
        // An empty filter requests every remote; the adapter is kept on the fragment, so it
        // outlives view recreation in onCreateView.
        mRemoteAdapter = new RemotesAdapter(mViewModel.requestRemotes(""));
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle("Online Trigger");
        mProgressDialog.setMessage("Please wait while we trigger Access Point");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times, so an existing open Realm is reused and a new one is taken
        // only when none is open.
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
        Log.d(TAG, "onResume");
        // The check runs on the io scheduler and delivers one result or an error on the main
        // thread, where the views can be changed; the context is passed through a WeakReference.
        mConnectivity = mViewModel.isInternetConnected(new WeakReference<>(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((isConnected, throwable) -> {
                    Log.d(TAG, "Internet: " + String.valueOf(isConnected));
                    // On error the visibility of the list and panel is left unchanged.
                    if(throwable != null) {
                        Log.d(TAG, "Exception: "  + throwable.toString());
                    } else if(isConnected) {
                        lDisabled.setVisibility(View.GONE);
                        rvOnlineRemotes.setVisibility(View.VISIBLE);
                    } else {     // has no internet.
                        lDisabled.setVisibility(View.VISIBLE);
                        rvOnlineRemotes.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
        if(mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_remote_online, container, false);
        ButterKnife.bind(this, mView);
        // The list is set up only when the activity is present and not finishing; otherwise the
        // view is returned unconfigured.
        if(getActivity() != null && !getActivity().isFinishing()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rvOnlineRemotes.setLayoutManager(layoutManager);
            rvOnlineRemotes.setAdapter(mRemoteAdapter);
            // Turning off nested scrolling stops the list from scrolling on its own inside a
            // scrolling parent.
            rvOnlineRemotes.setNestedScrollingEnabled(false);
            rvOnlineRemotes.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), rvOnlineRemotes, new RecyclerTouchListener.ClickListener() {
                // lastTimeClicked starts at 0 and is updated only on accepted clicks. Example:
                // accepted clicks at 1000 ms, then a tap at 1300 ms gives 300 < 500 and is
                // dropped; a tap at 1600 ms gives 600 and is accepted.
                private long lastTimeClicked;
                private long debounceDelayMillis = 500;
                @Override
                public void onClick(View view, final int position) {
                    final long now = new Date().getTime();
                    if(lastTimeClicked != -1 && (now - lastTimeClicked) < debounceDelayMillis){
                        Log.d(TAG, "Debounced...");
                        return;
                    }
                    lastTimeClicked = now;
                    final AccessContracts remote = mRemoteAdapter.getItem(position);
                    // A null item skips the confirmation dialog.
                    if(remote != null) {
                        new ActionDialog.Builder(getActivity())
                                .setTitle("Open Gate")
                                .setMessage("Are you sure you want to Open Gate: " + remote.getCheckpointName())
                                .setPrimaryAction(new ActionDialogButton("Yes", (fragment, dialogView) -> {
                                    // The dialog is closed first, then the barcode starts the
                                    // authenticate-then-trigger chain through the view model.
                                    fragment.dismiss();
                                    mViewModel.onAuthenticate(remote.getBarcode());
                                }))
                                .setSecondaryAction(new ActionDialogButton("Cancel", (fragment, clickedView) -> fragment.dismiss()))
                                .create()
                                .show();
                    }
                }
                @Override
                public void onLongClick(View view, int position) {}
            }));
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connectivity subscription made in onResume so its callback cannot touch
        // views after destruction.
        if(mConnectivity != null && !mConnectivity.isDisposed()) {
            mConnectivity.dispose();
        }
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
            mRealm = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the authentication process
        if(requestCode == AuthHelper.REQUEST_CODE_AUTH_KEYGUARD) {
            if(mViewModel != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mViewModel.onAuthenticated();
                } else {
                    mViewModel.onException(new AuthenticationException());
                }
            }
        }
    }

    private void dismissDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Assigned in onCreate and used only there.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
}
