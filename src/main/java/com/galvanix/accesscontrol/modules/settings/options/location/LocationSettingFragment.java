/*
 * Lets the user view their position on a map and save the current device location as the
 * customer's active location. A Google map is used when Play Services is available, otherwise a
 * Huawei MapView on Huawei devices. Fixes arrive from three sources: the SDK's cached location
 * when the view is created, the fused client's periodic callback between onResume and onPause, and
 * the Google map's own my-location listener. All of them pass through gotLocation, which stores
 * the fix application-wide, enables the button look and moves the Huawei marker. The button posts
 * that stored fix to the server.
 */
package com.galvanix.accesscontrol.modules.settings.options.location;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.model.Marker;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.location.FusedLocationProviderClient;
import com.galvanix.accesscontrol.lib.location.LocationCallback;
import com.galvanix.accesscontrol.lib.location.LocationRequest;
import com.galvanix.accesscontrol.lib.location.LocationServices;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.helpers.BuildHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.location.LocationResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONException;

public class LocationSettingFragment extends Fragment implements OnMapReadyCallback, LocationResult.LocationResultDelegate, com.huawei.hms.maps.OnMapReadyCallback
{
    public static final String TAG = "LocationSettingFragment";

    //Local GMS Maps Implementation
    private GoogleMap                           map                 = null;
    /**
     * Set only on the Play Services path, so Huawei-only code paths must not touch it.
     */
    private SupportMapFragment mMapFragment;

    //Local Huawei Maps Implementation
    private HuaweiMap                           hMap                = null;
    /**
     * Key under which onCreateView looks for the MapView's saved state bundle before calling
     * mMapView.onCreate.
     */
    private static final String               MAPVIEW_BUNDLE_KEY  = "MapViewBundleKey";
    private MapView                             mMapView;
    private FrameLayout                         mMapContainer;

    //Common Map Properties
    private View                                _view               = null;
    /**
     * Overwritten by the fused callback with the newest location of each batch.
     */
    private Location                            mLastLocation;
    //HUAWEI Specific
    private Marker                              mMarker;


    private Button                              btnActiveLocation;
    private ProgressDialog dialog;

    /**
     * Turns true on the first accepted fix and is never reset here; the button handler refuses to
     * upload until it is true.
     */
    private Boolean locationReceived = false;

    // Location update client, callback and request settings
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    /**
     * Null-guarded so onPause is harmless if onCreate never built the client.
     */
    private void stopLocationUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Relies on onCreate having built the client, request and callback first; callbacks are
     * delivered on the main thread so UI work in gotLocation is allowed.
     */
    private void startLocationUpdates() {
        Log.d(TAG, "Register Location Listener: " + this);
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a fix every 1000 ms at high accuracy, accepting updates as often as every 500
        // ms when other requesters produce them.
        locationRequest = LocationRequest.create(getContext());
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(500L);
        locationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(com.galvanix.accesscontrol.lib.location.LocationResult locationResult) {
                if (locationResult == null) {
                    Log.d(TAG, "Null Location");
                    return;
                }
                // Every location in a batch is processed in order, so the last one ends up in
                // mLastLocation and in the application-wide location.
                for (Location location : locationResult.getLocations()) {
                    gotLocation(location);
                    mLastLocation = location;
                }
            }
        };
    }

    @Override
    public void onResume() {
        // MapView needs its lifecycle forwarded by hand; it is null on the Play Services path,
        // hence the check.
        if (mMapView != null) mMapView.onResume();
        super.onResume();
        // Updates run only while the fragment is resumed and stop again in onPause.
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        if (mMapView != null) mMapView.onPause();
        super.onPause();
        stopLocationUpdates();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        _view = inflater.inflate(R.layout.setting_location_fragment,container,false);

        this.dialog = new ProgressDialog(getActivity());
        this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.dialog.setTitle("Setting Active Location");

        // Caches the system LocationManager in the AppData singleton once, the first time any
        // instance creates its view.
        if(AppData.getInstance().getLocationManager() == null){
            AppData.getInstance().setLocationManager((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        }

        // Play Services takes priority; on a device with neither Play Services nor a Huawei OS no
        // map is created and only the button works.
        if(BuildHelper.isGooglePlayServicesSupported(getActivity()))
        {
            Log.d(TAG, "Google Play Services Available");
            mMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frame_map_container, mMapFragment);
            fragmentTransaction.commit();
            mMapFragment.getMapAsync(this);

        }
        else if(BuildHelper.isHuaweiOSDevice())
        {
            Log.d(TAG, "Hauwei Device");
            // The layout holds both a Google container and a Huawei MapView; hiding the container
            // and showing the MapView selects the Huawei map.
            mMapView = _view.findViewById(R.id.mapView);
            mMapContainer = _view.findViewById(R.id.frame_map_container);
            if(mMapContainer != null)
            {
                mMapContainer.setVisibility(View.GONE);
                if(mMapView != null)
                {
                    mMapView.setVisibility(View.VISIBLE);
                    Bundle mapViewBundle = null;
                    if(savedInstanceState != null) {
                        mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
                    }
                    MapsInitializer.setApiKey(getString(R.string.hms_api_key));
                    mMapView.onCreate(mapViewBundle);
                }
            }
        }

        // The permission check also requests the permission when missing; if granted later,
        // onRequestPermissionsResult repeats the getMapAsync call.
        if(isLocationPermissionGranted())
        {
            if(BuildHelper.isGooglePlayServicesSupported(getActivity())){
                mMapFragment.getMapAsync(this);
            } else if(BuildHelper.isHuaweiOSDevice()){
                mMapView.getMapAsync(this);
            }
        }

        btnActiveLocation = _view.findViewById(R.id.btn_active_location);
        // Uploads only when a fix has been accepted and the GPS provider is enabled; a failure to
        // query the provider is recorded and treated as disabled.
        btnActiveLocation.setOnClickListener(view -> {
            boolean gps_enabled = false;
            try {
                LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                if ( lm != null ) {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
            } catch(Exception ex) {
                Crashlytics.getInstance().recordException(ex);
                Log.e(TAG,"Location Services Unavailable : " + ex.toString());
            }

            if(locationReceived && gps_enabled) {
                String url = MessageFormat.format("{0}Contacts/SetCustomerLocation?", AppData.getInstance().getBaseUrl());

                // The request sends the fix as "latitude,longitude", the contact's Location format.
                HashMap params = new HashMap();
                // Sends the application-wide fix set by gotLocation, e.g. latitude 51.5 and
                // longitude -0.12 become "51.5,-0.12" via Double.toString.
                params.put("Location", String.format("%s,%s", AccessControlApplication.getLocation().getLatitude(), AccessControlApplication.getLocation().getLongitude()));

                this.dialog.show();

                HttpClientHelper.volleyPOSTFormData(url, params, result -> {

                    if (result.Error == null)
                    {
                        Log.d(TAG, "Location Updated Successfully");
                        // The active location is stored locally only when the post succeeds, while
                        // the dialog is dismissed whatever the result.
                        AppData.getInstance().setActiveLocation(String.format("%s,%s", AccessControlApplication.getLocation().getLatitude(), AccessControlApplication.getLocation().getLongitude()));
                    }

                    dialog.dismiss();
                });
            } else {
                Toast.makeText(getContext(), "Location Unavailable.", Toast.LENGTH_SHORT).show();
            }
        });

        // The button starts with the disabled look; gotLocation swaps it to the green one on the
        // first accepted fix.
        btnActiveLocation.setBackground(getResources().getDrawable(R.drawable.btn_rounded_disabled));

        return _view;
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        // The Huawei map is only stored here; markers appear once gotLocation runs with hMap set.
        hMap = huaweiMap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHelper.REQUEST_CODE_PERMISSION)
        {
            // Only the first permission result is checked, which matches the single fine-location
            // permission this fragment requests.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if(BuildHelper.isGooglePlayServicesSupported(getActivity())){
                    mMapFragment.getMapAsync(this);
                }  else if(BuildHelper.isHuaweiOSDevice()){
                    mMapView.getMapAsync(this);
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seeds the UI with the SDK's last known location so the button can be enabled before the
        // first fresh update.
        gotLocation(OpenItemSDK.getInstance().getLocation());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        try {
            LatLng latLng = null;
            MarkerOptions markerOption = null;
            // setMyLocationEnabled requires fine-location permission, so the method stops here
            // without it.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.setMyLocationEnabled(true);

            if (!isLocationPermissionGranted())
            {
                Crashlytics.getInstance().log("Permissions not Granted.");
                Crashlytics.getInstance().recordException(new Exception("Location Permission Not Granted."));
            } else {
                try {
                    Log.d(TAG,"Location Permissions Granted.");

                    markerOption = new MarkerOptions();

                    // Reads the saved contact location in the same "latitude,longitude" form the
                    // button sends, e.g. "12.5,-3.25" gives LatLng(12.5, -3.25); a missing key or
                    // bad text is logged and leaves latLng null.
                    String[] coordinates = AppData.getInstance().getContactByDeviceTokenResult().getString("Location").split(",");
                    latLng = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));

                    markerOption.position(latLng);
                    markerOption.title(latLng.latitude + " : " + latLng.longitude);
                    // Clears earlier markers so only the saved-location marker is shown after it
                    // is added below.
                    googleMap.clear();

                } catch (JSONException jsonEx) {
                    Log.e(TAG,jsonEx.toString());
                } catch (Exception ex) {
                    Log.e(TAG,ex.toString());
                }
                try{
                    // Both values stay null when parsing failed, in which case the camera is not
                    // moved and no marker is added.
                    if (latLng != null && markerOption != null) {
                        map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                        map.addMarker(markerOption);
                    }

                    map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
                    {
                        @Override
                        public void onMyLocationChange(Location location)
                        {
                            if(location!=null)
                            {
                                CameraUpdate center =
                                        CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                                                location.getLongitude()));
                                // Zoom falls as accuracy worsens: accuracy 100 m gives
                                // (100-1000)/-900*10+5 = 15, 1000 m gives 5, and 10 m gives 16.
                                CameraUpdate zoom=CameraUpdateFactory.zoomTo((location.getAccuracy() - 1000) / -900 * 10 + 5);

                                map.moveCamera(center);
                                map.animateCamera(zoom);


                                UiSettings ui_settings = map.getUiSettings();
                                // Gestures are disabled on every fix, so the user cannot pan away
                                // from the followed position.
                                ui_settings.setAllGesturesEnabled(false);

                                // Routes the map's own fixes through the same path as the fused
                                // updates.
                                gotLocation(location);
                            }
                        }
                    });

                } catch (Exception ex){
                    Logger.e(TAG, "setOnMyLocationChangeListener", ex, true);
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Could not get location or possibly get permissions.", ex, true);
        }
    }

    /**
     * Checks the fine location permission and requests it when it is missing.
     * @return True when the permission is granted, false otherwise
     */
    private boolean isLocationPermissionGranted()
    {
        // Delegates to the SDK helper, which shows the request through this fragment when
        // permission is missing.
        return PermissionHelper.isPermissionGrantedAndRequest( getContext(), this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Overrides From location result listener
     * @param location Location current Location
     */
    @Override
    public void gotLocation(Location location) {
        // No location, or the 0,0 stand-in the SDK gives before any fix, is not a fix.
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) return;
        // Logs latitude only.
        Log.d(TAG, "Received Location: " + location.getLatitude() + " ");

        // The button background changes only once, on the first fix that passes the check above.
        if(!locationReceived){
            locationReceived = true;
            btnActiveLocation.setBackground(getResources().getDrawable(R.drawable.btn_rounded_green_animated));
        }

        // The stored fix is what the button handler later uploads, so it always reflects the most
        // recent accepted location.
        AccessControlApplication.setLocation(location);
        if (hMap != null)
        {
            //Generate A Marker on Huawei Map
            if (mMarker != null) mMarker.remove();
            mMarker = hMap.addMarker(new com.huawei.hms.maps.model.MarkerOptions().position(new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude())));
            // Recenters on every fix at a fixed zoom of 17, independent of accuracy, unlike the
            // Google path.
            hMap.moveCamera(com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude()), 17f));
        }
    }
}
