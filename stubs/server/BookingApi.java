/*
 * Stand-in backend: visitor bookings. Each booking is a case with a new PIN in the estate's case
 * list, so the guard feed (Data/ActivePINS.ashx) serves it too; the member gets the invitation
 * text to send on to the visitor.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class BookingApi {

    private static final SecureRandom random = new SecureRandom();
    private static int serial = 1000;

    private BookingApi() {
    }

    static void register(EstateServer server) {
        // form: membershipNumber, cellphone, symptom, comments, permanent, Date, EndDate
        server.on("Cases/CreatePIN", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject row = book(member, request.get("cellphone", ""), request.get("comments", ""), request.get("symptom", ""),
                    request.get("Date", ""), request.get("EndDate", ""), "true".equalsIgnoreCase(request.get("permanent")));
            return EstateServer.reply(200, row.getString("MessageBody")).put("PIN", row.getString("PIN"));
        });

        // sendCase: the invitation as a JSON string
        server.on("Cases/CreateJSON", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            return JSONObject.quote(book(member, request.get("cellphone", ""), request.get("comments", ""),
                    request.get("symptom", ""), "", "", false).getString("MessageBody"));
        });

        // query: symptom, Date; JSON body: {"visitors": [{ContactNumber, Name, abid}]}
        server.on("Cases/createGroupJSON", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONArray visitors = request.jsonBody == null ? null : request.jsonBody.optJSONArray("visitors");
            if (visitors == null || visitors.length() == 0) return EstateServer.reply(400, "");
            String date = request.get("Date", "");
            StringBuilder text = new StringBuilder("Group booking at " + member.estate.name + " for " + day(date) + ":");
            for (int i = 0; i < visitors.length(); i++) {
                JSONObject visitor = visitors.getJSONObject(i);
                JSONObject row = book(member, visitor.optString("ContactNumber"), visitor.optString("Name"), request.get("symptom", ""), date, "", false);
                text.append("\n").append(row.getString("Comments")).append(": PIN ").append(row.getString("PIN"));
            }
            return EstateServer.reply(200, text.toString());
        });

        // The member's cases still valid whose symptom is listed (query: membershipNumber, symptom).
        server.on("Cases/ListJSON", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            List<String> symptoms = EstateServer.split(request.get("symptom"));
            JSONArray answer = new JSONArray();
            Date now = new Date();
            for (JSONObject row : member.estate.cases) {
                if (!member.membershipNumber.equalsIgnoreCase(row.optString("MembershipNumber"))
                        || !symptoms.contains(row.optString("Symptom"))
                        || (!row.optBoolean("Permanent") && DataApi.parse(row.getString("EndDate")).before(now))) continue;
                answer.put(new JSONObject(row.toString())
                        .put("CreationDate", row.optString("CreationDate", row.getString("LastEditDate")))
                        .put("StatusCode", "Active"));
            }
            return answer;
        });

        // Cases/Delete/{guid}: cancels one of the member's own bookings.
        server.onPrefix("Cases/Delete/", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String guid = request.tail("Cases/Delete");
            for (JSONObject row : member.estate.cases) {
                if (row.getString("CaseGuid").equalsIgnoreCase(guid)
                        && member.membershipNumber.equalsIgnoreCase(row.optString("MembershipNumber"))) {
                    member.estate.cases.remove(row);
                    return EstateServer.reply(200, "Booking cancelled");
                }
            }
            return EstateServer.reply(404, "No such booking");
        });
    }

    /** A new case with an unused PIN, valid from the start day to the end of the end day (or start day). */
    static JSONObject book(Store.Member member, String cellphone, String comments, String symptom,
                           String start, String end, boolean permanent) throws Exception {
        String number = cellphone.contains("%") ? URLDecoder.decode(cellphone, "UTF-8") : cellphone;
        String pin;
        do {
            pin = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
        } while (inUse(member.estate, pin));
        Date now = new Date();
        String from = day(start);
        String to = end.isEmpty() ? from : day(end);
        JSONObject row = new JSONObject()
                .put("CaseGuid", EstateServer.newGuid())
                .put("CaseID", "C" + (++serial) + "-" + pin)
                .put("PIN", pin)
                .put("Symptom", symptom)
                .put("Cellphone", number)
                .put("Comments", comments)
                .put("MembershipNumber", member.membershipNumber)
                .put("CustomerID", member.json.optString("CustomerID"))
                .put("Permanent", permanent)
                .put("StartDate", from.equals(day("")) ? DataApi.format(now) : from + "T00:00:00")
                .put("EndDate", to + "T23:59:59")
                .put("CreationDate", DataApi.format(now))
                .put("LastEditDate", DataApi.format(now));
        String who = comments.isEmpty() || comments.equals("Number Entered") ? "" : " " + comments;
        row.put("MessageBody", "Hi" + who + ", " + member.json.optString("ContactName") + " has booked you into "
                + member.estate.name + " (" + member.json.optString("CustomerAddress") + ") for "
                + (from.equals(to) ? from : from + " to " + to) + ". Your access PIN is " + pin + ".");
        member.estate.cases.add(row);
        return row;
    }

    private static boolean inUse(Store.Estate estate, String pin) {
        for (JSONObject row : estate.cases) {
            if (pin.equals(row.optString("PIN"))) return true;
        }
        return false;
    }

    /** The yyyy-MM-dd day of a request date (ISO, with or without time); today when empty. */
    private static String day(String date) {
        return date == null || date.length() < 10 ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) : date.substring(0, 10);
    }
}
