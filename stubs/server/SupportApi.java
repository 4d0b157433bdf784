/*
 * Part of the backend stand-in (see EstateServer): the members' support tickets. Each member's
 * tickets start from its seeded "SupportTickets"; the estate's support contacts and query types come
 * from its Config ("SupportContacts", "SupportTicketTypes").
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SupportApi {

    private static final String[] STATUSES = {"", "Open", "Awaiting Member", "Resolved"};

    private SupportApi() {
    }

    static void register(EstateServer server) {
        Map<Store.Member, List<JSONObject>> tickets = new HashMap<>();
        for (Store.Member member : server.store().members.values()) {
            List<JSONObject> own = new ArrayList<>();
            JSONArray seeded = (JSONArray) member.json.remove("SupportTickets");
            for (int i = 0; seeded != null && i < seeded.length(); i++) own.add(seeded.optJSONObject(i));
            tickets.put(member, own);
        }

        // The member's tickets (without their conversations), newest first, with the estate's
        // contacts, query types, support description and user manual link.
        server.on("SupportTickets/List", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONArray list = new JSONArray();
            for (JSONObject ticket : tickets.get(member)) {
                JSONObject summary = new JSONObject(ticket.toString());
                summary.remove("Replies");
                list.put(summary);
            }
            JSONObject config = member.estate.config;
            return EstateServer.reply(200, "OK")
                    .put("Tickets", list)
                    .put("Contacts", config.optJSONArray("SupportContacts") == null ? new JSONArray() : config.getJSONArray("SupportContacts"))
                    .put("TicketTypes", config.optJSONArray("SupportTicketTypes") == null ? new JSONArray() : config.getJSONArray("SupportTicketTypes"))
                    .put("SupportTicketsDescription", member.estate.settings.optString("MobileAppSupportDesc"))
                    .put("UserManualUrl", config.optString("MobileAppAndroidUserManual"));
        });

        // A new open ticket; its GUID is the OperationIdentity. A description is required.
        server.on("SupportTickets/Create", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            String description = request.get("Description", "").trim();
            if (description.isEmpty()) return EstateServer.reply(400, "Please describe your query.");
            JSONObject ticket = new JSONObject()
                    .put("TicketGUID", EstateServer.newGuid())
                    .put("QueryType", request.get("QueryType", "General"))
                    .put("Description", description)
                    .put("CreatedDate", DataApi.format(new Date()))
                    .put("Replies", new JSONArray());
            status(ticket, 1);
            attach(ticket, request);
            tickets.get(member).add(0, ticket);
            return EstateServer.reply(200, "Ticket created").put("OperationIdentity", ticket.getString("TicketGUID"));
        });

        server.on("SupportTickets/Details", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject ticket = find(tickets.get(member), request.get("TicketGUID"));
            if (ticket == null) return EstateServer.reply(404, "Ticket not found.");
            return new JSONObject(ticket.toString()).put("ReturnCode", 200);
        });

        // The member's reply, last in the conversation. It opens the ticket again, unless its
        // SupportTicketStatusID resolves it. A message is required; a resolved ticket takes none.
        server.on("SupportTickets/Reply", request -> {
            Store.Member member = server.device(request);
            if (member == null) return EstateServer.signedOut();
            JSONObject ticket = find(tickets.get(member), request.get("TicketGUID"));
            if (ticket == null) return EstateServer.reply(404, "Ticket not found.");
            String message = request.get("Message", "").trim();
            if (message.isEmpty()) return EstateServer.reply(400, "Please write a reply.");
            if (ticket.getInt("SupportTicketStatusID") == STATUSES.length - 1)
                return EstateServer.reply(409, "This ticket is resolved.");
            JSONObject reply = new JSONObject()
                    .put("Message", message)
                    .put("From", member.json.optString("ContactName"))
                    .put("CreatedDate", DataApi.format(new Date()));
            attach(reply, request);
            ticket.getJSONArray("Replies").put(reply);
            boolean resolve = request.get("SupportTicketStatusID", "").equals(String.valueOf(STATUSES.length - 1));
            status(ticket, resolve ? STATUSES.length - 1 : 1);
            return EstateServer.reply(200, "Reply added");
        });
    }

    private static JSONObject find(List<JSONObject> tickets, String ticketGUID) {
        for (JSONObject ticket : tickets) {
            if (ticket.optString("TicketGUID").equalsIgnoreCase(ticketGUID)) return ticket;
        }
        return null;
    }

    private static void status(JSONObject ticket, int statusID) throws Exception {
        ticket.put("SupportTicketStatusID", statusID).put("SupportTicketStatusName", STATUSES[statusID]);
    }

    /** Keeps the name and size of a Base64 Attachment, the file itself is not stored. */
    private static void attach(JSONObject into, EstateServer.Request request) throws Exception {
        String data = request.get("Attachment", "");
        if (data.isEmpty()) return;
        into.put("AttachmentName", request.get("AttachmentName", "attachment"))
                .put("AttachmentSize", java.util.Base64.getDecoder().decode(data).length);
    }
}
