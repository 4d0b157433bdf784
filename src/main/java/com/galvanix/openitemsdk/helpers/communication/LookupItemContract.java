/*
 * Stores one lookup item as a Realm entity whose Description string also describes a form control.
 * That string is read in three ways: case-insensitive substring checks decide the control kind,
 * StringHelper parses it into a TagInfo, and XmlHelper parses it into a key/value map. Both parsed
 * results are cached in transient fields that Realm ignores. Through IDisplayItem, Code serves as
 * the id and Name as the display text. Items sort by Sequence.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.text.TextUtils;

import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.XmlHelper;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_galvanix_openitemsdk_helpers_communication_LookupItemContractRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.HashMap;

public class LookupItemContract extends RealmObject implements IDisplayItem,
        com_galvanix_openitemsdk_helpers_communication_LookupItemContractRealmProxyInterface {

    /**
     * Cache for getTagInfoXmlMap, filled on first call. It is never cleared, so a later change to
     * Description is not reflected.
     */
    @Ignore
    private transient HashMap<String, String> tagInfoXmlMap;
    /**
     * Cache for getTagInfo, filled on first call. A null parse result is not cached, so the parse
     * is retried on the next call.
     */
    @Ignore
    private transient TagInfo tagInfo;
    @PrimaryKey
    public String LookupItemID;
    public String Category;
    public String Code;
    public String Name;
    public String Description;
    public String Action;
    public String GroupName;
    public Integer Sequence;
    public Boolean Active;
    public Date LastEditDate;

    public LookupItemContract() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Before parsing, every "Required=" in Description is rewritten to "Compulsory=" through the
     * setter, so the value lands in TagInfo's Compulsory attribute. This mutates the stored
     * Description on the first call only, because later calls return the cached result.
     */
    public TagInfo getTagInfo() {

        if (tagInfo == null) {
            if(!TextUtils.isEmpty(realmGet$Description())){
                realmSet$Description(realmGet$Description().replace("Required=", "Compulsory="));
            }
            tagInfo = StringHelper.getTagInfo(realmGet$Description());
        }
        return tagInfo;
    }

    /**
     * Keys such as MinValue and MaxValue, read by minInput and maxInput, come from this map.
     */
    public HashMap<String, String> getTagInfoXmlMap() {
        if (tagInfoXmlMap == null) {
            tagInfoXmlMap = XmlHelper.convertStringToHashMap(realmGet$Description());
        }
        return tagInfoXmlMap;
    }

    @Override
    public String _id() {
        return realmGet$Code();
    }

    @Override
    public String _display() {
        return realmGet$Name();
    }

    @Override
    public String _displaySelect() {
        return realmGet$Name();
    }

    @Override
    public void _set_display(String displayValue) {
        realmSet$Name(displayValue);
    }

    /**
     * Searches match on the Name shown in the picker and on the Code.
     */
    public String[] _searchables() {
        return new String[]{_displaySelect(), _id()};
    }

    /**
     * Unlike the other control checks, an empty or null Description counts as a radio button.
     * Otherwise it is true if either marker appears in any letter case.
     */
    public boolean isRadioButton(){
        return StringHelper.isNullOrEmpty(realmGet$Description()) || realmGet$Description().toLowerCase().contains("System.Windows.Forms.CheckBox".toLowerCase()) || realmGet$Description().toLowerCase().contains("OpenItemRadioButton".toLowerCase());
    }

    public boolean isLookupItemControl(){
        return !StringHelper.isNullOrEmpty(realmGet$Description()) && (realmGet$Description().toLowerCase().contains("System.Windows.Forms.ComboBox".toLowerCase()) || realmGet$Description().toLowerCase().contains("OpenItemLookupItemControl".toLowerCase()));
    }

    public boolean isNumericInput(){
        return !StringHelper.isNullOrEmpty(realmGet$Description()) && realmGet$Description().toLowerCase().contains("OpenItemNumericInput".toLowerCase());
    }
    /**
     * Any one of the three markers is enough, for example a Description containing "numericupdown"
     * in lower case.
     */
    public boolean isNumericLookup(){
        return !StringHelper.isNullOrEmpty(realmGet$Description()) && (realmGet$Description().toLowerCase().contains("System.Windows.Forms.Spinner".toLowerCase()) || realmGet$Description().toLowerCase().contains("System.Windows.Forms.NumericUpDown".toLowerCase()) || realmGet$Description().toLowerCase().contains("OpenItemNumericLookup".toLowerCase()));
    }

    public boolean isDateInput(){
        return !StringHelper.isNullOrEmpty(realmGet$Description()) && realmGet$Description().toLowerCase().contains("OpenItemDateInput".toLowerCase());
    }

    public boolean isInputControl(){
        return !StringHelper.isNullOrEmpty(realmGet$Description()) && (realmGet$Description().toLowerCase().contains("System.Windows.Forms.TextBox".toLowerCase()) || realmGet$Description().toLowerCase().contains("OpenItemInputControl".toLowerCase()));
    }

    public boolean isScanInputControl(){
        return !StringHelper.isNullOrEmpty(realmGet$Description()) && (realmGet$Description().toLowerCase().contains("BarcodeScannerTextBox".toLowerCase()) || realmGet$Description().toLowerCase().contains("OpenItemScanInputControl".toLowerCase()));
    }

    public boolean isPhotoControl(){
        return !StringHelper.isNullOrEmpty(realmGet$Description()) && realmGet$Description().toLowerCase().contains("OpenItemPhotoControl".toLowerCase());
    }

    /**
     * The lower bound comes from the MinValue key, for example MinValue="5" gives 5, and is 0 when
     * the key or the map is absent. A non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public long minInput() {
        if (getTagInfoXmlMap() != null) {
            if (getTagInfoXmlMap().containsKey("MinValue")) {
                return Long.parseLong(getTagInfoXmlMap().get("MinValue"));
            }
        }
        return 0;
    }

    /**
     * Same lookup as minInput but for MaxValue, with 10000 as the default when the key is missing.
     */
    public long maxInput() {
        if (getTagInfoXmlMap() != null) {
            if (getTagInfoXmlMap().containsKey("MaxValue")) {
                return Long.parseLong(getTagInfoXmlMap().get("MaxValue"));
            }
        }

        return 10000;
    }

    /**
     * An item with no parsed tag info is treated as required. Otherwise the Compulsory attribute
     * decides, and it defaults to true.
     */
    public boolean isRequired() {
        if (getTagInfo() == null){
            return true;
        }
        return getTagInfo().required;
    }


    /**
     * A null Sequence reads as 0, so unsequenced items sort alongside Sequence 0.
     */
    public int getSequence() {
        if(realmGet$Sequence() == null) return 0;
        return realmGet$Sequence();
    }

    @Override
    public int compareTo(IDisplayItem c) {
        // Reports equal when the other item is not a LookupItemContract. A missing Sequence
        // sorts as 0 on either side.
        if (c == null || !LookupItemContract.class.isAssignableFrom(c.getClass())) {
            return 0;
        }
        LookupItemContract otherItem = (LookupItemContract) c;
        // Example: this Sequence 3 against another with null Sequence gives Integer.compare(3, 0),
        // which is 1.
        if (otherItem.realmGet$Sequence() == null) {
            return Integer.compare(getSequence(), 0);
        } else {
            return Integer.compare(getSequence(), otherItem.realmGet$Sequence());
        }
    }

    /**
     * Shows the Code rather than the Name, so adapters relying on toString display codes.
     */
    @Override
    public String toString() {
        return this.realmGet$Code();
    }

    /**
     * The realmGet$/realmSet$ pairs below only read and write the plain fields; every other method
     * in this class goes through them, so a Realm-managed proxy can serve the values instead.
     */
    @Override
    public String realmGet$LookupItemID() {
        return LookupItemID;
    }

    @Override
    public void realmSet$LookupItemID(String lookupItemID) {
        LookupItemID = lookupItemID;
    }

    @Override
    public String realmGet$Category() {
        return Category;
    }

    @Override
    public void realmSet$Category(String category) {
        Category = category;
    }

    @Override
    public String realmGet$Code() {
        return Code;
    }

    @Override
    public void realmSet$Code(String code) {
        Code = code;
    }

    @Override
    public String realmGet$Name() {
        return Name;
    }

    @Override
    public void realmSet$Name(String name) {
        Name = name;
    }

    @Override
    public String realmGet$Description() {
        return Description;
    }

    @Override
    public void realmSet$Description(String description) {
        Description = description;
    }

    @Override
    public String realmGet$Action() {
        return Action;
    }

    @Override
    public void realmSet$Action(String action) {
        Action = action;
    }

    @Override
    public String realmGet$GroupName() {
        return GroupName;
    }

    @Override
    public void realmSet$GroupName(String groupName) {
        GroupName = groupName;
    }

    @Override
    public Integer realmGet$Sequence() {
        return Sequence;
    }

    @Override
    public void realmSet$Sequence(Integer sequence) {
        Sequence = sequence;
    }

    @Override
    public Boolean realmGet$Active() {
        return Active;
    }

    @Override
    public void realmSet$Active(Boolean active) {
        Active = active;
    }

    @Override
    public Date realmGet$LastEditDate() {
        return LastEditDate;
    }

    @Override
    public void realmSet$LastEditDate(Date lastEditDate) {
        LastEditDate = lastEditDate;
    }
}
