/*
 * Builds a three-field form, pre-fills name and number from the stored visitor when a GUID is
 * given, and checks the fields through UIForm before saving. Saving shows a progress dialog and
 * runs the request hook. On success the fragment navigates back; on any error it shows an alert
 * and keeps the form open. Subclasses change behaviour only through the requiresIdentity, getTitle
 * and request hooks, and onDestroy disposes any pending request.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.visitors.model.VisitorsRepository;
import com.galvanix.accesscontrol.modules.visitors.utils.UIForm;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.models.RegularVisitorContract;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.realm.Realm;

/**
 * Adds a prospective visitor (name and number; the visitor gives the identity number later), or,
 * given a pending visitor's GUID, completes that visitor with the identity number.
 */
public class AddVisitorFragment extends ModuleFragment {
    public static final String TAG = AddVisitorFragment.class.getSimpleName();

    /**
     * Null or empty means add mode. Only the one-argument constructor sets it.
     */
    private String mVisitorGuid;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    public AddVisitorFragment() {
    }

    public AddVisitorFragment(String visitorGuid) {
        mVisitorGuid = visitorGuid;
    }

    /**
     * Hook read at validation time, so the identity rule follows whichever override is in force.
     */
    protected boolean requiresIdentity() {
        return !StringHelper.isNullOrEmpty(mVisitorGuid);
    }

    protected String getTitle() {
        return AppData.getInstance().getMobileAppProspectiveVisitorName();
    }

    protected Single<HttpResponseResult> request(String name, String contactNumber, String personIdentifier) {
        // The GUID is passed on as it is, so the repository receives null in add mode.
        return VisitorsRepository.AddVisitor(mVisitorGuid, name, contactNumber, personIdentifier);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_visitor, container, false);
        EditText etName = view.findViewById(R.id.etVisitorName);
        EditText etNumber = view.findViewById(R.id.etContactNumber);
        EditText etIdentity = view.findViewById(R.id.etPersonIdentifier);
        ((TextView) view.findViewById(R.id.tvAddVisitorTitle)).setText(getTitle());
        if (!StringHelper.isNullOrEmpty(mVisitorGuid)) {
            // try-with-resources closes the Realm instance once the fields are read. The two
            // strings are copied into the edit texts inside the block, before the close. If no
            // visitor matches, the fields stay empty.
            try (Realm realm = Realm.getDefaultInstance()) {
                RegularVisitorContract visitor = realm.where(RegularVisitorContract.class).equalTo("VisitorGuid", mVisitorGuid).findFirst();
                if (visitor != null) {
                    etName.setText(visitor.VisitorName);
                    etNumber.setText(visitor.ContactNumber);
                }
            }
        }
        // Each rule returns an error message, or null when the field passes. Values are trimmed
        // first, so a field holding only spaces counts as empty.
        UIForm form = new UIForm()
                .append(etName, v -> StringHelper.isNullOrEmpty(etName.getText().toString().trim()) ? getString(R.string.visitor_name_required) : null)
                .append(etNumber, v -> StringHelper.isNullOrEmpty(etNumber.getText().toString().trim()) ? getString(R.string.visitor_number_required) : null)
                .append(etIdentity, v -> requiresIdentity() && StringHelper.isNullOrEmpty(etIdentity.getText().toString().trim()) ? getString(R.string.visitor_identity_required) : null);
        view.findViewById(R.id.btnSaveVisitor).setOnClickListener(v -> {
            // save runs only when validate reports true, and it receives the same trimmed values
            // the rules checked.
            if (form.validate())
                save(etName.getText().toString().trim(), etNumber.getText().toString().trim(), etIdentity.getText().toString().trim());
        });
        return view;
    }

    private void save(String name, String contactNumber, String personIdentifier) {
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle(getTitle());
        progress.setMessage(getString(R.string.visitor_saving));
        progress.show();
        // Adding the observer to mDisposable lets onDestroy dispose it, and after that neither
        // callback runs.
        mDisposable.add(request(name, contactNumber, personIdentifier).subscribeWith(new DisposableSingleObserver<HttpResponseResult>() {
            @Override
            public void onSuccess(HttpResponseResult result) {
                progress.dismiss();
                // A null message from ErrorMessage means success. Otherwise the server's text is
                // shown and the user stays on the form to correct it.
                String error = VisitorsRepository.ErrorMessage(result);
                if (error == null) {
                    navigateBack();
                } else {
                    DialogHelper.showAlertDialog(getContext(), error);
                }
            }

            @Override
            public void onError(Throwable e) {
                progress.dismiss();
                // The exception is not shown. The alert uses the message ErrorMessage returns for
                // a missing result.
                DialogHelper.showAlertDialog(getContext(), VisitorsRepository.ErrorMessage(null));
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
    }
}
