/*
 * Command that removes expired pins that are not permanent, in two steps. It first collects the
 * matches outside any transaction, then deletes them all in one RealmController.write call. It
 * skips the write when nothing matched.
 */
package com.galvanix.openitemsdk.helpers.communication.realm.commands;

import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Deletes stored pins whose EndDate has passed. Permanent pins and pins without an EndDate stay.
 */
public class DeleteOldPins implements Command {

    public DeleteOldPins() {
    }

    @Override
    public void execute(Realm realm) {
        final Date now = new Date();
        final List<CaseContract> expired = new ArrayList<>();
        for (CaseContract pin : realm.where(CaseContract.class).lessThan("EndDate", now).findAll()) {
            // Permanent is a nullable Boolean here. Comparing with Boolean.TRUE treats null as not
            // permanent, so such a pin is deleted once its EndDate has passed.
            if (!Boolean.TRUE.equals(pin.realmGet$Permanent())) {
                expired.add(pin);
            }
        }
        if (expired.isEmpty()) {
            return;
        }
        RealmController.write(realm, r -> {
            for (CaseContract pin : expired) {
                pin.deleteFromRealm();
            }
        });
    }
}
