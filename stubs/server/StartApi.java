/*
 * Stand-in backend: the calls the app makes when it starts and on its main screen (member
 * settings, client configuration and its banner image, maintenance message, logs, NFC access
 * pulses).
 */
package server;

import org.json.JSONObject;

import java.io.InputStream;

final class StartApi {

    private StartApi() {
    }

    static void register(EstateServer server) {
        Store store = server.store();

        server.on("Contacts/GetContactByDeviceToken", request -> {
            Store.Member member = server.device(request);
            return member == null ? EstateServer.signedOut() : store.contactPayload(member);
        });

        // R.string.licUrl + client config key
        server.onPrefix("api/ClientConfig/", request -> {
            Store.Estate estate = store.estate(request.tail("api/ClientConfig"));
            if (estate == null) return EstateServer.reply(404, "Unknown estate");
            JSONObject config = new JSONObject(estate.config.toString());
            config.put("ReturnCode", 200);
            config.put("ClientName", estate.name);
            // a seeded banner path is served here (banners/...)
            String banner = config.optString("MobileAppPromotionalBannerImage", "");
            if (!banner.isEmpty() && !banner.contains("://")) config.put("MobileAppPromotionalBannerImage", store.baseUrl + banner);
            return config;
        });

        // The image of a banner that an estate's configuration names: one plain placeholder.
        server.onPrefix("banners/", request -> {
            for (Store.Estate estate : store.estates.values()) {
                if (request.path.equalsIgnoreCase(estate.config.optString("MobileAppPromotionalBannerImage"))) {
                    try (InputStream in = StartApi.class.getResourceAsStream("banner.png")) {
                        return in.readAllBytes();
                    }
                }
            }
            return EstateServer.reply(404, "Unknown banner " + request.path);
        });

        server.on("api/MaintenanceMessage", request -> {
            Store.Estate estate = store.estate(request.get("ClientConfigKey"));
            if (estate == null) return EstateServer.reply(404, "Unknown estate");
            if (estate.inMaintenance) return EstateServer.reply(503, estate.maintenanceMessage);
            JSONObject answer = EstateServer.reply(200, "");
            answer.put("MaintenanceMessage", estate.maintenanceMessage);
            return answer;
        });

        // Contacts/Log/PushNotificationToken, Contacts/Log/{id}
        server.onPrefix("Contacts/Log", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject entry = new JSONObject();
            entry.put("Kind", request.tail("Contacts/Log"));
            entry.put("type", request.get("type", ""));
            entry.put("message", request.get("message", ""));
            member.logs.add(entry);
            return EstateServer.reply(200, "Logged");
        });

        server.on("Cases/PulseBarcode", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject event = new JSONObject();
            event.put("Barcode", request.get("Barcode", ""));
            event.put("AccessAllowed", Boolean.parseBoolean(request.get("accessallowed", "false")));
            member.accessEvents.add(event);
            return EstateServer.reply(200, "Access " + (event.getBoolean("AccessAllowed") ? "granted" : "denied") + " logged");
        });
    }
}
