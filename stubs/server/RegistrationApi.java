/*
 * Stand-in backend: device registration. A mobile number names the estates that know it; a
 * one-time PIN is issued per number and estate (the SMS gateway is not rebuilt: the text it would
 * send is kept in the store's smsOutbox); the right PIN registers the device's registration hash for that member.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.List;

public final class RegistrationApi {

    private static final SecureRandom random = new SecureRandom();

    private RegistrationApi() {
    }

    static void register(EstateServer server) {
        Store store = server.store();

        // The estates that know this mobile number.
        server.on("Contacts/RequestClientContractForContactNumber", request -> {
            List<Store.Member> members = store.membersByNumber(request.get("ContactNumber"));
            if (members.isEmpty()) return EstateServer.reply(404, "This mobile number is not registered with any estate.");
            JSONArray clients = new JSONArray();
            for (Store.Member member : members) {
                clients.put(new JSONObject()
                        .put("ClientConfigKey", member.estate.key)
                        .put("ClientName", member.estate.name)
                        .put("MembershipNumber", member.membershipNumber));
            }
            return EstateServer.reply(200, "").put("Clients", clients);
        });

        // Texts a one-time PIN to the number for that estate.
        server.on("Contacts/EnrollDeviceForOTP", request -> {
            Store.Member member = memberFor(store, request);
            if (member == null) return EstateServer.reply(404, "This mobile number is not registered with this estate.");
            String pin = String.format("%05d", random.nextInt(100000));
            store.pins.put(member.membershipNumber, pin);
            store.smsOutbox.add(new String[]{member.contactNumber, "Your " + member.estate.name + " PIN is " + pin});
            return EstateServer.reply(200, "A one-time PIN was sent to " + member.contactNumber);
        });

        // Checks the PIN and registers the device.
        server.on("Contacts/RequestClientContract", request -> {
            Store.Member member = memberFor(store, request);
            if (member == null) return EstateServer.reply(404, "This mobile number is not registered with this estate.");
            String pin = store.pins.get(member.membershipNumber);
            if (pin == null || !pin.equals(request.get("OTP", "").trim())) {
                return EstateServer.reply(401, "The one-time PIN is not correct.");
            }
            String hash = request.get("RegistrationHash", "");
            if (hash.isEmpty()) return EstateServer.reply(400, "The device sent no registration hash.");
            store.pins.remove(member.membershipNumber);
            member.devices.add(hash);
            return EstateServer.reply(200, "Registered")
                    .put("MembershipNumber", member.membershipNumber)
                    .put("ContactNumber", member.contactNumber)
                    .put("ContactName", member.json.optString("ContactName"))
                    .put("ClientConfigKey", member.estate.key)
                    .put("ClientName", member.estate.name)
                    .put("OpenItemServiceBaseUrl", store.baseUrl);
        });
    }

    private static Store.Member memberFor(Store store, EstateServer.Request request) {
        for (Store.Member member : store.membersByNumber(request.get("ContactNumber"))) {
            if (member.estate.key.equalsIgnoreCase(request.get("ClientConfigKey", ""))) return member;
        }
        return null;
    }
}
