/*
 * Shows a card that starts a barcode scan for visitor check-in, or a permission prompt when camera
 * access is not granted. A tap launches the scanner, and the result comes back through
 * onActivityResult. There the code and a Base64 image are handed to CheckInRemoteViewModel. When
 * that view model emits a Remote, the fragment passes it to the activity-scoped RemotesViewModel
 * to trigger. Camera permission is checked again on every resume to switch between the card and
 * the prompt.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.BarcodeScanner;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.model.CheckInRemoteViewModel;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;

public class CheckInRemoteFragment extends Fragment {

    private static final String TAG = CheckInRemoteFragment.class.getSimpleName();

    private RemotesViewModel mParentViewModel;

    @BindView(R.id.cardCheckInScan)
    CardView mContainer;

    @BindView(R.id.txScanCheckInChevron)
    TextView tvChevron;

    @BindView(R.id.lPermissionRequest)
    LinearLayout lPermissionRequest;

    private CheckInRemoteViewModel mViewModel;

    View vRoot;

    private View mView;


    private ProgressDialog mCheckInDialog;

    /**
     * Static, so every instance of this fragment shares the timestamp. It is set when the class
     * loads, so a tap within 500 ms of that is ignored too.
     */
    private static long mDebounce = new Date().getTime();
    private static final long DEBOUNCE_MS = 500;

    private CompositeDisposable mDisposable;

    @OnClick(R.id.btnRequestPermissions)
    public void onRequestPermissions(){
        if (!hasPermissions()){
            requestPermissions();
        }
    }

    @OnClick(R.id.cardCheckInScan)
    public void onCheckIn(){

        long timeNow = new Date().getTime();

        // Taps closer than DEBOUNCE_MS to the last accepted one are dropped. After an accepted tap
        // at 1000 ms, a tap at 1400 ms is ignored and one at 1500 ms opens the scanner.
        if (timeNow - mDebounce >= DEBOUNCE_MS){
            mDebounce = timeNow;

            try {
                // Scanner failures are recorded with Crashlytics, not thrown, so a failed launch
                // leaves the fragment as it was.
                BarcodeScanner.Scan(this);
            }
            catch(Exception ex){
                Crashlytics.getInstance().recordException(TAG, ex);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created directly, not through a ViewModel provider, so each onCreate gets a new instance
        // with fresh state.
        mViewModel = new CheckInRemoteViewModel();
        // Scoped to the activity, so this fragment shares it with other fragments of the same
        // activity.
        mParentViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);

        mViewModel.onCheckIn().observe(this, event -> {
            // Skips null events and events already marked handled, so a value LiveData delivers
            // again does not trigger the same remote twice.
            if (event != null && !event.isHandled()) {
                Remote r = event.getEvent();

                Log.d(TAG, "Do Check In");

                mParentViewModel.doTrigger(r);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_remote_checkin, container, false);

        ButterKnife.bind(this, mView);

        tvChevron.setTypeface(AppData.getInstance().getFontAwesome());

        vRoot = getActivity().findViewById(R.id.root);

        mCheckInDialog = new ProgressDialog(getActivity());
        mCheckInDialog.setTitle("Check In");
        mCheckInDialog.setMessage("Visitor Checkin. Please Stand By...");

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled scans and any other non-OK result are ignored.
        if(resultCode == Activity.RESULT_OK){

            final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (result != null) {
                String code = result.getContents();
                // The saved barcode image is turned into a Base64 string, with 480.0F passed
                // through to ImageHelper.
                String photo = ImageHelper.convertToBase64(result.getBarcodeImagePath(), 480.0F);

                mViewModel.onCheckIn(code, photo);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A disposed CompositeDisposable cannot be reused, because anything added to it is
        // disposed at once, so a new one is made after each pause.
        if (mDisposable == null || mDisposable.isDisposed()) {
            mDisposable = new CompositeDisposable();
        }

        // Checking on resume updates the view when the user comes back from the permission
        // request.
        if (!hasPermissions()){
            lPermissionRequest.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        }
        else{
            lPermissionRequest.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    private void requestPermissions(){
        mParentViewModel.requestPermission(new String[]{ Manifest.permission.CAMERA });
    }

    private boolean hasPermissions(){
        // Returns false while the fragment is detached from an activity, which shows the
        // permission prompt.
        return getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

}
