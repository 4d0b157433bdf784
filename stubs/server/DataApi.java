/*
 * Stand-in backend: the guard devices' data feeds (Data/*.ashx), JSON arrays of the estate's rows
 * changed since fromLastEditDate, at most limit rows.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

final class DataApi {

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private DataApi() {
    }

    static void register(EstateServer server) {
        server.on("Data/ActivePINS.ashx", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            List<JSONObject> active = new ArrayList<>();
            Date now = new Date();
            for (JSONObject row : member.estate.cases) {
                boolean permanent = row.optBoolean("Permanent", false);
                if (permanent || !parse(row.getString("EndDate")).before(now)) active.add(row);
            }
            return changedSince(active, request);
        });

        feed(server, "Data/LookupItems.ashx", estate -> estate.lookupItems);
        feed(server, "Data/VisitorSchedules.ashx", estate -> estate.visitorSchedules);
        // one page: without an X-Total-Count header the app's user paging ends after it
        feed(server, "Data/userlist.ashx", estate -> estate.users);
    }

    /** The device's estate rows that the path serves, changed since fromLastEditDate, up to limit. */
    private static void feed(EstateServer server, String path, Function<Store.Estate, List<JSONObject>> rows) {
        server.on(path, request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            return changedSince(rows.apply(member.estate), request);
        });
    }

    /** The rows whose LastEditDate is after the request's fromLastEditDate, up to its limit. */
    static JSONArray changedSince(List<JSONObject> rows, EstateServer.Request request) throws Exception {
        String from = request.get("fromLastEditDate");
        Date after = from == null || from.isEmpty() ? null : parse(from);
        int limit = Integer.parseInt(request.get("limit", "5000"));
        JSONArray answer = new JSONArray();
        for (JSONObject row : rows) {
            if (answer.length() >= limit) break;
            if (after == null || parse(row.getString("LastEditDate")).after(after)) answer.put(row);
        }
        return answer;
    }

    static Date parse(String date) throws ParseException {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }

    static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }
}
