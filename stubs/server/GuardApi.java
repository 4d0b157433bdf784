/*
 * Stand-in backend: the guard devices' further feeds and calls. The data feeds (visitors,
 * Tombstones, Principals, Contacts) serve the estate's seeded rows of that name changed since
 * fromLastEditDate; WorkItems/Complete records a completed work item on the member; Guard/Scan
 * looks a scanned code up among all the estate's PINs, active or not.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class GuardApi {

    private GuardApi() {
    }

    static void register(EstateServer server) {
        for (String feed : new String[]{"visitors", "Tombstones", "Principals", "Contacts"}) {
            server.on("data/" + feed + ".ashx", request -> {
                Store.Member member = server.device(request);
                if (member == null) return EstateServer.signedOut();
                JSONArray seeded = member.estate.json.optJSONArray(Character.toUpperCase(feed.charAt(0)) + feed.substring(1));
                List<JSONObject> rows = new ArrayList<>();
                for (int i = 0; seeded != null && i < seeded.length(); i++) rows.add(seeded.getJSONObject(i));
                return DataApi.changedSince(rows, request);
            });
        }

        server.on("WorkItems/Complete", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject workItem = request.jsonBody;
            if (workItem == null || workItem.optString("WorkItemGuid").isEmpty() || workItem.optString("DateCompletedUTC").isEmpty())
                return EstateServer.reply(400, "No completed work item was sent.");
            for (JSONObject recorded : member.workItems) {
                if (recorded.getString("WorkItemGuid").equals(workItem.getString("WorkItemGuid")))
                    return EstateServer.reply(200, "The work item was already recorded.");
            }
            member.workItems.add(workItem);
            return EstateServer.reply(200, "Work item recorded.");
        });

        server.on("Guard/Scan", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String code = request.get("Code", "").trim();
            for (JSONObject pin : member.estate.cases) {
                if (code.equals(pin.optString("PIN"))) {
                    boolean active = pin.optBoolean("Permanent", false) || !DataApi.parse(pin.getString("EndDate")).before(new Date());
                    return EstateServer.reply(200, "").put("Case", pin).put("Active", active);
                }
            }
            return EstateServer.reply(404, "Nothing on this estate has the code " + code + ".");
        });
    }
}
