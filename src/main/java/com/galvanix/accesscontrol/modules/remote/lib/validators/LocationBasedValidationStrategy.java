/*
 * Checks the device's location before a remote is used, returning a Single that fails with a
 * specific exception or succeeds with a map of location details. The provider check and the
 * location lookup run only when the Single is subscribed, because both sit inside Single.create.
 * Once providers are confirmed on, the fused client's last location is used, with the SDK location
 * from APIHelper as a fallback, and the result must pass an accuracy check and a non-zero
 * coordinate check. Every outcome is written both to Logcat and to the remote's own log.
 */
package com.galvanix.accesscontrol.modules.remote.lib.validators;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.galvanix.accesscontrol.lib.location.FusedLocationProviderClient;
import com.galvanix.accesscontrol.lib.location.LocationServices;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.location.InvalidLocationException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.location.LocationAccuracyException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.location.LocationDisabledException;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.location.LocationUnavailableException;
import com.galvanix.openitemsdk.helpers.APIHelper;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The Validation Strategy used to validate the Current Location of the user is  within a valid range
 *
 */
public class LocationBasedValidationStrategy implements IValidationStrategy {

    private static final String TAG = "LocationValidation";
    /**
     * Keys of the success map, so consumers of the emitted map must use these exact strings; the
     * longitude key constant keeps its spelling as declared.
     */
    public static final String PARAM_KEY_LOCATION = "LOCATION";
    public static final String PARAM_KEY_LOCATION_LATITUDE = "Latitude";
    public static final String PARAM_KEY_LOCATION_LONGITTUDE = "Longitude";
    public static final String PARAM_KEY_LOCATION_ACCURACY = "LocationAccuracy";
    public static final String PARAM_KEY_LOCATION_DATE = "LocationDate";
    public static final String PARAM_KEY_LOCATION_PROVIDER = "LocationProvider";

    @Override
    public Single<Map<String,Object>> doValidation(final Context context, Remote remote)  {
        Log.d(TAG,"Performing Validation");
        // The client is obtained when doValidation is called, but it is only queried later, when
        // the returned Single is subscribed.
        final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());

        return Single.create(emitter -> {
            // If neither the GPS nor the network provider is enabled, the Single fails straight
            // away with LocationDisabledException and no location request is made.
            if (isLocationActive(context)) {
                client.getLastLocation()
                        .addOnFailureListener(exception -> {
                            remote.log(TAG, "Unable to Retrieve Last Location");
                            Log.d(TAG, "Unable to Retrieve Last Location");
                            // A failed lookup ends the Single here, so the success listener below
                            // does not decide the outcome in that case.
                            emitter.onError(new LocationUnavailableException());
                        })
                        .addOnSuccessListener(location -> {
                            Log.d(TAG, "Last Location Acquired");
                            final Location finalLocation;
                            // A location counts as usable when it exists and is not exactly at
                            // latitude 0 and longitude 0; otherwise the SDK location is tried.
                            if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)){
                                finalLocation = location;
                            } else {
                                // Fall back to the SDK location, keeping the last location if none is available
                                Location apiLocation = APIHelper.getLocation(context);
                                // When the SDK also has nothing, the original value is kept: a
                                // null stays null and fails at the null check, while a (0,0) fix
                                // goes on and fails the coordinate check further down.
                                finalLocation = apiLocation != null ? apiLocation : location;
                            }
                            if (finalLocation == null) {
                                remote.log(TAG, "Exception: "+new InvalidLocationException().getMessage());
                                emitter.onError(new InvalidLocationException());
                            } else {
                                // The accuracy is checked before the coordinates, so a (0,0) fix
                                // with accuracy 250 fails with LocationAccuracyException(250), not
                                // InvalidLocationException.
                                if (finalLocation.getAccuracy() > 200) {
                                    remote.log(TAG, "Location Accuracy Out of Range");
                                    Log.d(TAG, "Location Accuracy Out of Range");
                                    emitter.onError(new LocationAccuracyException(finalLocation.getAccuracy()));
                                } else if (finalLocation.getLatitude() == 0 && finalLocation.getLongitude() == 0) {
                                    remote.log(TAG, "Invalid Location");
                                    Log.d(TAG, "Invalid Location");
                                    emitter.onError(new InvalidLocationException());
                                } else {
                                    remote.log(TAG, "Valid Location");
                                    Log.d(TAG, "Valid Location");
                                    // Return the Validation Parameters:
                                    // Current Location and Accuracy
                                    Map<String,Object> validationParams = new HashMap<>();
                                    validationParams.put(PARAM_KEY_LOCATION, finalLocation);
                                    validationParams.put(PARAM_KEY_LOCATION_LATITUDE, finalLocation.getLatitude());
                                    validationParams.put(PARAM_KEY_LOCATION_LONGITTUDE, finalLocation.getLongitude());
                                    validationParams.put(PARAM_KEY_LOCATION_ACCURACY, finalLocation.getAccuracy());
                                    // Location.getTime() is milliseconds since the epoch, stored
                                    // as its decimal string rather than as a number.
                                    validationParams.put(PARAM_KEY_LOCATION_DATE, String.valueOf(finalLocation.getTime()));
                                    validationParams.put(PARAM_KEY_LOCATION_PROVIDER, finalLocation.getProvider());
                                    emitter.onSuccess(validationParams);
                                }
                            }
                        });
            } else {
                Log.d(TAG, "Location Services not Available");
                remote.log(TAG, "Location Services not Available");
                emitter.onError(new LocationDisabledException());
            }
        });
    }

    @Override
    public String getTag() {
        return "LocationBasedValidationStrategy";
    }

    /**
     * Checks to see if the GPS or network location provider is enabled
     * @param context The context used to access the location service
     * @return true if either provider is enabled
     */
    private boolean isLocationActive(Context context)
    {
        // Stays false for a null context, which makes doValidation report the location as
        // disabled.
        boolean isActive = false;
        if(context != null)
        {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            if (locationManager != null) {
                // Any exception from the provider query is swallowed, and that provider is then
                // treated as disabled.
                try {
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                    //do nothing
                }
            }
            boolean networkEnabled = false;
            if (locationManager != null) {
                try {
                    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                    //do nothing
                }
            }

            // Either provider is enough, so network-only positioning with GPS off still passes
            // this check.
            isActive = (gpsEnabled || networkEnabled);
        }
        return isActive;
    }
}
