/*
 * Shows the contact's registered vehicles and lets the user add one by scanning a licence barcode.
 * onCreate observes the view model's add and fetch event streams, and onCreateView binds the views
 * and sets up the list, progress dialog and pull-to-refresh. onResume and the refresh gesture
 * start fetches. Adding goes from a confirm dialog to a ZXing scan; onActivityResult then encodes
 * the scan image and asks the view model to post it. The add result either triggers a refetch or
 * shows an error and reports the failure to the server.
 */
package com.galvanix.accesscontrol.modules.settings.options.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.settings.utils.VerticalSpacingDecorator;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.accesscontrol.utils.Utils;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.SwipeRefreshLayout;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class VehicleSettingFragment extends Fragment {

    public static final String TAG = "VehicleSettingFragment";
    @BindView(R.id.recycler_vehicles)
    public RecyclerView mVehicleRecycler;

    @BindView(R.id.swipe_refresh_container)
    SwipeRefreshLayout lRefreshVehicles;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroy.
     */
    private Unbinder unbinder;
    private VehicleViewModel mViewModel;
    private View _view;
    /**
     * Created in onCreateView and shown by onAddVehicleRequest. The add observer dismisses it
     * before checking the event, so it also closes for an event that was already handled.
     */
    private ProgressDialog mAddVehicleDialog;


    @BindView(R.id.fragment_registered_vehicles)
    CoordinatorLayout lContainer;

    @OnClick(R.id.floating_action_button)
    public void onAddVehicle() {
        // Only confirms that the user wants to scan; the scan itself starts in _onAddVehicle when
        // Continue is pressed.
        new ActionDialog.Builder(getActivity())
                .setTitle("Register Vehicle")
                .setMessage("Please Scan your Vehicle License.")
                .setDrawable(R.drawable.scan_vehicle)
                .useAlternateDrawableLayout(true)
                .setPrimaryAction(new ActionDialogButton("Continue", (fragment, view) -> {
                    _onAddVehicle();
                    fragment.dismiss();
                }))
                .setSecondaryAction(new ActionDialogButton("Cancel", (fragment, view) -> {
                    fragment.dismiss();
                }))
                .create()
                .show();
    }

    private void _onAddVehicle() {
        // forSupportFragment sends the scan result back to this fragment's onActivityResult, and
        // setBarcodeImageEnabled makes the scanner save the image whose path that method encodes.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt(getString(R.string.scan_barcode));
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so LiveData hands its last value to each new observer; the
        // isHandled checks below skip events that were already marked handled.
        mViewModel = ViewModelProviders.of(this).get(VehicleViewModel.class);
        mViewModel.onAddVehicleRequest().observe(this, vehicleRequest -> {
            if (mAddVehicleDialog != null) {
                mAddVehicleDialog.dismiss();
            }

            if (vehicleRequest == null || vehicleRequest.isHandled()) return;
            Pair<String, HttpResponseResult> event = vehicleRequest.getEvent();
            // A non-null HttpResponseResult means the post completed, even if it carried a server
            // error, so the list is refetched. A null result means validation or the request
            // failed, and first holds the license string.
            if (event.second != null) {
                mViewModel.fetchVehicleRequest();
            } else {

                // The snackbar is skipped when the activity is gone or finishing, but the failure
                // is still reported below.
                Activity lifecycleActivity = getActivity();
                if (lifecycleActivity != null && !lifecycleActivity.isFinishing()) {
                    getActivity().runOnUiThread(() -> {
                        Utils.showSnackbar(getContext(), lContainer,"Failed to add vehicle.", Utils.Exception);
                    });
                }

                // Each failure is posted under a new random id appended to the Contacts/Log path,
                // with the rejected license as the message; the response is only logged.
                String guid = UUID.randomUUID().toString();
                String url = OpenItemData.getInstance().getBaseUrl() + "/Contacts/Log/" + guid;
                Log.d(TAG, url);

                HashMap<String, Object> params = new HashMap<>();
                params.put("type", "AddVehicleException");
                params.put("message", event.first);
                HttpClientHelper.volleyPOST(url, params, result -> {
                    Log.d(TAG, "" + result.JSONObjectResult);
                });
            }
        });

        mViewModel.onFetchVehicleRequest().observe(this, vehicleResponse -> {
            // The refresh spinner stops on every fetch event, including events that were already
            // handled.
            if (lRefreshVehicles != null) {
                lRefreshVehicles.setRefreshing(false);
            }
            if (vehicleResponse == null || vehicleResponse.isHandled()) return;
            Pair<Throwable, List<RegisteredVehicle>> result = vehicleResponse.getEvent();
            if(result == null) return;
            // An error that comes with a list means the view model fell back to cached contact
            // data, so the error is shown and the cached list is still displayed. An error with no
            // list returns early and keeps the previous adapter.
            if(result.first != null){
                Crashlytics.getInstance().recordException(result.first);
                Utils.showSnackbar(getActivity(), lContainer, result.first.getMessage(),  Utils.Exception);
                // Offline, the view model still brings the cached vehicles.
                if(result.second == null) return;
            }

            // Each result gets a fresh adapter, so any selection held by the previous adapter is
            // dropped.
            mVehicleRecycler.setAdapter(new VehicleAdapter(result.second));
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only when a container is given; otherwise the base Fragment's
        // view is used.
        if (container == null) {
            _view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            _view = inflater.inflate(R.layout.setting_vehicle_fragment, container, false);
        }
        // Must run before the recycler and refresh layout are used below, because it assigns those
        // fields.
        unbinder = ButterKnife.bind(this, _view);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mVehicleRecycler.setLayoutManager(manager);
        // Add spacing between list items
        mVehicleRecycler.addItemDecoration(new VerticalSpacingDecorator(16));
        // Created with each new view, so a recreated view gets its own dialog.
        mAddVehicleDialog = new ProgressDialog(getActivity());
        mAddVehicleDialog.setTitle("Adding Vehicle");
        mAddVehicleDialog.setMessage("Adding Vehicle to Contact. Please Wait...");
        lRefreshVehicles.setOnRefreshListener(() -> mViewModel.fetchVehicleRequest());

        return _view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled scan does nothing. parseActivityResult returns
        // null for request codes that are not the scanner's.
        if (resultCode == Activity.RESULT_OK) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    // getContents is the decoded barcode text, and the saved scan image is turned
                    // into base64 by ImageHelper before both are posted.
                    onAddVehicleRequest(result.getContents(), ImageHelper.convertToBase64(result.getBarcodeImagePath(), 480.0F));
                }
        }
    }

    private void onAddVehicleRequest(String barcode, String base64) {
        // Shown before the request starts; the add observer dismisses it when the outcome arrives.
        mAddVehicleDialog.show();
        mViewModel.addVehicleRequest(barcode, base64);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already set the view model by this point, so every return to the screen
        // starts a fetch.
        if (null != mViewModel)
            mViewModel.fetchVehicleRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view references and the click listener set up by ButterKnife.bind.
        if (unbinder != null) unbinder.unbind();
    }
}
