/*
 * Maps one server inbox message to a Realm row, and that row out to a Parcel. The JSON constructor
 * reads the server answer, turning absent text into "" and upper-casing the tag. The Parcel
 * constructor and writeToParcel carry every field between activities in one fixed order. Both
 * constructors and writeToParcel go through the realmGet$/realmSet$ accessors, whose text setters
 * turn null into "", so the never-null rule holds on every way in. The short getters and setters
 * wrap the same accessors.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_InboxMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.Locale;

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

    /**
     * Starts as "" rather than null, so a new unmanaged object meets the never-null rule even
     * before any setter runs.
     */
    @PrimaryKey
    public String messageGuid = "";
    public String subject = "";
    public String body = "";
    public String messageType = "";
    public String messageTag = "";
    public String thumbnail = "";
    public String fileURL = "";
    /**
     * The dates have no default and may be null. The Parcel code stands for a null date with
     * Long.MIN_VALUE.
     */
    public Date creationDate;
    public Date lastModifiedDate;
    public boolean isRead;
    public boolean isReceived;
    /**
     * Defaults to true, the same default as optBoolean("IsActive", true), so a message that
     * arrives without IsActive counts as active.
     */
    public boolean isActive = true;
    public boolean isMarkedAsDeleted;

    public InboxMessage() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads one message of the server's Contacts/Messages (or Contacts/Message) answer.
     *
     * @throws JSONException when the message has no ContactMessageGuid, so the caller skips it.
     */
    public InboxMessage(JSONObject json) throws JSONException {
        // this() runs the proxy context injection before any of the setters below are called.
        this();
        // getString throws JSONException when the key is absent, which rejects the whole message.
        // Every other field goes through the lenient text helper instead.
        realmSet$messageGuid(json.getString("ContactMessageGuid"));
        realmSet$subject(text(json, "Subject"));
        realmSet$body(text(json, "Body"));
        realmSet$messageType(text(json, "MessageType"));
        // Locale.US makes the upper-casing the same in every device language, so "courtesy"
        // becomes "COURTESY" and the tag queries match. Under a Turkish locale, for example, "i"
        // would otherwise become a dotted capital I.
        realmSet$messageTag(text(json, "MessageTag").toUpperCase(Locale.US));
        realmSet$thumbnail(text(json, "Thumbnail"));
        realmSet$fileURL(text(json, "FileURL"));
        realmSet$creationDate(RealmController.parseDate(text(json, "CreationDate")));
        // If LastModifiedDate is missing, text passes "" to parseDate. If parseDate gives null,
        // the creation date is used instead, so the row still has a change stamp for the next
        // fetch.
        Date modified = RealmController.parseDate(text(json, "LastModifiedDate"));
        realmSet$lastModifiedDate(modified != null ? modified : realmGet$creationDate());
        // optBoolean gives false for an absent key, so a message without IsRead is stored as
        // unread and one without IsReceived as not received.
        realmSet$isRead(json.optBoolean("IsRead"));
        realmSet$isReceived(json.optBoolean("IsReceived"));
        realmSet$isActive(json.optBoolean("IsActive", true));
    }

    /** The value, or "" for an absent or JSON null one. */
    private static String text(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so neither reaches optString.
        // Otherwise optString could turn a JSON null into the text "null".
        return json.isNull(key) ? "" : json.optString(key, "");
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
        // Shows only the guid, type, tag and subject; the body, dates and flags are left out.
        return "InboxMessage{" + realmGet$messageGuid() + ", " + realmGet$messageType() + ", "
                + realmGet$messageTag() + ", " + realmGet$subject() + "}";
    }

    //<editor-fold> Parcelable

    protected InboxMessage(Parcel in) {
        // Reads must follow the order of writeToParcel exactly: seven strings, then two longs,
        // then four ints. Any change to one side must be made on the other as well.
        this();
        // readString may give null, which the setters turn into "".
        realmSet$messageGuid(in.readString());
        realmSet$subject(in.readString());
        realmSet$body(in.readString());
        realmSet$messageType(in.readString());
        realmSet$messageTag(in.readString());
        realmSet$thumbnail(in.readString());
        realmSet$fileURL(in.readString());
        // Long.MIN_VALUE marks a null date. A real date with exactly that millisecond value would
        // also come back as null.
        long created = in.readLong();
        realmSet$creationDate(created == Long.MIN_VALUE ? null : new Date(created));
        long modified = in.readLong();
        realmSet$lastModifiedDate(modified == Long.MIN_VALUE ? null : new Date(modified));
        // Booleans travel as ints. writeToParcel writes 1 or 0, and any non-zero value reads back
        // as true.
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
        // A null date is written as Long.MIN_VALUE. For example, a message with no creationDate
        // writes that marker, and the Parcel constructor reads it back as null.
        dest.writeLong(realmGet$creationDate() == null ? Long.MIN_VALUE : realmGet$creationDate().getTime());
        dest.writeLong(realmGet$lastModifiedDate() == null ? Long.MIN_VALUE : realmGet$lastModifiedDate().getTime());
        dest.writeInt(realmGet$isRead() ? 1 : 0);
        dest.writeInt(realmGet$isReceived() ? 1 : 0);
        dest.writeInt(realmGet$isActive() ? 1 : 0);
        dest.writeInt(realmGet$isMarkedAsDeleted() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // The Parcel holds no file descriptors, so 0 is returned.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild the object from a Parcel.
     * newArray builds typed arrays of it.
     */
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
        // Each text setter turns null into "", so JSON, Parcel and direct callers all keep the
        // never-null rule. The date setters further down accept null as it is.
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
