package com.galvanix.openitemsdk.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The person a credential names: a user of the register, a scanned ID or licence.
 */
public class CredentialBase {
    public String DisplayName;
    public String UserName;
    public String PersonIdentificationNumber;
    /** Where the credential came from, for example "OIUSER" for the user register. */
    public String DocumentType;
    public String UserGroups;
    /** The driving licence class codes, when the credential is a driving licence. */
    public String DL_ClassCode;
    public final List<byte[]> Fingerprints = new ArrayList<>();

    /**
     * The display name, else the user name, else the identification number; never null.
     */
    public String _display() {
        if (!StringHelper.isNullOrEmpty(DisplayName)) {
            return DisplayName;
        }
        if (!StringHelper.isNullOrEmpty(UserName)) {
            return UserName;
        }
        return PersonIdentificationNumber != null ? PersonIdentificationNumber : "";
    }
}
