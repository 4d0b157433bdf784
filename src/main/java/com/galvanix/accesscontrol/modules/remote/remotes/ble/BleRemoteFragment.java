/*
 * Lists the Bluetooth remotes stored in Realm, scans for nearby devices, and sends each scan
 * result's name and signal strength to the view model so the list shows which remotes are in
 * range. The first result per device name in each scan can also auto-trigger a matching remote
 * when its signal meets that remote's threshold. Clicks and auto-triggers both go through the view
 * model's onAuthenticate; the view model then emits an authenticate event, which may prompt for a
 * passcode, and later a trigger event that stops the scan and hands the remote to the
 * activity-scoped parent view model. onCreate must run before onCreateView, because the adapter it
 * builds is attached to the RecyclerView there. onResume then shows either the list or a reason
 * panel from the current Bluetooth state, and enable() starts a scan.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.bluetooth.BluetoothManager;
import com.galvanix.accesscontrol.lib.bluetooth.exceptions.BluetoothDisableException;
import com.galvanix.accesscontrol.lib.permissions.exceptions.BluetoothPermissionException;
import com.galvanix.accesscontrol.lib.permissions.exceptions.LocationPermissionException;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.modules.remote.adapters.RemotesAdapter;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.ble.BleScanException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.AutoTriggerState;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.BleRemoteViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.model.BleRemoteViewModelFactory;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.RemoteBleRepository;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.helpers.AuthHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.realm.Realm;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class BleRemoteFragment extends Fragment {
    /**
     * The four view fields are null until ButterKnife.bind runs in onCreateView; disable() and
     * enable() touch them, so they rely on the view existing.
     */
    @BindView(R.id.rvBleRemotes)
    RecyclerView rvBleRemotes;
    @BindView(R.id.btnEnable)
    Button btnEnable;
    @BindView(R.id.lDisabled)
    LinearLayout lDisabled;
    @BindView(R.id.tvReason)
    TextView tvReason;

    /**
     * Subscription of the running scan. Refresh replaces it, a trigger event disposes it, and
     * dispose() ends it on destroy.
     */
    Disposable scan;
    /**
     * Subscription to Bluetooth state changes. onResume creates it only when it is missing or
     * disposed, and only dispose() ends it, so it stays active across pause and resume.
     */
    Disposable mBluetoothState;
    private View mView;
    private ActionDialog mRemoteConfirmationDialog;
    private RemotesAdapter mBleRemoteAdapter;
    private BleRemoteViewModel mViewModel;

    /**
     * Obtained from the activity, so it is shared with the parent screen and its sibling
     * fragments, and it carries refresh, hide, filter, trigger and failure events between them.
     */
    private RemotesViewModel mParentViewModel;

    /**
     * Device names already handled in the current scan. Only the first result per name in a scan
     * is checked for auto-trigger. The map is replaced when the scan completes, fails or is
     * disposed, so the next scan checks every name again.
     */
    private ConcurrentMap<String,Integer> mRefreshed = new ConcurrentHashMap<String, Integer>();

    public static final String TAG = "BleRemote";

    private Realm mRealm;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * dispose() disposes it, and onResume replaces it with a fresh one, because a disposed
     * CompositeDisposable cannot be reused.
     */
    CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Closes the Realm and disposes the state subscription and the scan. onResume reopens whichever
     * of these it finds closed.
     */
    private void dispose() {
        // The field is set to null after closing so that the null-or-closed check in onResume
        // opens a new instance.
        if( mRealm != null && !mRealm.isClosed() ){
            mRealm.close();
            mRealm = null;
        }

        if( disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }

        if(mBluetoothState!=null && !mBluetoothState.isDisposed()){
            mBluetoothState.dispose();
        }

        if(scan!=null && !scan.isDisposed()){
            scan.dispose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves mRealm, both view models and the adapter unset.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        mRealm = Realm.getDefaultInstance();

        //Fetch Parent View Model
        mParentViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);

        //Create View Model
        mViewModel =  new ViewModelProvider(this,new BleRemoteViewModelFactory(
                new RemoteBleRepository(
                        new BleRepository()
                )
        )
        ).get(BleRemoteViewModel.class);

        // Must come before any BluetoothManager.getInstance() call, including those in the refresh
        // observer below and in onResume.
        BluetoothManager.init(getContext());
        // Built with an empty filter string. It has to exist before onCreateView, which attaches
        // it to the RecyclerView and adds the click listener.
        mBleRemoteAdapter = new RemotesAdapter(mViewModel.QueryRemotes(""));

        // Each refresh request from the parent restarts the scan; Refresh disposes any scan
        // already running.
        mParentViewModel.onRefresh().observe(this,event->{
            if( getActivity() == null || getActivity().isFinishing())
                return;

            Log.d(TAG,"OnRefresh");
            if(mBleRemoteAdapter!=null)
                Refresh(getContext(),BluetoothManager.getInstance());
        });

        // After hiding, the data is queried again with an empty filter and the adapter is told the
        // whole data set changed.
        mParentViewModel.onHide().observe(this,hidden->{
            if(hidden!=null && mBleRemoteAdapter!=null){
                mViewModel.HideRemotes(hidden);
                mBleRemoteAdapter.updateData(mViewModel.QueryRemotes(""));
                mBleRemoteAdapter.notifyDataSetChanged();
            }
        });

        mParentViewModel.onFilter().observe(this,filter->{
            if(mViewModel !=null && mBleRemoteAdapter!=null)
                mBleRemoteAdapter.updateData(mViewModel.QueryRemotes(filter));
        });

        // Exceptions from the view model are shown as a snackbar anchored on the activity's
        // R.id.root view; events that are null or already handled are skipped.
        mViewModel.onException().observe(this,event -> {
            Log.d(TAG,"On Exception");
            if(event==null || event.isHandled())
                return;
            Throwable exception = event.getEvent();
            Log.d(TAG,"Event Handled: " + event.isHandled());

            Utils.showSnackbar(
                    getActivity(),
                    getActivity().findViewById(R.id.root),
                    exception.getMessage(),
                    Utils.Exception);
        });

        // The view model asks for authentication here, and onAuthenticate decides whether a
        // passcode prompt is needed before it replies with onAuthenticated.
        mViewModel.onAuthenticate().observe(this,event -> {
            if( event == null || event.isHandled() )
                return;

            Remote remote = event.getEvent();

            if(remote == null)
                return;

            onAuthenticate(remote);
        });

        // The scan is disposed before the trigger is passed on. Its doOnDispose then replaces
        // mRefreshed, so a later scan checks every device name again.
        mViewModel.onTrigger().observe(this,event-> {
            if( event == null || event.isHandled() )
                return;

            Remote remote = event.getEvent();

            if(scan!=null && !scan.isDisposed()){
                scan.dispose();
            }

            if(mParentViewModel != null)
                mParentViewModel.doTrigger(remote);

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_remote_ble,container,false);
        // ButterKnife.bind fills the @BindView fields through BleRemoteFragment_ViewBinding.
        ButterKnife.bind(this, mView);

        if ( getActivity() != null && !getActivity().isFinishing()) {
            LinearLayoutManager llManager = new LinearLayoutManager(getActivity());
            rvBleRemotes.setLayoutManager(llManager);
            rvBleRemotes.setNestedScrollingEnabled(true);

            rvBleRemotes.setAdapter(mBleRemoteAdapter);

            mBleRemoteAdapter.addOnClickListener(new RemotesAdapter.RemotesOnClickListener() {
                // -1 marks that no click has been accepted yet. This state belongs to this
                // listener instance, so it starts over each time the view is created.
                private long mLastClick = -1;
                private static final long DEBOUNCE_IN_MILLI = 1000;

                @Override
                public void onClick(View v, AccessContracts remote) {
                    long current = new Date().getTime();
                    Log.d(TAG,"Time Since Last Click: " + (current - mLastClick));
                    //Debounce Logic
                    if(!(mLastClick ==-1 || (current - mLastClick) >= DEBOUNCE_IN_MILLI))
                        return;

                    // The time is saved only after a click passes the debounce check, so rejected
                    // clicks do not extend the window. Example: clicks at 0 ms and 1000 ms are
                    // accepted (a gap of 1000 meets the limit), but a click at 600 ms is dropped.
                    // A click that passes the check still sets the time even if the null checks
                    // below then return.
                    mLastClick =new Date().getTime();

                    if(remote==null || mParentViewModel == null)
                        return;

                    if(getActivity()==null || getActivity().isFinishing())
                        return;

                    // Clicks on inactive remotes are ignored.
                    if(remote.isActive()){
                        int rssi = 0;
                        try{
                            // The description is read as a signal strength. Any parse failure,
                            // including a null description, leaves rssi at 0.
                            rssi = Integer.parseInt(remote.getDescription());
                        }catch(Exception e){}
                        // false marks a manual selection; the scan path in Refresh passes true for
                        // an auto-trigger.
                        mViewModel.onAuthenticate(remote,rssi,false);
                    }
                }
            });
        }

        // Initialised again with the activity, because getInstance() is used just below and the
        // view can be created after the initialisation in onCreate.
        BluetoothManager.init(getActivity());

        if(!BluetoothManager.getInstance().isEnabled()){
            // The user's answer comes back through onActivityResult with
            // REQUEST_CODE_ENABLE_BLUETOOTH.
            BluetoothManager.getInstance().requestBluetoothEnable(this);
        }

        return mView;
    }

    public boolean isLocationActive(){
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        // Returns true if either the GPS provider or the network provider is enabled. An exception
        // from isProviderEnabled counts that provider as disabled.
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if(!gpsEnabled && !networkEnabled){
            Log.d(TAG,"Location Services Disabled");
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG,"Resume");

        // Reopens the Realm that dispose() closed.
        if( mRealm == null || mRealm.isClosed() ){
            mRealm = Realm.getDefaultInstance();
        }

        if( disposable == null || disposable.isDisposed()){
            disposable = new CompositeDisposable();
        }

        // Runs on every resume while auto-trigger is off, such as after the scan path in Refresh
        // disabled it for a trigger.
        if(!AutoTriggerState.isAutoTriggerEnabled()){
            AutoTriggerState.reset();
        }

        // Applies the current state once; the subscription below handles later changes. Other
        // states leave the view as it is.
        switch(BluetoothManager.getInstance().getState()){
            case BLUETOOTH_NOT_ENABLED:
                disable(RxBleClient.State.BLUETOOTH_NOT_ENABLED);
                break;
            case LOCATION_SERVICES_NOT_ENABLED:
                disable(RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED);
                break;
            case LOCATION_PERMISSION_NOT_GRANTED:
                disable(RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED);
                break;
            case READY:
                enable();
                break;
            default:
                break;
        }

        // Created only when no live subscription exists, so repeated resumes do not stack
        // handlers. Each READY emission calls enable(), which starts a new scan.
        if(mBluetoothState == null || mBluetoothState.isDisposed()){
            mBluetoothState = BluetoothManager.getInstance()
                    .observeStateChanges()
                    .subscribe(state -> {
                        Log.d(TAG,"");
                        switch(state){
                            case BLUETOOTH_NOT_ENABLED:
                                disable(RxBleClient.State.BLUETOOTH_NOT_ENABLED);
                                break;
                            case LOCATION_SERVICES_NOT_ENABLED:
                                disable(RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED);
                                break;
                            case LOCATION_PERMISSION_NOT_GRANTED:
                                disable(RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED);
                                break;
                            case READY:
                                enable();
                                break;
                            default:
                                break;
                        }
                    });
        }
    }

    /**
     * Taken around each auto-trigger check so that checking AutoTriggerState and disabling it
     * happen as one step for every caller that holds this lock.
     */
    private final ReentrantLock mAutoTriggerLock = new ReentrantLock();

    private void Refresh(Context context, BluetoothManager bleManager){
        Log.d(TAG,"[BLE] Refresh...");
        // The view model supplies the scan stream. Each result is turned into the Completable from
        // EnableRemote, so the subscription completes once the scan stream and all of those
        // Completables complete.
        Observable<ScanResult> results = mViewModel.Refresh(context,bleManager);

        // Error handling: a BleScanException with reason UNDOCUMENTED_SCAN_THROTTLE counts 1 and any
        // other error counts 2. Counts add up, and the scan is retried 30 s later only while the total is at
        // most 1. So a first error with that reason gives one retry; anything else ends the scan.
        // For example, errors with that reason give 1 and then 2, so the scan stops at the second.
        // When it stops this way the stream completes (onComplete), not onError.
        if(scan!=null && !scan.isDisposed()){
            // Disposing the old scan runs its doOnDispose, which clears mRefreshed before the new
            // scan starts.
            scan.dispose();
        }
        this.scan = results
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(errors ->
                        errors
                                .map(error ->
                                        error instanceof com.polidea.rxandroidble2.exceptions.BleScanException
                                                && ((com.polidea.rxandroidble2.exceptions.BleScanException) error).getReason() == com.polidea.rxandroidble2.exceptions.BleScanException.UNDOCUMENTED_SCAN_THROTTLE ? 1 :
                                                2
                                )
                                .scan((accumulator, nextValue) ->
                                        accumulator + nextValue
                                )
                                .takeWhile(integer -> integer <= 1)
                                .flatMapSingle(count ->
                                        Single.timer(30, TimeUnit.SECONDS)
                                )
                )
                .flatMapCompletable(result->{
                    // getOrDefault gives 0 for a name not yet seen, so only the first result per
                    // name in a scan reaches the auto-trigger check.
                    if ( mRefreshed.getOrDefault(result.getBleDevice().getName(),0) == 0 ){
                        // One device name can match several stored remotes, and each of them is
                        // checked.
                        List<AccessContracts> devices = mViewModel.getRemote(result.getBleDevice().getName());
                        // The name is marked before the loop, so later results with the same name
                        // skip straight to EnableRemote.
                        mRefreshed.putIfAbsent(result.getBleDevice().getName(), 1);

                        for (AccessContracts device : devices) {
                            Log.d(TAG, "Checkpoint: " + device.getCheckpointName() + " Auto Trigger Threshold: " + device.getAutoTriggerThreshold() + " Signal Strength: " + result.getRssi());
                            try {
                                mAutoTriggerLock.lock();
                                //Check if Remote Meets Verification Criteria
                                if (
                                        device != null &&
                                        device.isActive() &&
                                        device.isAutoTriggerable() &&
                                        result.getRssi() >= device.getAutoTriggerThreshold() &&
                                        !AutoTriggerState.isOnCooldown() &&
                                                AppData.getInstance().getAutoTriggerSwitch() &&
                                                AutoTriggerState.isAutoTriggerEnabled()
                                ) {
                                    // A remote fires only if it is active and auto-triggerable, no
                                    // cooldown is running, and both the app switch and
                                    // AutoTriggerState allow it. Its RSSI must also reach its
                                    // threshold: with a threshold of -70, an RSSI of -65 passes
                                    // and -75 fails. Auto-trigger is disabled before
                                    // onAuthenticate is called, so the remaining remotes in the
                                    // loop and later results fail the check. The cooldown is
                                    // logged in seconds.
                                    Log.d("BleAutoTrigger", "AutoTriggering Remote: " + device.getBarcode() + " Cooldown: " + AppData.getInstance().getRemoteAutoTriggerCooldown()/1000L);
                                    //Disable Auto Trigger For Now
                                    AutoTriggerState.disableAutoTrigger();
                                    //Auto Trigger Remote
                                    mViewModel.onAuthenticate(device, result.getRssi(), true);
                                }

                            } finally {
                                mAutoTriggerLock.unlock();
                            }
                        }
                    }
                    // Every result, repeated names included, updates the remote's enabled state
                    // with its latest RSSI.
                    return mViewModel.EnableRemote(result.getBleDevice().getName(),result.getRssi());
                })
                .doOnDispose(() -> mRefreshed = new ConcurrentHashMap<String, Integer>())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Clearing the map lets the next scan check every device name again;
                        // onError does the same.
                        mRefreshed = new ConcurrentHashMap<String, Integer>();
                        Log.d(TAG,"Refreshed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mRefreshed = new ConcurrentHashMap<String, Integer>();
                        Log.d(TAG,"Exception: " + e.toString());
                        // Location permission, Bluetooth permission and Bluetooth-disabled errors
                        // are only logged. Any other error goes to the parent as a new
                        // BleScanException, which replaces the original exception.
                        if(e instanceof LocationPermissionException){
                            Log.d(TAG,"LocationPermissionException");
                        }else if(e instanceof BluetoothPermissionException){
                            Log.d(TAG,"BluetoothPermissionException");
                        }else if(e instanceof BluetoothDisableException){
                            Log.d(TAG,"BluetoothDisabledException");
                        }else{
                            mParentViewModel.onException(new BleScanException());
                        }
                    }
                });

    }

    private void doAutoTrigger(AccessContracts device, int rssi) {
        mViewModel.onAuthenticate(device,rssi,true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm and ends the state and scan subscriptions.
        dispose();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        switch(requestCode){
            // Result of the keyguard prompt. A failure both tells the parent view model and tells
            // this view model that authentication failed; nothing happens when mViewModel is null.
            case AuthHelper.REQUEST_CODE_AUTH_KEYGUARD:
                if( mViewModel != null ){
                    if( resultCode == Activity.RESULT_OK ){
                        Log.d("BleAutoTrigger","[Ble Remotes] Authenticated.");
                        mViewModel.onAuthenticated(true);
                    }else{
                        Log.d("BleAutoTrigger","[Ble Remotes] Unauthenticated");
                        mParentViewModel.onAuthenticationFailure(new Exception("UserAuthenticationException"));
                        mViewModel.onAuthenticated(false);
                    }
                }
                break;
            case BluetoothManager.REQUEST_CODE_ENABLE_BLUETOOTH:
                // enable() starts a scan here. If the state subscription also reports READY, that
                // starts another scan, which replaces this one.
                if(resultCode==Activity.RESULT_OK)
                    enable();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        Log.d(TAG,"On Permission Results");
        // Only the first grant result is checked.
        if(requestCode == BluetoothManager.REQUEST_CODE_PERMISSIONS && grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            enable();
        }
    }

    /**
     * Shows the reason panel in place of the list. The button text, message and click action are
     * set for the given state, and each call replaces the previous click listener. getActivity()
     * must not be null here.
     */
    private void disable(RxBleClient.State state){
        Log.d(TAG,"Disable Ble Remotes: " + state);
        getActivity().runOnUiThread(()->{
            switch(state){
                case LOCATION_SERVICES_NOT_ENABLED:
                    btnEnable.setText("Enable Location Services");
                    tvReason.setText("Location is Required to use Bluetooth Remotes.\n Please Enable Location.");
                    btnEnable.setOnClickListener(view->{
                        // Asks for confirmation first; the primary action opens the system
                        // location settings screen.
                        new ActionDialog.Builder(getActivity())
                                        .setTitle("Location Services")
                                        .setMessage("Location Services Disabled. Please enable location services")
                                        .setPrimaryAction(
                                                new ActionDialogButton("Enable Services", (dialog, v1) -> {
                                                    getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                    dialog.dismiss();
                                                })
                                        )

                                        .setDrawable(R.drawable.ic_location)
                                        .setSecondaryAction(new ActionDialogButton("Decline",(dialog,v)->{
                                            dialog.dismiss();
                                        }))
                                        .create()
                                        .show();
                    });
                    break;
                case LOCATION_PERMISSION_NOT_GRANTED:
                    btnEnable.setText("Enable Location Permissions");
                    tvReason.setText("Location is Required to use Bluetooth Remotes.\n Please Enable Location Permissions.");
                    btnEnable.setOnClickListener(view-> BluetoothManager.getInstance().requestLocationPermission(this));
                    break;
                case BLUETOOTH_NOT_ENABLED:
                    btnEnable.setText("Enable Bluetooth");
                    tvReason.setText("Bluetooth is Required to use Bluetooth Remotes.\n Please Enable Bluetooth.");
                    btnEnable.setOnClickListener(view->{
                        BluetoothManager.getInstance().requestBluetoothEnable(this);
                    });
                    break;
            }
            // The list is hidden and the panel shown whatever the state.
            rvBleRemotes.setVisibility(View.GONE);
            lDisabled.setVisibility(View.VISIBLE);
        });
    }

    private void enable(){
        Log.d(TAG,"Bluetooth Ready");
        // Every call starts a new scan and replaces the running one, including repeated READY
        // states.
        getActivity().runOnUiThread(()->{
            // The view changes and the scan start are posted through runOnUiThread, which runs
            // them at once when already on the UI thread.
            rvBleRemotes.setVisibility(View.VISIBLE);
            lDisabled.setVisibility(View.GONE);
            Refresh(getContext(),BluetoothManager.getInstance());
        });
    }

    private void onAuthenticate(Remote device){
        try
        {
            // A passcode is required when the app setting makes it mandatory or when the remote
            // itself requires authentication. Otherwise authentication succeeds at once.
            Log.d(TAG,"Passcode Required: " + (AppData.getInstance().getRemoteScanPasscodeMandatory() || device.isAuthenticationRequired()));
            if(AppData.getInstance().getRemoteScanPasscodeMandatory() || device.isAuthenticationRequired()){
                AuthHelper.launchAuthenticationProcess(this, new AuthHelper.AuthenticationCallbacks() {
                    @Override
                    public void onAuthenticationComplete(boolean success) {
                            Log.d(TAG,"Authentication: " + success);
                            mViewModel.onAuthenticated(success);
                            if(!success){
                                mParentViewModel.onAuthenticationFailure(new Exception("Unable to Authenticate User"));
                            }
                    }

                    @Override
                    public void onAuthenticationError(Exception exception) {
                        Log.d(TAG,"Authentication Failure");
                        // When the parent view model is null, the view model is not told about the
                        // failure.
                        if(mParentViewModel!=null){
                            mParentViewModel.onAuthenticationFailure(exception);
                            mViewModel.onAuthenticated(false);
                        }
                    }
                });
            }else{
                mViewModel.onAuthenticated(true);
            }

        }catch(Exception e){
            // If launching authentication throws, the parent shows a generic error and the view
            // model aborts the pending operation, provided the parent exists.
            if(mParentViewModel !=null){
                mParentViewModel.onException(new Exception("Unable to Authenticate User"));
                mViewModel.abort();
            }
        }
    }
}
