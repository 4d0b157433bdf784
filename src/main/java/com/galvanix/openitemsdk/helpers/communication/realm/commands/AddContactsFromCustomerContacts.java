/*
 * Creates missing contact records from customer-contact links. For each stored link it checks two
 * contacts: the source contact named by the link's ContactGuid, and the target named by its
 * CustomersContactGuid. When the source exists but the target does not, it builds a new contact
 * and saves it. The new contact takes its customer ID, name, address and sequence from the link,
 * and its personal details from the source contact. Existing targets are left as they are, so
 * running the command again adds nothing for links already served.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.commands;

import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.CustomerContactContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.FindContactByGuid;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryAllCustomerContactContracts;

import io.realm.Realm;

import java.util.ArrayList;

public class AddContactsFromCustomerContacts implements Command {
    public static final String TAG = "AddContactsFromCustomer";

    public AddContactsFromCustomerContacts(){
        // * * * * For each customercontact get all the contacts that need to be connected to them. * * * *
    }

    @Override
    public void execute(Realm realm) {
        RealmController realmController = RealmController.getInstance();

        try {

            // All customer-contact links are fetched up front; an empty result means the loop does
            // nothing and no contacts are added.
            ArrayList<CustomerContactContract> customerContacts = realmController.query(new QueryAllCustomerContactContracts());

            for (CustomerContactContract cc : customerContacts) {
                // A link whose source contact is not stored is skipped entirely, because the new
                // contact's personal fields can only be copied from that source.
                ContactContract sourceContact = realmController.query(new FindContactByGuid(cc.realmGet$ContactGuid()), realm);
                if(sourceContact != null)
                {
                    ContactContract c = realmController.query(new FindContactByGuid(cc.realmGet$CustomersContactGuid()), realm);
                    // Only a missing target is created; an existing contact with that GUID keeps
                    // all of its current field values.
                    if(c == null)
                    {
                        c = new ContactContract();
                        c.realmSet$ContactGuid(cc.realmGet$CustomersContactGuid());
                        c.realmSet$CustomerID(cc.realmGet$CustomerID());
                        c.realmSet$CustomerName(cc.realmGet$CustomerName());
                        c.realmSet$CustomerAddress(cc.realmGet$CustomerAddress());
                        c.realmSet$Sequence(cc.realmGet$Sequence());

                        // From here every field comes from the source contact, so the new record
                        // repeats the source person's details under the customer-side GUID.
                        c.realmSet$ContactName(sourceContact.realmGet$ContactName());
                        c.realmSet$ContactNumber(sourceContact.realmGet$ContactNumber());
                        c.realmSet$CustomerPhotoGuid(sourceContact.realmGet$CustomerPhotoGuid());
                        c.realmSet$PersonIdentifier(sourceContact.realmGet$PersonIdentifier());
                        c.realmSet$ExpiryDate(sourceContact.realmGet$ExpiryDate());
                        c.realmSet$LastEditDate(sourceContact.realmGet$LastEditDate());
                        c.realmSet$ContactTypeID(sourceContact.realmGet$ContactTypeID());
                        c.realmSet$EmailAddress(sourceContact.realmGet$EmailAddress());
                        c.realmSet$PhotoGuid(sourceContact.realmGet$PhotoGuid());
                        c.realmSet$NPRPhotoGuid(sourceContact.realmGet$NPRPhotoGuid());

                        // The insert goes through the controller using the same Realm instance
                        // that was handed to execute.
                        realmController.execute(new AddContact(c), realm);
                    }
                }
            }
        }catch(Exception e){
            // An exception on any link ends the loop for the remaining links; it is logged here
            // instead of reaching the caller of execute.
            Logger.e("RealmController", "AddContactsFromCustomerContacts", e, true);
        }
    }
}
