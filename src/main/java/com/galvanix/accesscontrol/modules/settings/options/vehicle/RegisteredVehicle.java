/*
 * Holds one vehicle's make, model, colour and registration number, read from the JSON keys "Make",
 * "Model", "Colour" and "VehicleRegNo".
 */
package com.galvanix.accesscontrol.modules.settings.options.vehicle;

import com.galvanix.openitemsdk.utils.Crashlytics;

import org.json.JSONObject;

public class RegisteredVehicle {

    public String mMake = "";
    public String mModel = "";
    public String mColour = "";
    public String mRegNo = "";

    public RegisteredVehicle(JSONObject jsonVehicle){
        // Keys are read in order and every field starts empty, so a missing key stops parsing
        // there: earlier fields keep their values, later ones stay empty, and the exception is
        // only recorded.
        try {
            mMake = jsonVehicle.getString("Make");
            mModel = jsonVehicle.getString("Model");
            mColour = jsonVehicle.getString("Colour");
            mRegNo = jsonVehicle.getString("VehicleRegNo");
        } catch (Exception e) {
            Crashlytics.getInstance().recordException(e);
        }
    }
}
