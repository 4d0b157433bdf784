package com.galvanix.accesscontrol.modules.support.model;

import android.util.Base64;

import androidx.core.util.Consumer;
import androidx.lifecycle.MutableLiveData;

import com.galvanix.accesscontrol.utils.NetworkResponse;
import com.galvanix.openitemsdk.config.AppPreferences;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's support tickets: the server calls (SupportTickets/List, Create, Details, Reply) and
 * their Realm copy. Every call delivers on the main thread, and an answer whose ReturnCode is not
 * 200 comes back with its Message as the result's Error.
 */
public class TicketRepository {

    private static final String PREF_TICKET_TYPES = "SupportTicketTypes";

    private final Realm mRealm;

    public TicketRepository(Realm realm) {
        mRealm = realm;
    }

    /**
     * The list answer: Tickets, Contacts, TicketTypes, SupportTicketsDescription, UserManualUrl.
     * The ticket types are kept for the new ticket form. A failed answer ends in onError.
     */
    public static Single<HttpResponseResult> fetchSupportTickets() {
        return post("SupportTickets/List", new HashMap<>(), null)
                .flatMap(result -> {
                    if (result.Error != null)
                        return Single.error(result.Error);
                    JSONArray types = result.JSONObjectResult.optJSONArray("TicketTypes");
                    if (types != null)
                        AppPreferences.getInstance().putString(PREF_TICKET_TYPES, types.toString());
                    return Single.just(result);
                });
    }

    /**
     * The query types of the last list answer; none before the first one.
     */
    public String[] getTicketTypes() {
        try {
            JSONArray types = new JSONArray(AppPreferences.getInstance().getString(PREF_TICKET_TYPES, "[]"));
            String[] names = new String[types.length()];
            for (int i = 0; i < names.length; i++)
                names[i] = types.getString(i);
            return names;
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Sends the new ticket, with the file at attachmentPath when there is one. The answer's
     * OperationIdentity is the new ticket's GUID.
     */
    public MutableLiveData<NetworkResponse> ticketCreate(SupportTicket ticket, String attachmentPath) {
        MutableLiveData<NetworkResponse> response = new MutableLiveData<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("QueryType", ticket.getQueryType());
        params.put("Description", ticket.getDescription());
        post("SupportTickets/Create", params, attachmentPath).subscribe(
                result -> response.setValue(new NetworkResponse(result)),
                error -> response.setValue(new NetworkResponse(error)));
        return response;
    }

    /**
     * Stores a ticket the server has just created, as open and dated now.
     */
    public void ticketInsert(SupportTicket ticket) {
        ticket.setCreatedDate(new Date());
        mRealm.executeTransaction(realm -> realm.copyToRealmOrUpdate(ticket));
    }

    public static int QuerySupportTicketCount(Realm realm) {
        return realm.where(SupportTicket.class).findAll().size();
    }

    /**
     * Makes the stored tickets those of the server's list. A ticket's stored conversation is kept
     * until its details are fetched again.
     */
    public static void CommitSupportTickets(Realm realm, List<SupportTicket> tickets,
                                            Consumer<List<SupportTicket>> onSuccess, Consumer<Throwable> onError) {
        try {
            realm.executeTransaction(r -> {
                Set<String> guids = new HashSet<>();
                for (SupportTicket ticket : tickets) {
                    guids.add(ticket.getTicketGUID());
                    SupportTicket stored = getTicket(r, ticket.getTicketGUID());
                    if (stored != null && ticket.getConversation() == null)
                        ticket.setConversation(stored.getConversation());
                }
                for (SupportTicket stored : r.where(SupportTicket.class).findAll()) {
                    if (!guids.contains(stored.getTicketGUID()))
                        stored.deleteFromRealm();
                }
                r.copyToRealmOrUpdate(tickets);
            });
        } catch (Exception e) {
            onError.accept(e);
            return;
        }
        onSuccess.accept(tickets);
    }

    public RealmResults<SupportTicket> getAllSupportTickets() {
        return mRealm.where(SupportTicket.class).sort("CreatedDate", Sort.DESCENDING).findAll();
    }

    public RealmResults<SupportTicket> getAllSupportTickets(String state) {
        return mRealm.where(SupportTicket.class).equalTo("State", state).sort("CreatedDate", Sort.DESCENDING).findAll();
    }

    public static SupportTicket getTicket(Realm realm, String ticketGUID) {
        return realm.where(SupportTicket.class).equalTo("TicketGUID", ticketGUID).findFirst();
    }

    /**
     * Adds the member's reply (and the file at filePath, if any) to the ticket; statusId is the
     * status the ticket should have after it.
     */
    public static Single<HttpResponseResult> PostReply(String ticketGUID, int statusId, String message, String filePath) {
        HashMap<String, String> params = new HashMap<>();
        params.put("TicketGUID", ticketGUID);
        params.put("SupportTicketStatusID", String.valueOf(statusId));
        params.put("Message", message);
        return post("SupportTickets/Reply", params, filePath);
    }

    public static Single<HttpResponseResult> RequestTicketDetails(String ticketGUID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("TicketGUID", ticketGUID);
        return post("SupportTickets/Details", params, null);
    }

    /**
     * Stores the details on the ticket, creating it when it is not stored yet (a ticket opened from
     * a link before the list was fetched).
     */
    public static void UpdateTicketDetails(Realm realm, String ticketGUID, SupportTicketDetails details) {
        realm.executeTransaction(r -> {
            SupportTicket ticket = new SupportTicket();
            ticket.setTicketGUID(ticketGUID);
            ticket.setQueryType(details.QueryType);
            ticket.setDescription(details.Description);
            ticket.setCreatedDate(details.CreatedDate);
            ticket.setState(details.SupportTicketStatusName);
            ticket.setStatusID(details.SupportTicketStatusID);
            ticket.setConversation(details.Replies.toString());
            r.copyToRealmOrUpdate(ticket);
        });
    }

    /**
     * Form post to the base URL's path. The file, read off the main thread, goes Base64-encoded as
     * Attachment with its name as AttachmentName.
     */
    private static Single<HttpResponseResult> post(String path, HashMap<String, String> params, String filePath) {
        return Single.fromCallable(() -> {
                    if (!StringHelper.isNullOrEmpty(filePath)) {
                        File file = new File(filePath);
                        params.put("AttachmentName", file.getName());
                        params.put("Attachment", Base64.encodeToString(read(file), Base64.NO_WRAP));
                    }
                    return params;
                })
                .subscribeOn(Schedulers.io())
                .flatMap(form -> HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(path), form))
                .map(result -> {
                    JSONObject json = result.JSONObjectResult;
                    if (result.Error == null && json != null && json.optInt("ReturnCode", 200) != 200)
                        result.Error = new Exception(json.optString("Message", "ReturnCode " + json.optInt("ReturnCode")));
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
