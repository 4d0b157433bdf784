package com.galvanix.openitemsdk.helpers.communication;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_InboxMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm-persisted inbox message, keyed by messageGuid. The inbox queries it by messageTag
 * (COURTESY, GENERAL, PROMOTIONS), by messageType (Urgent, Emergency, Panic, Support, Panic
 * Medical, or the door events Enter and Exit), and by the isRead, isActive and isMarkedAsDeleted
 * flags, newest creationDate first. lastModifiedDate is the server's change stamp, from which the
 * next fetch asks only for newer changes.
 * <p>
 * The text fields are never null (an absent value is ""), because the list reads messageType,
 * thumbnail and fileURL without checks. It is Parcelable, written through its accessors, so that a
 * managed row can be handed to MessageActivity as an unmanaged copy.
 */
public class InboxMessage extends RealmObject implements Parcelable,
        com_galvanix_openitemsdk_helpers_communication_InboxMessageRealmProxyInterface {

    @PrimaryKey
    public String messageGuid = "";
    public String subject = "";
    public String body = "";
    public String messageType = "";
    public String messageTag = "";
    public String thumbnail = "";
    public String fileURL = "";
    public Date creationDate;
    public Date lastModifiedDate;
    public boolean isRead;
    public boolean isReceived;
    public boolean isActive = true;
    public boolean isMarkedAsDeleted;

    public InboxMessage() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads one message of the server's Contacts/Messages answer. Keys are matched without regard
     * to case, and each field accepts the names the server has used for it (the push payload calls
     * the guid ContactMessageGuid). The tag is kept in upper case, as the inbox filters name it.
     *
     * @throws JSONException when the message has no guid, so the caller skips it.
     */
    public InboxMessage(JSONObject json) throws JSONException {
        this();

        Map<String, String> keys = new HashMap<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            keys.put(key.toLowerCase(Locale.US), key);
        }

        String guid = text(json, keys, "ContactMessageGuid", "MessageGuid", "Guid", "ContactMessageID", "MessageID");
        if (guid.isEmpty())
            throw new JSONException("Inbox message without a guid: " + json.toString());

        realmSet$messageGuid(guid);
        realmSet$subject(text(json, keys, "Subject", "Title"));
        realmSet$body(text(json, keys, "Body", "Message", "MessageBody"));
        realmSet$messageType(text(json, keys, "MessageType", "Type"));
        realmSet$messageTag(text(json, keys, "MessageTag", "Tag").toUpperCase(Locale.US));
        realmSet$thumbnail(text(json, keys, "Thumbnail", "ThumbnailURL", "ThumbnailUrl"));
        realmSet$fileURL(text(json, keys, "FileURL", "FileUrl", "AttachmentURL"));
        realmSet$creationDate(parseDate(text(json, keys, "CreationDate", "CreationDateUTC", "DateCreated")));
        Date modified = parseDate(text(json, keys, "LastModifiedDate", "LastModifiedDateUTC", "ModifiedDate", "LastEditDate"));
        realmSet$lastModifiedDate(modified != null ? modified : realmGet$creationDate());
        realmSet$isRead(flag(json, keys, false, "IsRead", "Read"));
        realmSet$isReceived(flag(json, keys, false, "IsReceived", "Received"));
        realmSet$isActive(flag(json, keys, true, "IsActive", "Active"));
        realmSet$isMarkedAsDeleted(false);
    }

    /**
     * The first of the names that the object holds with a value. JSON null and the text "null"
     * count as absent, so the result is "" rather than null.
     */
    private static String text(JSONObject json, Map<String, String> keys, String... names) {
        for (String name : names) {
            String key = keys.get(name.toLowerCase(Locale.US));
            if (key != null && !json.isNull(key)) {
                String value = json.optString(key, "").trim();
                if (!value.isEmpty() && !value.equalsIgnoreCase("null"))
                    return value;
            }
        }
        return "";
    }

    /**
     * Accepts JSON booleans, "true"/"false" and numbers (non-zero is true).
     */
    private static boolean flag(JSONObject json, Map<String, String> keys, boolean fallback, String... names) {
        for (String name : names) {
            String key = keys.get(name.toLowerCase(Locale.US));
            if (key == null || json.isNull(key))
                continue;
            Object value = json.opt(key);
            if (value instanceof Boolean)
                return (Boolean) value;
            if (value instanceof Number)
                return ((Number) value).intValue() != 0;
            String str = String.valueOf(value).trim();
            if (str.equalsIgnoreCase("true") || str.equals("1"))
                return true;
            if (str.equalsIgnoreCase("false") || str.equals("0"))
                return false;
        }
        return fallback;
    }

    private static final Pattern MS_DATE = Pattern.compile("/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?");
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2})(:\\d{2})?(?:\\.\\d+)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    /**
     * Parses the server's dates: ISO 8601 with or without seconds, fraction and zone, the
     * "/Date(ms)/" form, or plain milliseconds. A time without a zone is read in the device's zone,
     * the zone the inbox formats LastModifiedDate in when it asks for changes. Unknown text gives
     * null.
     */
    static Date parseDate(String value) {
        if (value == null || value.isEmpty())
            return null;

        try {
            Matcher ms = MS_DATE.matcher(value);
            if (ms.matches())
                return new Date(Long.parseLong(ms.group(1)));

            if (value.matches("-?\\d{9,}"))
                return new Date(Long.parseLong(value));

            Matcher iso = ISO_DATE.matcher(value);
            if (iso.matches()) {
                String time = iso.group(2) != null ? iso.group(2) : "00:00";
                String seconds = iso.group(3) != null ? iso.group(3) : ":00";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                String zone = iso.group(4);
                if (zone != null) {
                    format.setTimeZone(TimeZone.getTimeZone(zone.equals("Z") ? "UTC"
                            : "GMT" + (zone.contains(":") ? zone : zone.substring(0, 3) + ":" + zone.substring(3))));
                }
                return format.parse(iso.group(1) + "T" + time + seconds);
            }
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
        return null;
    }

    public String getMessageGuid() {
        return realmGet$messageGuid();
    }

    public String getSubject() {
        return realmGet$subject();
    }

    public Date getCreationDate() {
        return realmGet$creationDate();
    }

    public void setRead(boolean read) {
        realmSet$isRead(read);
    }

    public void setActive(boolean active) {
        realmSet$isActive(active);
    }

    @Override
    public String toString() {
        return "InboxMessage{" + realmGet$messageGuid() + ", " + realmGet$messageType() + ", "
                + realmGet$messageTag() + ", " + realmGet$subject() + "}";
    }

    //<editor-fold> Parcelable

    protected InboxMessage(Parcel in) {
        this();
        realmSet$messageGuid(in.readString());
        realmSet$subject(in.readString());
        realmSet$body(in.readString());
        realmSet$messageType(in.readString());
        realmSet$messageTag(in.readString());
        realmSet$thumbnail(in.readString());
        realmSet$fileURL(in.readString());
        long created = in.readLong();
        realmSet$creationDate(created == Long.MIN_VALUE ? null : new Date(created));
        long modified = in.readLong();
        realmSet$lastModifiedDate(modified == Long.MIN_VALUE ? null : new Date(modified));
        realmSet$isRead(in.readInt() != 0);
        realmSet$isReceived(in.readInt() != 0);
        realmSet$isActive(in.readInt() != 0);
        realmSet$isMarkedAsDeleted(in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$messageGuid());
        dest.writeString(realmGet$subject());
        dest.writeString(realmGet$body());
        dest.writeString(realmGet$messageType());
        dest.writeString(realmGet$messageTag());
        dest.writeString(realmGet$thumbnail());
        dest.writeString(realmGet$fileURL());
        dest.writeLong(realmGet$creationDate() == null ? Long.MIN_VALUE : realmGet$creationDate().getTime());
        dest.writeLong(realmGet$lastModifiedDate() == null ? Long.MIN_VALUE : realmGet$lastModifiedDate().getTime());
        dest.writeInt(realmGet$isRead() ? 1 : 0);
        dest.writeInt(realmGet$isReceived() ? 1 : 0);
        dest.writeInt(realmGet$isActive() ? 1 : 0);
        dest.writeInt(realmGet$isMarkedAsDeleted() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InboxMessage> CREATOR = new Creator<InboxMessage>() {
        @Override
        public InboxMessage createFromParcel(Parcel in) {
            return new InboxMessage(in);
        }

        @Override
        public InboxMessage[] newArray(int size) {
            return new InboxMessage[size];
        }
    };

    //</editor-fold>

    //<editor-fold> Realm accessors

    @Override
    public String realmGet$messageGuid() {
        return messageGuid;
    }

    @Override
    public void realmSet$messageGuid(String value) {
        messageGuid = value == null ? "" : value;
    }

    @Override
    public String realmGet$subject() {
        return subject;
    }

    @Override
    public void realmSet$subject(String value) {
        subject = value == null ? "" : value;
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public void realmSet$body(String value) {
        body = value == null ? "" : value;
    }

    @Override
    public String realmGet$messageType() {
        return messageType;
    }

    @Override
    public void realmSet$messageType(String value) {
        messageType = value == null ? "" : value;
    }

    @Override
    public String realmGet$messageTag() {
        return messageTag;
    }

    @Override
    public void realmSet$messageTag(String value) {
        messageTag = value == null ? "" : value;
    }

    @Override
    public String realmGet$thumbnail() {
        return thumbnail;
    }

    @Override
    public void realmSet$thumbnail(String value) {
        thumbnail = value == null ? "" : value;
    }

    @Override
    public String realmGet$fileURL() {
        return fileURL;
    }

    @Override
    public void realmSet$fileURL(String value) {
        fileURL = value == null ? "" : value;
    }

    @Override
    public Date realmGet$creationDate() {
        return creationDate;
    }

    @Override
    public void realmSet$creationDate(Date value) {
        creationDate = value;
    }

    @Override
    public Date realmGet$lastModifiedDate() {
        return lastModifiedDate;
    }

    @Override
    public void realmSet$lastModifiedDate(Date value) {
        lastModifiedDate = value;
    }

    @Override
    public boolean realmGet$isRead() {
        return isRead;
    }

    @Override
    public void realmSet$isRead(boolean value) {
        isRead = value;
    }

    @Override
    public boolean realmGet$isReceived() {
        return isReceived;
    }

    @Override
    public void realmSet$isReceived(boolean value) {
        isReceived = value;
    }

    @Override
    public boolean realmGet$isActive() {
        return isActive;
    }

    @Override
    public void realmSet$isActive(boolean value) {
        isActive = value;
    }

    @Override
    public boolean realmGet$isMarkedAsDeleted() {
        return isMarkedAsDeleted;
    }

    @Override
    public void realmSet$isMarkedAsDeleted(boolean value) {
        isMarkedAsDeleted = value;
    }

    //</editor-fold>
}
