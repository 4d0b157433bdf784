/*
 * Stand-in backend: the Remotes tab's calls. Opening an access point online or by its scanned QR
 * code (each opening is logged on the member's accessEvents), checking a visitor in by the PIN in
 * the visitor's QR code, and passwordless sign-in of a web portal by the code it shows (the portal's
 * side is Portal/SignInCode and Portal/SignInStatus).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class RemoteApi {

    /** How far (m) from an access point with a seeded position a member may open it, besides the fix's accuracy. */
    static final double REACH_METRES = 250;

    private RemoteApi() {
    }

    static void register(EstateServer server) {
        // Portal sign-in codes: code -> {ClientConfigKey, SignedInAs}
        Map<String, JSONObject> signIns = new HashMap<>();

        // Barcode, AppVersion, and the app's proof of presence: Latitude/Longitude/LocationAccuracy,
        // ProximityBT (the gate heard by Bluetooth) or PhotoData (its QR code scanned, or its pulse
        // link followed: the code's path sends PhotoData, empty without a photo, and RecognitionTime,
        // the ms its scan took).
        server.on("Contacts/TriggerAccessPoint", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String minimum = member.estate.config.optString("MobileAppAndroidMinimumVersion", "");
            if (older(request.get("AppVersion", ""), minimum)) {
                return EstateServer.reply(703, "Version " + minimum + " of the app is required to open Access Points.");
            }
            JSONObject accessPoint = accessPoint(member.estate, request.get("Barcode", ""));
            if (accessPoint == null) return EstateServer.reply(500, "Barcode not recognised");
            String name = accessPoint.optString("CheckpointName");
            boolean coded = request.get("PhotoData") != null;
            boolean seen = !request.get("ProximityBT", "").isEmpty() || coded;
            String latitude = request.get("Latitude", "");
            if (latitude.isEmpty() && !seen) {
                return EstateServer.reply(500, "Your location is required to open " + name + ".");
            }
            if (!latitude.isEmpty() && accessPoint.has("Latitude")) {
                double distance = metres(Double.parseDouble(latitude), Double.parseDouble(request.get("Longitude", "0")),
                        accessPoint.getDouble("Latitude"), accessPoint.getDouble("Longitude"));
                if (distance > REACH_METRES + Double.parseDouble(request.get("LocationAccuracy", "0"))) {
                    return EstateServer.reply(500, "You are " + Math.round(distance) + " m from " + name + ". Please move closer.");
                }
            }
            member.accessEvents.add(new JSONObject()
                    .put("Barcode", accessPoint.getString("Barcode"))
                    .put("CheckpointName", name)
                    .put("Mode", coded ? "QR" : !request.get("ProximityBT", "").isEmpty() ? "BluetoothOnline" : "Online")
                    .put("WorkitemGUID", request.get("WorkitemGUID", ""))
                    .put("RecognitionTime", request.get("RecognitionTime", ""))
                    .put("Latitude", latitude)
                    .put("Time", DataApi.format(new Date()))
                    .put("AccessAllowed", true));
            return EstateServer.reply(200, name + " opened");
        });

        // Code = the visitor's PIN (or case GUID)
        server.on("Contacts/VisitorCheckIn", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String code = request.get("Code", "").trim();
            for (JSONObject row : member.estate.cases) {
                if (code.equals(row.optString("PIN")) || code.equalsIgnoreCase(row.optString("CaseGuid"))) {
                    if (!row.optBoolean("Permanent") && DataApi.parse(row.getString("EndDate")).before(new Date())) {
                        return EstateServer.reply(410, "This visitor's PIN has expired.");
                    }
                    row.put("CheckedIn", DataApi.format(new Date())).put("CheckedInBy", member.membershipNumber);
                    String visitor = row.optString("Comments", "");
                    return EstateServer.reply(200, (visitor.isEmpty() ? "Visitor" : visitor) + " checked in");
                }
            }
            return EstateServer.reply(404, "Unknown visitor code.");
        });

        // Code = the code the portal showed
        server.on("Contacts/PasswordlessSignIn", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject signIn = signIns.get(request.get("Code", "").trim());
            if (signIn == null || signIn.has("SignedInAs") || !signIn.getString("ClientConfigKey").equalsIgnoreCase(member.estate.key)) {
                return EstateServer.reply(401, "This sign-in code is not valid. Please refresh it and scan again.");
            }
            signIn.put("SignedInAs", member.membershipNumber);
            return EstateServer.reply(200, "Signed in to " + member.estate.name + " as " + member.json.optString("ContactName"));
        });

        // The web portal asks for a code to show (ClientConfigKey), then polls who signed in with it.
        server.on("Portal/SignInCode", request -> {
            Store.Estate estate = server.store().estate(request.get("ClientConfigKey"));
            if (estate == null) return EstateServer.reply(404, "Unknown estate");
            String code = "SIGNIN-" + EstateServer.newGuid();
            signIns.put(code, new JSONObject().put("ClientConfigKey", estate.key));
            return EstateServer.reply(200, "").put("Code", code);
        });

        server.on("Portal/SignInStatus", request -> {
            JSONObject signIn = signIns.get(request.get("Code", ""));
            if (signIn == null) return EstateServer.reply(404, "Unknown code");
            return EstateServer.reply(200, "").put("SignedInAs", signIn.optString("SignedInAs", ""));
        });
    }

    private static JSONObject accessPoint(Store.Estate estate, String barcode) {
        JSONArray rows = estate.accessContracts;
        for (int i = 0; i < rows.length(); i++) {
            if (barcode.equalsIgnoreCase(rows.optJSONObject(i).optString("Barcode"))) return rows.optJSONObject(i);
        }
        return null;
    }

    /** True when both are dotted numbers and version is below minimum; an unknown version can't be judged. */
    static boolean older(String version, String minimum) {
        if (version.isEmpty() || minimum.isEmpty()) return false;
        String[] have = version.split("\\.");
        String[] need = minimum.split("\\.");
        try {
            for (int i = 0; i < need.length; i++) {
                int part = i < have.length ? Integer.parseInt(have[i].trim()) : 0;
                int wanted = Integer.parseInt(need[i].trim());
                if (part != wanted) return part < wanted;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
