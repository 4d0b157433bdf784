package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

/**
 * A person's certificate expiry dates (medical, PDP, induction), as UserContract gives them.
 */
public class MedicalCertificateContract {
    public String DisplayName;
    public String EmployeeNumber;
    public Date MedicalExpiryDate;
    public Date PDPExpiryDate;
    public Date InductionExpiryDate;
    public String PersonIdentifier;
    public String PersonIdentifierName;

    public MedicalCertificateContract() {
    }
}
