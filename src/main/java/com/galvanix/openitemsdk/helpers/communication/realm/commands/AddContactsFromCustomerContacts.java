package com.galvanix.openitemsdk.helpers.communication.realm.commands;

import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.CustomerContactContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.FindContactByGuid;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.QueryAllCustomerContactContracts;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * For each customer contact whose ContactGuid matches a stored contact, makes sure a contact also
 * exists under CustomersContactGuid, creating it when missing.
 */
public class AddContactsFromCustomerContacts implements Command {
    public static final String TAG = "AddContactsFromCustomer";

    public AddContactsFromCustomerContacts(){
        // * * * * For each customercontact get all the contacts that need to be connected to them. * * * *
    }

    @Override
    public void execute(Realm realm) {
        RealmController realmController = RealmController.getInstance();

        try {

            ArrayList<CustomerContactContract> customerContacts = realmController.query(new QueryAllCustomerContactContracts());

            // Any exception ends the whole pass. Later customer contacts are skipped and the error
            // is only logged.
            for (CustomerContactContract cc : customerContacts) {
                ContactContract cMinus = realmController.query(new FindContactByGuid(cc.realmGet$ContactGuid()), realm);
                // Customer contacts whose source contact is not stored are skipped.
                if(cMinus != null)
                {
                    ContactContract c = realmController.query(new FindContactByGuid(cc.realmGet$CustomersContactGuid()), realm);
                    // A contact that already exists under CustomersContactGuid is left as is, so
                    // its fields are never refreshed here.
                    if(c == null)
                    {
                        // Customer fields come from the customer contact, and person fields are
                        // copied from the source contact.
                        c = new ContactContract();
                        c.realmSet$ContactGuid(cc.realmGet$CustomersContactGuid());
                        c.realmSet$CustomerID(cc.realmGet$CustomerID());
                        c.realmSet$CustomerName(cc.realmGet$CustomerName());
                        c.realmSet$CustomerAddress(cc.realmGet$CustomerAddress());
                        c.realmSet$Sequence(cc.realmGet$Sequence());

                        c.realmSet$ContactName(cMinus.realmGet$ContactName());
                        c.realmSet$ContactNumber(cMinus.realmGet$ContactNumber());
                        c.realmSet$CustomerPhotoGuid(cMinus.realmGet$CustomerPhotoGuid());
                        c.realmSet$PersonIdentifier(cMinus.realmGet$PersonIdentifier());
                        c.realmSet$ExpiryDate(cMinus.realmGet$ExpiryDate());
                        c.realmSet$LastEditDate(cMinus.realmGet$LastEditDate());
                        c.realmSet$ContactTypeID(cMinus.realmGet$ContactTypeID());
                        c.realmSet$EmailAddress(cMinus.realmGet$EmailAddress());
                        c.realmSet$PhotoGuid(cMinus.realmGet$PhotoGuid());
                        c.realmSet$NPRPhotoGuid(cMinus.realmGet$NPRPhotoGuid());

                        realmController.execute(new AddContact(c), realm);
                    }
                }
            }
        }catch(Exception e){
            Logger.e("RealmController", "AddContactsFromCustomerContacts", e, true);
        }
    }
}
