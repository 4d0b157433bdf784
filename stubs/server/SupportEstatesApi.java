/*
 * Part of the backend stand-in (see EstateServer): the estate search of the support request form,
 * which can be used before registration. It answers from the seeded estates.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public final class SupportEstatesApi {

    private SupportEstatesApi() {
    }

    static void register(EstateServer server) {
        Store store = server.store();

        // The estates whose name or key contains the keyword (all of them for an empty one), as a
        // JSON array. registrationEmail is the estate's RegistrationEmail config value, "" if none.
        server.on("Clients/FilterEstates", request -> {
            String keyword = request.get("Keyword", "").trim().toLowerCase(Locale.ROOT);
            JSONArray estates = new JSONArray();
            int clientID = 0;
            for (Store.Estate estate : store.estates.values()) {
                clientID++;
                if (!keyword.isEmpty()
                        && !estate.name.toLowerCase(Locale.ROOT).contains(keyword)
                        && !estate.key.toLowerCase(Locale.ROOT).contains(keyword)) {
                    continue;
                }
                estates.put(new JSONObject()
                        .put("clientID", clientID)
                        .put("clientCode", estate.key.toUpperCase(Locale.ROOT))
                        .put("clientConfigKey", estate.key)
                        .put("clientName", estate.name)
                        .put("registrationEmail", estate.config.optString("RegistrationEmail", "")));
            }
            return estates;
        });
    }
}
