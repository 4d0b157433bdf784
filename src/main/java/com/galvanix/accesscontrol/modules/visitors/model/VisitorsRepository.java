/*
 * Keeps the member's regular visitors in step between the server and the local Realm store. Every
 * server call goes through post as a form-data POST and returns a Single, while PutRegulars and
 * DeleteRegular change the Realm copy inside one transaction each. RequestRegulars and
 * ScheduleOptions share the options JSON stored in AppPreferences under PREF_SCHEDULE_OPTIONS.
 * ScheduleOptions therefore returns empty arrays until a RequestRegulars call has succeeded at
 * least once. ErrorMessage turns any HttpResponseResult into null or the text to show.
 */
package com.galvanix.accesscontrol.modules.visitors.model;

import android.text.TextUtils;

import com.galvanix.accesscontrol.modules.booking.channels.regulars.adapters.VisitorArrayItem;
import com.galvanix.accesscontrol.modules.booking.channels.regulars.lib.VisitorSchedule;
import com.galvanix.openitemsdk.config.AppPreferences;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.models.RegularVisitorContract;
import com.galvanix.openitemsdk.models.RegularVisitorScheduleContract;

import io.reactivex.Single;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The member's regular visitors: the server's regulars calls (answers arrive on the main thread)
 * and their Realm copy.
 */
public class VisitorsRepository {
    /**
     * Preference key written by RequestRegulars and read by ScheduleOptions; both must use this
     * same constant.
     */
    private static final String PREF_SCHEDULE_OPTIONS = "RegularsScheduleOptions";

    /**
     * A null or empty search returns every stored visitor; otherwise a row matches when its name
     * contains the text ignoring case or its contact number contains it exactly, so "082" finds
     * "0821234567". Results are always ordered by name.
     */
    public static RealmResults<RegularVisitorContract> QueryVisitors(Realm realm, String search) {
        RealmQuery<RegularVisitorContract> query = realm.where(RegularVisitorContract.class);
        if (!StringHelper.isNullOrEmpty(search)) {
            // The group keeps the OR self-contained, so any condition added after it applies to
            // both alternatives.
            query.beginGroup().contains("VisitorName", search, Case.INSENSITIVE).or().contains("ContactNumber", search).endGroup();
        }
        return query.sort("VisitorName", Sort.ASCENDING).findAll();
    }

    /**
     * The estate's schedule options (venues, vehicle makes, time codes) are kept for the schedule
     * editor first; the answer is that of the regulars list.
     */
    public static Single<HttpResponseResult> RequestRegulars() {
        // A failed options call becomes an empty result, so the regulars request still runs;
        // flatMap ignores the options answer and passes on only the regulars answer.
        return post("Visitors/ScheduleOptions", new HashMap<>())
                .doOnSuccess(result -> {
                    // Only a ReturnCode 200 answer is stored, so a failed answer leaves the
                    // previously stored options in place.
                    if (result.JSONObjectResult != null && result.JSONObjectResult.optInt("ReturnCode") == 200)
                        AppPreferences.getInstance().putString(PREF_SCHEDULE_OPTIONS, result.JSONObjectResult.toString());
                })
                .onErrorReturnItem(new HttpResponseResult())
                .flatMap(options -> post("Visitors/Regulars", new HashMap<>()));
    }

    /**
     * One list of the stored schedule options ("Amenities", "VehicleMakes" or "TimeCodes").
     */
    static String[] ScheduleOptions(String key) {
        try {
            // With nothing stored the default "{}" has no arrays, and a missing or non-array key
            // gives null, so both cases yield a zero-length array.
            JSONArray values = new JSONObject(AppPreferences.getInstance().getString(PREF_SCHEDULE_OPTIONS, "{}")).optJSONArray(key);
            String[] options = new String[values == null ? 0 : values.length()];
            for (int i = 0; i < options.length; i++) options[i] = values.getString(i);
            return options;
        } catch (Exception e) {
            // Any exception, such as malformed stored JSON, also gives an empty array rather than
            // failing the editor.
            return new String[0];
        }
    }

    /**
     * Makes the stored visitors those of the list: rows are updated in place by VisitorGuid, so
     * objects already handed out stay valid, and rows no longer listed are deleted.
     */
    public static void PutRegulars(Realm realm, List<VisitorArrayItem> items, Consumer<Boolean> success, Consumer<Throwable> error) {
        try {
            // The transaction commits all changes or none; if anything throws, it is rolled back,
            // error is called and success is not.
            realm.executeTransaction(r -> {
                Set<String> visitors = new HashSet<>();
                Set<String> schedules = new HashSet<>();
                for (VisitorArrayItem item : items) {
                    // Items without a VisitorGuid cannot be matched to a row, so they are neither
                    // stored nor counted as listed.
                    if (StringHelper.isNullOrEmpty(item.VisitorGuid)) continue;
                    // The returned object is the managed row, and its schedule's GUID is collected
                    // so the cleanup below keeps that schedule.
                    RegularVisitorContract visitor = r.copyToRealmOrUpdate(toContract(item));
                    visitors.add(visitor.VisitorGuid);
                    if (visitor.VisitorSchedule != null) schedules.add(visitor.VisitorSchedule.VisitorScheduleGuid);
                }
                // Runs after all upserts so every listed GUID is already in the set: stored A, B,
                // C with list A, C deletes only B.
                for (RegularVisitorContract visitor : r.where(RegularVisitorContract.class).findAll())
                    if (!visitors.contains(visitor.VisitorGuid)) visitor.deleteFromRealm();
                // Removes schedules of deleted visitors and any schedule no listed visitor links
                // to any more.
                for (RegularVisitorScheduleContract schedule : r.where(RegularVisitorScheduleContract.class).findAll())
                    if (!schedules.contains(schedule.VisitorScheduleGuid)) schedule.deleteFromRealm();
            });
        } catch (Exception e) {
            error.accept(e);
            return;
        }
        // Called outside the try, so an exception thrown by the success callback is not reported
        // through error.
        success.accept(true);
    }

    private static RegularVisitorContract toContract(VisitorArrayItem item) {
        RegularVisitorContract visitor = new RegularVisitorContract();
        visitor.VisitorGuid = item.VisitorGuid;
        visitor.VisitorName = item.VisitorName;
        visitor.PersonIdentifier = item.PersonIdentifier;
        visitor.ContactNumber = item.ContactNumber;
        visitor.Status = item.Status;
        visitor.FacialTemplatePhotoGuid = item.FacialTemplatePhotoGuid;
        visitor.NPRFacialTemplatePhotoGuid = item.NPRFacialTemplatePhotoGuid;
        visitor.NPRPhotoGuid = item.NPRPhotoGuid;
        // Only a visitor whose identity is known can be a regular; the others are still pending.
        visitor.isRegular = !StringHelper.isNullOrEmpty(item.PersonIdentifier);
        // Without a schedule GUID the visitor keeps a null link, so after PutRegulars its earlier
        // schedule is unlinked and then deleted as unreferenced.
        VisitorSchedule source = item.VisitorSchedule;
        if (source != null && !StringHelper.isNullOrEmpty(source.VisitorScheduleGuid)) {
            RegularVisitorScheduleContract schedule = new RegularVisitorScheduleContract();
            schedule.VisitorScheduleGuid = source.VisitorScheduleGuid;
            schedule.VisitorName = source.VisitorName;
            schedule.Comments = source.Comments;
            schedule.PIN = source.PIN;
            schedule.VehicleRegNo = source.VehicleRegNo;
            schedule.VehicleMake = source.VehicleMake;
            // Lists are stored as one comma-joined string, e.g. ["Pool","Gym"] becomes "Pool,Gym";
            // a null list becomes "".
            schedule.Amenities = source.Amenities == null ? "" : TextUtils.join(",", source.Amenities);
            schedule.Purposes = source.Purposes == null ? "" : TextUtils.join(",", source.Purposes);
            schedule.StartDate = source.StartDate;
            schedule.EndDate = source.EndDate;
            schedule.Repeat = source.Repeat;
            schedule.AfterHours = source.AfterHours;
            schedule.Monday = source.Monday;
            schedule.Tuesday = source.Tuesday;
            schedule.Wednesday = source.Wednesday;
            schedule.Thursday = source.Thursday;
            schedule.Friday = source.Friday;
            schedule.Saturday = source.Saturday;
            schedule.Sunday = source.Sunday;
            schedule.MondayTimeCode = source.MondayTimeCode;
            schedule.TuesdayTimeCode = source.TuesdayTimeCode;
            schedule.WednesdayTimeCode = source.WednesdayTimeCode;
            schedule.ThursdayTimeCode = source.ThursdayTimeCode;
            schedule.FridayTimeCode = source.FridayTimeCode;
            schedule.SaturdayTimeCode = source.SaturdayTimeCode;
            schedule.SundayTimeCode = source.SundayTimeCode;
            schedule.Approved = source.Approved;
            schedule.Biometric = source.biometric;
            visitor.VisitorSchedule = schedule;
        }
        return visitor;
    }

    /**
     * Only asks the server; the Realm copy changes at the next PutRegulars.
     */
    public static Single<HttpResponseResult> RegularScheduleRemove(String visitorScheduleGuid) {
        Map<String, String> params = new HashMap<>();
        params.put("VisitorScheduleGuid", visitorScheduleGuid);
        return post("Visitors/RemoveSchedule", params);
    }

    /**
     * Only asks the server; DeleteRegular is the matching local removal.
     */
    public static Single<HttpResponseResult> RemoveRegular(String personIdentifier) {
        Map<String, String> params = new HashMap<>();
        params.put("PersonIdentifier", personIdentifier);
        return post("Visitors/RemoveRegular", params);
    }

    public static void DeleteRegular(Realm realm, String personIdentifier, Consumer<Boolean> success, Consumer<Throwable> error) {
        try {
            realm.executeTransaction(r -> {
                // Removes every row with that identifier; if none match, nothing changes and
                // success is still called.
                for (RegularVisitorContract visitor : r.where(RegularVisitorContract.class).equalTo("PersonIdentifier", personIdentifier).findAll()) {
                    // The schedule is deleted first because its link can no longer be read once
                    // the visitor row is deleted.
                    if (visitor.VisitorSchedule != null) visitor.VisitorSchedule.deleteFromRealm();
                    visitor.deleteFromRealm();
                }
            });
        } catch (Exception e) {
            error.accept(e);
            return;
        }
        success.accept(true);
    }

    /**
     * Sends the schedule's fields; dates go as local "yyyy-MM-dd'T'HH:mm:ss". Without a
     * VisitorScheduleGuid the server gives the regular a new schedule.
     */
    public static Single<HttpResponseResult> ModifyVisitorSchedule(String personIdentifier, HashMap<String, Object> args) {
        Map<String, String> params = new HashMap<>();
        // Formats in the device's default time zone with no offset; Locale.US keeps the digits
        // ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        for (Map.Entry<String, Object> arg : args.entrySet()) {
            Object value = arg.getValue();
            // Null becomes "", a Date is formatted, anything else uses String.valueOf, e.g. true
            // becomes "true" and 3 becomes "3".
            params.put(arg.getKey(), value == null ? "" : value instanceof Date ? format.format((Date) value) : String.valueOf(value));
        }
        // Put after the loop, so a "PersonIdentifier" entry in args is always replaced by the
        // parameter.
        params.put("PersonIdentifier", personIdentifier);
        return post("Visitors/ModifySchedule", params);
    }

    /**
     * Adds a prospective visitor, or with a VisitorGuid completes one with its identity number.
     */
    public static Single<HttpResponseResult> AddVisitor(String visitorGuid, String name, String contactNumber, String personIdentifier) {
        Map<String, String> params = visitorParams(name, contactNumber, personIdentifier);
        // A null GUID is sent as an empty string, which makes the call an add rather than a
        // completion.
        params.put("VisitorGuid", visitorGuid == null ? "" : visitorGuid);
        return post("Visitors/AddVisitor", params);
    }

    public static Single<HttpResponseResult> AddPossibleRegular(String name, String contactNumber, String personIdentifier) {
        return post("Visitors/AddPossibleRegular", visitorParams(name, contactNumber, personIdentifier));
    }

    /**
     * Shared by AddVisitor and AddPossibleRegular so both send the same three field names.
     */
    private static Map<String, String> visitorParams(String name, String contactNumber, String personIdentifier) {
        Map<String, String> params = new HashMap<>();
        params.put("VisitorName", name);
        params.put("ContactNumber", contactNumber);
        params.put("PersonIdentifier", personIdentifier);
        return params;
    }

    /**
     * Null when the server answered ReturnCode 200, else the message to show.
     */
    public static String ErrorMessage(HttpResponseResult result) {
        JSONObject answer = result == null ? null : result.JSONObjectResult;
        // Success needs a body, no Error and ReturnCode 200; a missing ReturnCode reads as 0 and
        // counts as failure.
        if (answer != null && result.Error == null && answer.optInt("ReturnCode") == 200) return null;
        // The server's Message is shown whenever it is non-empty, even if Error is set; a null
        // result or empty message falls back to the generic text.
        return answer != null && !StringHelper.isNullOrEmpty(answer.optString("Message")) ? answer.optString("Message") : "The server could not be reached. Please try again.";
    }

    private static Single<HttpResponseResult> post(String path, Map<String, String> params) {
        // The path is joined to the configured base URL, and params go as form fields.
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(path), params);
    }
}
