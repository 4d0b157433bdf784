/*
 * Shows a card that starts a barcode scan for access, or a permission panel while the camera (and
 * fine location, when GPS proximity is on) is not granted. A tap goes to BarcodeViewModel. Its
 * Authenticate either posts a passcode request or goes straight to Scan. This fragment observes
 * those requests, runs the device authentication prompt or launches the scanner, and passes both
 * activity results back to the view model. A scanned barcode returns as a trigger event for the
 * activity-scoped RemotesViewModel, and errors from each step end at that parent's onException
 * when it is set. The observers are only registered in onCreate.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.exceptions.AuthenticationException;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.BarcodeScanner;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteFragment;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.model.BarcodeViewModel;
import com.galvanix.accesscontrol.modules.settings.utils.SettingsHelper;
import com.galvanix.openitemsdk.helpers.AuthHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

public class RemoteBarcodeFragment extends RemoteFragment {
    private static final String TAG = "QRRemote";

    /**
     * Scoped to the host activity, so it is shared with anything else in that activity that asks
     * for RemotesViewModel. It receives permission requests, triggers and errors from this
     * fragment.
     */
    RemotesViewModel mParentViewModel;
    /**
     * Scoped to this fragment. It owns the request streams observed in onCreate and the scan start
     * time.
     */
    BarcodeViewModel mViewModel;

    /**
     * Hidden by onResume while permissions are missing, so a tap can only reach onScanBarcode once
     * the panel is gone.
     */
    @BindView(R.id.cardBarcodeScan)
    CardView mContainer;
    private View mView;

    @BindView(R.id.btnRequestPermissions)
    Button btnRequestPermissions;

    @BindView(R.id.tvPermissionRequest)
    TextView tvPermissionRequest;

    @BindView(R.id.lPermissionRequest)
    LinearLayout lPermissionRequest;

    @BindView(R.id.txScanRemoteChevron)
    TextView tvChevron;

    /**
     * Wired by the generated binding. The view argument is ignored.
     */
    @OnClick(R.id.cardBarcodeScan)
    public void onScanBarcode(View v) {
        Log.d(TAG, "On Scan Barcode");
        onScanBarcode();
    }

    /**
     * With permissions missing, a tap becomes a permission request instead of a scan. Otherwise
     * the view model decides whether a passcode check comes first.
     */
    private void onScanBarcode() {
        if (!hasPermissions()) {
            Log.d(TAG, "Request Permissions");
            requestPermissions();
        } else {
            mViewModel.Authenticate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on every resume, so returning from a permission dialog or the settings
        // screen swaps the panel for the card without rebuilding the view.
        if (hasPermissions()) {
            lPermissionRequest.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            lPermissionRequest.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
            tvPermissionRequest.setText(getPermissionMessage());

            // The button runs the same request path, which opens the app settings page instead of
            // a dialog once the user has refused for good.
            btnRequestPermissions.setOnClickListener(view -> requestPermissions());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this guard fails, both view model fields stay null and none of the observers below is
        // registered.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mParentViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);
            mViewModel = ViewModelProviders.of(this).get(BarcodeViewModel.class);

            // The passcode setting is read again here, so if it was switched off after the request
            // was posted, the scan starts without prompting. A handled request, replayed to a new
            // observer, starts nothing.
            mViewModel.onAuthenticate().observe(this, booleanEvent -> {
                Log.d(TAG, "" + AppData.getInstance().getRemoteScanPasscodeMandatory());
                if(!AppData.getInstance().getRemoteScanPasscodeMandatory()) {
                    if (null != booleanEvent && !booleanEvent.isHandled())
                        mViewModel.Scan();
                } else {
                    if(null != booleanEvent) {
                        if (!booleanEvent.isHandled()) {
                            try {
                                // A successful check starts the scan at once. A refusal goes to
                                // the parent directly. An error goes through this view model's
                                // exception stream and reaches the parent through the observer
                                // below.
                                AuthHelper.launchAuthenticationProcess(this, new AuthHelper.AuthenticationCallbacks() {
                                    @Override
                                    public void onAuthenticationComplete(boolean authenticated) {
                                        if (authenticated) {
                                            mViewModel.Scan();
                                        } else if (null != mParentViewModel) {
                                            mParentViewModel.onException(new AuthenticationException());
                                        }
                                    }

                                    @Override
                                    public void onAuthenticationError(Exception exception) {
                                        if(null != mViewModel) {
                                            mViewModel.onException(new AuthenticationException());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // A failure to launch the prompt is logged and reported the same
                                // way as a failed authentication.
                                Crashlytics.getInstance().log("Unable to Authentication User");
                                Crashlytics.getInstance().recordException(e);
                                mViewModel.onException(new AuthenticationException());
                            }
                        }
                    }
                }
            });

            // Funnels errors from the whole barcode flow (prompt errors, scanner launch, barcode
            // parsing) to the parent view model.
            mViewModel.onException().observe(this, throwableEvent -> {
                if (null != throwableEvent) {
                    if (!throwableEvent.isHandled()) {
                        if (null != mParentViewModel) {
                            mParentViewModel.onException(throwableEvent.getEvent());
                        }
                    }
                }
            });

            mViewModel.onScan().observe(this, voidEvent -> {
                if (null != voidEvent) {
                    if (!voidEvent.isHandled()) {
                        Log.d(TAG, "On Scan Event...");
                        try {
                            // Passing this fragment makes the scanner's result arrive in
                            // onActivityResult below.
                            BarcodeScanner.Scan(RemoteBarcodeFragment.this);
                        } catch (Exception e) {
                            mViewModel.onException(e);
                        }
                    }
                }
            });

            mViewModel.onTrigger().observe(this, remoteEvent -> {

                if (null != remoteEvent) {
                    if (!remoteEvent.isHandled()) {
                        Remote remote = remoteEvent.getEvent();

                        if (null != mParentViewModel) {
                            // The Remote already carries the image, duration and checkpoint name
                            // that the view model attached.
                            mParentViewModel.doTrigger(remote);
                        }
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching. The bind call must run before tvChevron, or any bound field
        // used in onResume, is read.
        mView = inflater.inflate(R.layout.fragment_remote_qr, container, false);
        ButterKnife.bind(this, mView);

        tvChevron.setTypeface(AppData.getInstance().getFontAwesome());

        // Asks as soon as the view is built, so a first visit prompts without a tap.
        if (!hasPermissions()) {
            requestPermissions();
        }

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "[BarcodeRemote] Received Results");
        // Result of the device authentication prompt
        if(requestCode == AuthHelper.REQUEST_CODE_AUTH_KEYGUARD){
            // A cancelled prompt, or a missing view model, is reported to the parent as an
            // authentication failure. An OK result still has to pass the remote-scan setting
            // inside onAuthenticated(int).
            if (null != mViewModel && (resultCode == Activity.RESULT_OK)) {
                mViewModel.onAuthenticated(resultCode);
            } else {
                mParentViewModel.onException(new AuthenticationException());
            }
        } else {
            // Any other request code is treated as a possible scanner result. A cancelled scan is
            // dropped without raising an error.
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "[BarcodeRemote] Barcode Received...");
                // Returns null when the request code is not the scanner's, so unrelated activity
                // results stop here.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (null != mViewModel)
                        mViewModel.onBarcodeScanned(getContext(), result.getContents(), result.getBarcodeImagePath());
                }
            }
        }
    }

    /**
     * True only when the camera is granted and, if GPS proximity is enabled, fine location too.
     * With no activity the result is false. For example, proximity on, camera granted and location
     * denied gives false.
     */
    private boolean hasPermissions() {
        boolean permissionsGranted = false;
        if (AppData.getInstance().getMobileAppRemoteGPSProximity() && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return false;
        }

        if (null != getActivity()) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
            } else {
                return false;
            }
        }

        return permissionsGranted;
    }

    private void requestPermissions() {
        // Opens the app settings page when a permission was asked for before and the system no
        // longer offers a rationale, which is how Android reports a permanent denial. Location is
        // checked first, and here it counts whether or not proximity is enabled.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && AppData.getInstance().hasRequestedPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (null != getActivity() && !getActivity().isFinishing()) {
                SettingsHelper.showDeviceAppSettings(getActivity());
            }
        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && AppData.getInstance().hasRequestedPermission(Manifest.permission.CAMERA) && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            if (null != getActivity() && !getActivity().isFinishing()) {
                SettingsHelper.showDeviceAppSettings(getActivity());
            }
        } else {
            // Marking both as requested before asking is what lets the next call detect a
            // permanent refusal.
            AppData.getInstance().permissionRequested(Manifest.permission.ACCESS_FINE_LOCATION);
            AppData.getInstance().permissionRequested(Manifest.permission.CAMERA);

            // The system dialog is delegated to the parent view model and always asks for both
            // permissions.
            mParentViewModel.requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA});
        }
    }


    private String getPermissionMessage() {
        // Uses the same condition as hasPermissions, so the text names the first reason the panel
        // is shown.
        if (AppData.getInstance().getMobileAppRemoteGPSProximity() && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "Location Permission is Required for Performing QR Based Access. Please Grant Location Permissions";
        }

        return "Camera Permission is Required to Perform QR Based Access. Please Grant Camera Permissions";
    }
}
