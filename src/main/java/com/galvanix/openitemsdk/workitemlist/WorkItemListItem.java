package com.galvanix.openitemsdk.workitemlist;

import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.LookupItemContract;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * The definition of one kind of guard work item, a row of the guard's work-item list. The row is a
 * lookup item whose tag markup (Description) carries the settings as attributes, for example
 * {@code <WorkItem GroupName="Vehicle Checklist" Direction="Exit" PrintTicket="true"
 * ShowSelectAll="Yes" PlaySoundVolume="60" CheckpointBarcode="1000201.1"/>}; the row's Name is
 * the title. Attribute names are matched without case. A missing attribute leaves its setting
 * off, the direction "Enter" and the sound volume 90.
 */
public class WorkItemListItem {
    private static final String GROUP_NAME = "GroupName";
    private static final String DIRECTION = "Direction";
    private static final String PRINT_TICKET = "PrintTicket";
    private static final String FACIAL_VERIFICATION = "FacialVerification";
    private static final String TWO_FACTOR_FACIAL_VERIFICATION = "TwoFactorFacialVerification";
    private static final String SHOW_SELECT_ALL = "ShowSelectAll";
    private static final String ALLOW_VALIDATION_BYPASS = "AllowValidationBypass";
    private static final String ENFORCE_UNIQUE_BARCODES = "EnforceUniqueBarcodes";
    private static final String PLAY_SOUND_VOLUME = "PlaySoundVolume";
    private static final String CHECKPOINT_BARCODE = "CheckpointBarcode";

    private static final String DEFAULT_DIRECTION = "Enter";
    private static final int DEFAULT_SOUND_VOLUME = 90;

    private final TreeMap<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String title;

    /**
     * Reads the settings once, so the item does not hold on to the (possibly managed) Realm row.
     */
    public WorkItemListItem(LookupItemContract lookupItem) {
        title = lookupItem == null ? "" : lookupItem.realmGet$Name();
        HashMap<String, String> attributes = lookupItem == null ? null : lookupItem.getTagInfoXmlMap();
        if (attributes != null) {
            settings.putAll(attributes);
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * The gate pulsed over the LAN when the work item completes, as "<siteId>.<pulseNo>"
     * (WorkItem.checkpointBarcode); null for none.
     */
    public String checkpointBarcode() {
        return settings.get(CHECKPOINT_BARCODE);
    }

    /**
     * The lookup item group whose items make up this work item's form. Null when not set.
     */
    public String groupName() {
        return settings.get(GROUP_NAME);
    }

    /**
     * "Enter" or "Exit" as set in the markup; "Enter" when not set.
     */
    public String getDirection() {
        String direction = settings.get(DIRECTION);
        return StringHelper.isNullOrEmpty(direction) ? DEFAULT_DIRECTION : direction;
    }

    public boolean shouldPrintTicket() {
        return isOn(PRINT_TICKET);
    }

    /**
     * Facial verification of a person identified without a credential.
     */
    public boolean shouldPerformFacialVerification() {
        return isOn(FACIAL_VERIFICATION);
    }

    /**
     * Facial verification as a second factor after a credential was read.
     */
    public boolean shouldPerform2FactorFacialVerification() {
        return isOn(TWO_FACTOR_FACIAL_VERIFICATION);
    }

    /**
     * The raw value: "true"/"yes" selects Yes on every radio, "no" selects No, and null or empty
     * hides the select-all button.
     */
    public String showSelectAll() {
        return settings.get(SHOW_SELECT_ALL);
    }

    public boolean allowValidationBypass() {
        return isOn(ALLOW_VALIDATION_BYPASS);
    }

    public boolean enforceUniqueBarcodes() {
        return isOn(ENFORCE_UNIQUE_BARCODES);
    }

    /**
     * Beep volume in percent of full volume, 0 (silent) to 100. 90 when not set or not a number.
     */
    public int playSoundVolume() {
        String volume = settings.get(PLAY_SOUND_VOLUME);
        if (StringHelper.isNullOrEmpty(volume)) {
            return DEFAULT_SOUND_VOLUME;
        }
        try {
            return Math.max(0, Math.min(100, Integer.parseInt(volume.trim())));
        } catch (NumberFormatException e) {
            return DEFAULT_SOUND_VOLUME;
        }
    }

    /**
     * "true", "yes" or "1", ignoring case and surrounding spaces.
     */
    private boolean isOn(String key) {
        String value = settings.get(key);
        if (value == null) {
            return false;
        }
        value = value.trim();
        return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value);
    }
}
