/*
 * Stand-in backend: a member's regular visitors and their schedules (Visitors/*). Each member's
 * list starts from the "Regulars" of its seed row (dated from today: StartInDays, DaysValid,
 * Days); the estate's schedule options are its setting "RegularsScheduleOptions".
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RegularsApi {

    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final String PENDING = "Require Identity Information";
    private static final SecureRandom random = new SecureRandom();

    private RegularsApi() {
    }

    static void register(EstateServer server) {
        Map<String, List<JSONObject>> regulars = new HashMap<>();

        server.on("Visitors/ScheduleOptions", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject options = member.estate.settings.optJSONObject("RegularsScheduleOptions");
            return new JSONObject(options == null ? "{}" : options.toString()).put("ReturnCode", 200);
        });

        server.on("Visitors/Regulars", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            return new JSONArray(visitors(regulars, member));
        });

        // A favourite: a regular at once, with a schedule of today.
        server.on("Visitors/AddPossibleRegular", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String identity = request.get("PersonIdentifier", "").trim();
            if (identity.isEmpty()) return EstateServer.reply(400, "A regular needs an ID number.");
            if (find(visitors(regulars, member), "PersonIdentifier", identity) != null)
                return EstateServer.reply(409, "This person is already one of your regulars.");
            JSONObject visitor = visitor(request.get("VisitorName", ""), request.get("ContactNumber", ""), identity);
            if (visitor == null) return EstateServer.reply(400, "A visitor needs a name and a contact number.");
            visitor.put("Schedule", schedule(member, visitor, today(), 0, new ArrayList<>()));
            visitors(regulars, member).add(visitor);
            return EstateServer.reply(200, "Regular added").put("VisitorGuid", visitor.getString("VisitorGuid"));
        });

        // A prospective visitor, pending until the ID number is known; with a VisitorGuid, that
        // visitor's details are completed.
        server.on("Visitors/AddVisitor", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            List<JSONObject> list = visitors(regulars, member);
            String identity = request.get("PersonIdentifier", "").trim();
            JSONObject visitor = visitor(request.get("VisitorName", ""), request.get("ContactNumber", ""), identity);
            if (visitor == null) return EstateServer.reply(400, "A visitor needs a name and a contact number.");
            String guid = request.get("VisitorGuid", "");
            if (!guid.isEmpty()) {
                JSONObject pending = find(list, "VisitorGuid", guid);
                if (pending == null) return EstateServer.reply(404, "This visitor is no longer listed.");
                if (identity.isEmpty()) return EstateServer.reply(400, "Please give the visitor's ID number.");
                list.remove(pending);
                visitor.put("VisitorGuid", guid);
            }
            list.add(visitor);
            return EstateServer.reply(200, "Visitor added").put("VisitorGuid", visitor.getString("VisitorGuid"));
        });

        // Saves a regular's schedule; without a VisitorScheduleGuid a new one (of today) is made.
        server.on("Visitors/ModifySchedule", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject visitor = find(visitors(regulars, member), "PersonIdentifier", request.get("PersonIdentifier", "-"));
            if (visitor == null) return EstateServer.reply(404, "This regular is no longer listed.");
            JSONObject schedule = visitor.optJSONObject("Schedule");
            String guid = request.get("VisitorScheduleGuid", "");
            if (schedule == null || guid.isEmpty()) {
                schedule = schedule(member, visitor, today(), 0, new ArrayList<>());
            } else if (!guid.equalsIgnoreCase(schedule.getString("VisitorScheduleGuid"))) {
                return EstateServer.reply(404, "This schedule is no longer listed.");
            }
            Date start = request.get("StartDate") == null ? DataApi.parse(schedule.getString("StartDate")) : DataApi.parse(request.get("StartDate"));
            Date end = request.get("EndDate") == null ? DataApi.parse(schedule.getString("EndDate")) : DataApi.parse(request.get("EndDate"));
            if (end.before(start)) return EstateServer.reply(400, "The schedule ends before it starts.");
            schedule.put("StartDate", DataApi.format(start)).put("EndDate", DataApi.format(end));
            boolean repeat = false;
            for (String day : DAYS) {
                if (request.get(day) != null) schedule.put(day, Boolean.parseBoolean(request.get(day)));
                if (request.get(day + "_TimeCode") != null) schedule.put(day + "_TimeCode", request.get(day + "_TimeCode"));
                repeat |= schedule.getBoolean(day);
            }
            schedule.put("Repeat", repeat);
            for (String flag : new String[]{"AfterHours", "Biometric"})
                if (request.get(flag) != null) schedule.put(flag, Boolean.parseBoolean(request.get(flag)));
            for (String text : new String[]{"Amenities", "VehicleMake", "VehicleRegNo", "PurposeOfVisit"})
                if (request.get(text) != null) schedule.put(text, request.get(text));
            if (!request.get("FacialImage", "").isEmpty()) visitor.put("FacialTemplatePhotoGuid", EstateServer.newGuid());
            schedule.put("Comments", message(member, visitor, schedule));
            visitor.put("Schedule", schedule);
            return EstateServer.reply(200, "Schedule saved")
                    .put("VisitorScheduleGuid", schedule.getString("VisitorScheduleGuid"))
                    .put("Comments", schedule.getString("Comments"));
        });

        server.on("Visitors/RemoveSchedule", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String guid = request.get("VisitorScheduleGuid", "-");
            for (JSONObject visitor : visitors(regulars, member)) {
                JSONObject schedule = visitor.optJSONObject("Schedule");
                if (schedule != null && guid.equalsIgnoreCase(schedule.getString("VisitorScheduleGuid"))) {
                    visitor.put("Schedule", JSONObject.NULL);
                    return EstateServer.reply(200, "Schedule removed");
                }
            }
            return EstateServer.reply(404, "This schedule is no longer listed.");
        });

        server.on("Visitors/RemoveRegular", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            List<JSONObject> list = visitors(regulars, member);
            JSONObject visitor = find(list, "PersonIdentifier", request.get("PersonIdentifier", "-"));
            if (visitor == null) return EstateServer.reply(404, "This regular is no longer listed.");
            list.remove(visitor);
            return EstateServer.reply(200, "Regular removed");
        });
    }

    /** The member's visitors, seeded on first use. */
    static List<JSONObject> visitors(Map<String, List<JSONObject>> regulars, Store.Member member) throws Exception {
        List<JSONObject> list = regulars.get(member.membershipNumber);
        if (list != null) return list;
        list = new ArrayList<>();
        JSONArray seeded = member.json.optJSONArray("Regulars");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject row = seeded.getJSONObject(i);
            JSONObject visitor = visitor(row.getString("VisitorName"), row.getString("ContactNumber"), row.optString("PersonIdentifier"));
            if (row.has("StartInDays")) {
                Calendar start = today();
                start.add(Calendar.DAY_OF_MONTH, row.getInt("StartInDays"));
                visitor.put("Schedule", schedule(member, visitor, start, row.optInt("DaysValid"), EstateServer.split(row.optString("Days"))));
            }
            list.add(visitor);
        }
        regulars.put(member.membershipNumber, list);
        return list;
    }

    /** A new visitor, pending without an ID number; null without a name or number. */
    private static JSONObject visitor(String name, String contactNumber, String identity) throws Exception {
        if (name.trim().isEmpty() || contactNumber.trim().isEmpty()) return null;
        return new JSONObject()
                .put("VisitorGuid", EstateServer.newGuid())
                .put("VisitorName", name.trim())
                .put("ContactNumber", contactNumber.trim())
                .put("PersonIdentifier", identity)
                .put("StatusMessage", identity.isEmpty() ? PENDING : "Active")
                .put("Schedule", JSONObject.NULL);
    }

    /** A schedule from the start day for days more days, on the given weekdays, with a new PIN. */
    private static JSONObject schedule(Store.Member member, JSONObject visitor, Calendar start, int days, List<String> weekdays) throws Exception {
        JSONObject schedule = new JSONObject()
                .put("VisitorScheduleGuid", EstateServer.newGuid())
                .put("VisitorName", visitor.getString("VisitorName"))
                .put("StartDate", DataApi.format(start.getTime()))
                .put("PIN", String.format("%05d", random.nextInt(100000)))
                .put("AfterHours", false).put("Biometric", false).put("Approved", true)
                .put("VehicleRegNo", "").put("VehicleMake", "").put("PurposeOfVisit", "").put("Amenities", "");
        start.add(Calendar.DAY_OF_MONTH, days + 1);
        start.add(Calendar.SECOND, -1);
        schedule.put("EndDate", DataApi.format(start.getTime())).put("Repeat", !weekdays.isEmpty());
        for (String day : DAYS) schedule.put(day, weekdays.contains(day)).put(day + "_TimeCode", "Disabled");
        return schedule.put("Comments", message(member, visitor, schedule));
    }

    /** The text the member sends the visitor: who invites them, their PIN and when it works. */
    private static String message(Store.Member member, JSONObject visitor, JSONObject schedule) throws Exception {
        List<String> days = new ArrayList<>();
        for (String day : DAYS) if (schedule.getBoolean(day)) days.add(day.substring(0, 3));
        return "Hi " + visitor.getString("VisitorName") + ", " + member.json.optString("ContactName") + " has registered you as a regular visitor at "
                + member.estate.name + ". Your PIN is " + schedule.getString("PIN") + ", valid from " + schedule.getString("StartDate").substring(0, 10)
                + " to " + schedule.getString("EndDate").substring(0, 10) + (days.isEmpty() ? "." : " on " + String.join(", ", days) + ".");
    }

    private static Calendar today() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    private static JSONObject find(List<JSONObject> visitors, String key, String value) {
        for (JSONObject visitor : visitors) if (value.equalsIgnoreCase(visitor.optString(key))) return visitor;
        return null;
    }
}
