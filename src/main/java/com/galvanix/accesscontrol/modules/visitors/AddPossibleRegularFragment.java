/*
 * Reuses AddVisitorFragment's form and save flow and changes three hooks: the identity number is
 * always required, the title is the favourite string, and the save goes to AddPossibleRegular.
 * Only the default constructor exists, so no visitor GUID is set and the form starts empty.
 */
package com.galvanix.accesscontrol.modules.visitors;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.visitors.model.VisitorsRepository;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import io.reactivex.Single;

/**
 * Adds a favourite as a regular at once: name, number and identity number.
 */
public class AddPossibleRegularFragment extends AddVisitorFragment {
    public static final String TAG = AddPossibleRegularFragment.class.getSimpleName();

    @Override
    protected boolean requiresIdentity() {
        // The base class asks for the identity number only when completing a pending visitor; here
        // the field is mandatory every time.
        return true;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.RegularTypeFavourite);
    }

    @Override
    protected Single<HttpResponseResult> request(String name, String contactNumber, String personIdentifier) {
        return VisitorsRepository.AddPossibleRegular(name, contactNumber, personIdentifier);
    }
}
