/*
 * Stand-in backend: the Settings tab's calls. The member's active location, and the vehicles added
 * from a scanned licence disc; both are kept on the member, so GetContactByDeviceToken returns them
 * ("Location", "Vehicles").
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class SettingsApi {

    private SettingsApi() {
    }

    static void register(EstateServer server) {
        // Location = "latitude,longitude"
        server.on("Contacts/SetCustomerLocation", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String[] parts = request.get("Location", "").split(",");
            double latitude;
            double longitude;
            try {
                latitude = Double.parseDouble(parts[0].trim());
                longitude = Double.parseDouble(parts[1].trim());
            } catch (RuntimeException e) {
                return EstateServer.reply(400, "No location was sent.");
            }
            if (parts.length != 2 || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                return EstateServer.reply(400, "Not a location: " + request.get("Location"));
            }
            member.json.put("Location", latitude + "," + longitude);
            return EstateServer.reply(200, "Location updated");
        });

        // Barcode = the SA vehicle licence disc text, '%'-separated after the "MVL..." code: 6 the
        // licence (registration) number, 9 make, 10 model, 11 colour. PhotoData = the scan image.
        server.on("Contacts/AddVehicle", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String[] fields = request.get("Barcode", "").split("%");
            if (fields.length < 12 || !fields[1].startsWith("MVL") || fields[6].trim().isEmpty()) {
                return EstateServer.reply(400, "Not a vehicle licence disc.");
            }
            JSONArray vehicles = member.json.optJSONArray("Vehicles");
            if (vehicles == null) member.json.put("Vehicles", vehicles = new JSONArray());
            for (int i = 0; i < vehicles.length(); i++) {
                if (vehicles.getJSONObject(i).optString("VehicleRegNo").equalsIgnoreCase(fields[6].trim())) {
                    return EstateServer.reply(409, "This vehicle is already registered.");
                }
            }
            JSONObject vehicle = new JSONObject()
                    .put("Make", fields[9].trim())
                    .put("Model", fields[10].trim())
                    .put("Colour", fields[11].trim())
                    .put("VehicleRegNo", fields[6].trim());
            vehicles.put(vehicle);
            return EstateServer.reply(200, "Vehicle added").put("Vehicle", vehicle);
        });
    }
}
