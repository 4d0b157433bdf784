/*
 * Stand-in backend: the member's inbox. Contacts/Messages lists the member's messages changed
 * since LastModifiedDate; receipts, reads and deletes change them; Contacts/Message fetches one by
 * its guid (a push names only the guid).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

final class InboxApi {

    private InboxApi() {
    }

    static void register(EstateServer server) {
        // MessageTypes names the tags the member wants; untagged (urgent) messages always come.
        server.on("Contacts/Messages", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String since = request.get("LastModifiedDate", "");
            Date after = since.isEmpty() ? null : DataApi.parse(since);
            List<String> tags = EstateServer.split(request.get("MessageTypes"));
            int skip = Integer.parseInt(request.get("start", "0"));
            int limit = Integer.parseInt(request.get("limit", "100"));
            JSONArray answer = new JSONArray();
            for (JSONObject row : member.messages) {
                String tag = row.optString("MessageTag");
                boolean wanted = tags.isEmpty() || tag.isEmpty() || tags.contains(tag);
                if (wanted && (after == null || DataApi.parse(modified(row)).after(after)) && skip-- <= 0 && answer.length() < limit)
                    answer.put(row);
            }
            return answer;
        });

        server.onPrefix("Contacts/ReceivedMessages", request -> flag(server, request, "IsReceived"));
        server.onPrefix("Contacts/ReadMessages", request -> flag(server, request, "IsRead"));

        server.on("Contacts/DeleteMessages", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            List<String> guids = EstateServer.split(request.get("ContactMessageGuids"));
            int before = member.messages.size();
            member.messages.removeIf(row -> guids.contains(row.optString("ContactMessageGuid")));
            return EstateServer.reply(200, (before - member.messages.size()) + " messages deleted");
        });

        server.on("Contacts/Message", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject row = find(member, request.get("ContactMessageGuid"));
            return row != null ? row : EstateServer.reply(404, "No such message");
        });
    }

    /** Sets the flag on the messages listed in "ids" ("a,b,"); a read also changes LastModifiedDate. */
    private static Object flag(EstateServer server, EstateServer.Request request, String field) throws Exception {
        Store.Member member = server.device(request);
        if (member == null) return EstateServer.signedOut();
        int count = 0;
        for (String guid : EstateServer.split(request.get("ids"))) {
            JSONObject row = find(member, guid);
            if (row == null) continue;
            row.put(field, true);
            if (field.equals("IsRead")) row.put("LastModifiedDate", DataApi.format(new Date()));
            count++;
        }
        return EstateServer.reply(200, count + " messages updated");
    }

    private static JSONObject find(Store.Member member, String guid) {
        for (JSONObject row : member.messages) {
            if (row.optString("ContactMessageGuid").equalsIgnoreCase(guid)) return row;
        }
        return null;
    }

    private static String modified(JSONObject row) {
        return row.optString("LastModifiedDate", row.optString("CreationDate"));
    }
}
