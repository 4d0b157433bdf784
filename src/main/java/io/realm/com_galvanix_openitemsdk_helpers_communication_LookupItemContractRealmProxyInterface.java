/*
 * Declares the Realm accessor pairs for a lookup item, with one getter and one setter per field
 * sharing a type.
 */
package io.realm;

import java.util.Date;

public interface com_galvanix_openitemsdk_helpers_communication_LookupItemContractRealmProxyInterface {
    public String realmGet$LookupItemID();
    public void realmSet$LookupItemID(String value);
    public String realmGet$Action();
    public void realmSet$Action(String value);
    public String realmGet$Category();
    public void realmSet$Category(String value);
    public String realmGet$Code();
    public void realmSet$Code(String value);
    /**
     * Active is a boxed Boolean here, unlike the primitive boolean in the access-contract record.
     * It can be null, and unboxing a null into a condition throws NullPointerException.
     */
    public Boolean realmGet$Active();
    public void realmSet$Active(Boolean value);
    public String realmGet$Name();
    public void realmSet$Name(String value);
    public String realmGet$Description();
    public void realmSet$Description(String value);
    public String realmGet$GroupName();
    public void realmSet$GroupName(String value);
    /**
     * Sequence is a nullable Integer, and reading it into an int needs a null check.
     */
    public Integer realmGet$Sequence();
    public void realmSet$Sequence(Integer value);
    public Date realmGet$LastEditDate();
    public void realmSet$LastEditDate(Date value);
}
