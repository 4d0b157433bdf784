/*
 * Stand-in for the estate backend's database: estates, members and what they send, in memory,
 * seeded from seed.json beside this file.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static class Estate {
        public final String key;
        public final String name;
        /** The estate's seed.json entry (the guard feeds' rows). */
        public final JSONObject json;
        /** The member settings that GetContactByDeviceToken returns (AppData.parse keys). */
        public final JSONObject settings;
        /** The client configuration (banner, WhatsApp number, minimum versions...). */
        public final JSONObject config;
        public final JSONArray accessContracts;
        /** PIN cases; seeded ones are dated from today (StartInDays, DaysValid). */
        public final List<JSONObject> cases = new ArrayList<>();
        public final List<JSONObject> lookupItems = new ArrayList<>();
        /** The guard devices' visitor schedules and users (Data/VisitorSchedules.ashx, Data/userlist.ashx). */
        public final List<JSONObject> visitorSchedules = new ArrayList<>();
        public final List<JSONObject> users = new ArrayList<>();
        public String maintenanceMessage;
        public boolean inMaintenance;

        Estate(JSONObject json) throws JSONException {
            this.json = json;
            key = json.getString("ClientConfigKey");
            name = json.getString("ClientName");
            settings = json.optJSONObject("Settings") == null ? new JSONObject() : json.getJSONObject("Settings");
            config = json.optJSONObject("Config") == null ? new JSONObject() : json.getJSONObject("Config");
            accessContracts = json.optJSONArray("AccessContracts") == null ? new JSONArray() : json.getJSONArray("AccessContracts");
            maintenanceMessage = json.optString("MaintenanceMessage", "");
            inMaintenance = json.optBoolean("InMaintenance", false);
            JSONArray caseRows = json.optJSONArray("Cases");
            for (int i = 0; caseRows != null && i < caseRows.length(); i++) {
                JSONObject row = caseRows.getJSONObject(i);
                long day = 24L * 60 * 60 * 1000;
                long start = System.currentTimeMillis() / 1000 * 1000 + row.optInt("StartInDays") * day;
                row.put("StartDate", DataApi.format(new Date(start)));
                row.put("EndDate", DataApi.format(new Date(start + row.optInt("DaysValid", 1) * day)));
                row.put("LastEditDate", DataApi.format(new Date(start - day)));
                row.remove("StartInDays");
                row.remove("DaysValid");
                cases.add(row);
            }
            JSONArray lookupRows = json.optJSONArray("LookupItems");
            for (int i = 0; lookupRows != null && i < lookupRows.length(); i++) lookupItems.add(lookupRows.getJSONObject(i));
            JSONArray scheduleRows = json.optJSONArray("VisitorSchedules");
            for (int i = 0; scheduleRows != null && i < scheduleRows.length(); i++) visitorSchedules.add(scheduleRows.getJSONObject(i));
            JSONArray userRows = json.optJSONArray("Users");
            for (int i = 0; userRows != null && i < userRows.length(); i++) users.add(userRows.getJSONObject(i));
        }
    }

    public static class Member {
        public final JSONObject json;
        public final Estate estate;
        public final String membershipNumber;
        public final String contactNumber;
        public final Set<String> devices = new LinkedHashSet<>();
        public final List<JSONObject> logs = new ArrayList<>();
        public final List<JSONObject> accessEvents = new ArrayList<>();
        /** The work items this member's guard devices completed (WorkItems/Complete). */
        public final List<JSONObject> workItems = new ArrayList<>();
        /** Inbox messages (Contacts/Messages rows), seeded from the member's "Messages". */
        public final List<JSONObject> messages = new ArrayList<>();

        Member(JSONObject json, Estate estate) throws JSONException {
            this.json = json;
            this.estate = estate;
            membershipNumber = json.getString("MembershipNumber");
            contactNumber = json.getString("ContactNumber");
            JSONArray seeded = json.optJSONArray("Devices");
            for (int i = 0; seeded != null && i < seeded.length(); i++) devices.add(seeded.getString(i));
            JSONArray inbox = json.optJSONArray("Messages");
            for (int i = 0; inbox != null && i < inbox.length(); i++) messages.add(inbox.getJSONObject(i));
        }
    }

    public final String baseUrl;
    public final Map<String, Estate> estates = new LinkedHashMap<>();
    public final Map<String, Member> members = new LinkedHashMap<>();
    /** The one-time PIN issued per membership number. */
    public final Map<String, String> pins = new LinkedHashMap<>();
    /** The texts the SMS gateway would have sent: {number, text}. */
    public final List<String[]> smsOutbox = new ArrayList<>();

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(read(in));
            JSONArray estateRows = seed.getJSONArray("Estates");
            for (int i = 0; i < estateRows.length(); i++) {
                Estate estate = new Estate(estateRows.getJSONObject(i));
                estates.put(estate.key.toLowerCase(), estate);
            }
            JSONArray memberRows = seed.getJSONArray("Members");
            for (int i = 0; i < memberRows.length(); i++) {
                JSONObject row = memberRows.getJSONObject(i);
                Member member = new Member(row, estates.get(row.getString("Estate").toLowerCase()));
                members.put(member.membershipNumber.toLowerCase(), member);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
    }

    public Estate estate(String key) {
        return key == null ? null : estates.get(key.toLowerCase());
    }

    public Member member(String membershipNumber) {
        return membershipNumber == null ? null : members.get(membershipNumber.toLowerCase());
    }

    /** Members whose mobile number matches, ignoring spaces, '+' and a leading 0 against the country code. */
    public List<Member> membersByNumber(String number) {
        List<Member> found = new ArrayList<>();
        String wanted = normalise(number);
        for (Member member : members.values()) {
            if (!wanted.isEmpty() && normalise(member.contactNumber).equals(wanted)) found.add(member);
        }
        return found;
    }

    /** The digits of the last text sent to the number (its one-time PIN), or null. */
    public String lastPinSentTo(String number) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            if (normalise(smsOutbox.get(i)[0]).equals(normalise(number))) {
                return smsOutbox.get(i)[1].replaceAll("\\D", "");
            }
        }
        return null;
    }

    static String normalise(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (digits.startsWith("0")) digits = "27" + digits.substring(1);
        return digits;
    }

    /** The GetContactByDeviceToken payload: the estate's settings with the member's own fields. */
    public JSONObject contactPayload(Member member) throws JSONException {
        JSONObject payload = new JSONObject();
        merge(payload, member.estate.settings);
        for (Iterator<String> keys = member.json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("Devices") && !key.equals("Estate") && !key.equals("Messages")) payload.put(key, member.json.get(key));
        }
        payload.put("ReturnCode", 200);
        payload.put("OpenItemServiceBaseUrl", baseUrl);
        payload.put("ClientName", member.estate.name);
        payload.put("AccessContracts", member.estate.accessContracts);
        return payload;
    }

    static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
