package com.galvanix.accesscontrol.modules.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.modules.registration.models.SupportViewModel;
import com.galvanix.accesscontrol.modules.registration.utils.EstateSupportContract;
import com.galvanix.accesscontrol.modules.registration.utils.RegistrationHelper;
import com.galvanix.accesscontrol.modules.registration.utils.SupportHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.util.ArrayList;

/**
 * The support request form reachable from registration: contact number, estate (searched on the
 * server as it is typed), unit/stand, subject, message and whether to attach the logs. Send checks
 * the form (SupportViewModel.isValidForm) and hands it to SupportHelper, which opens the email
 * chooser.
 */
public class RegistrationSupportActivity extends AppCompatActivity {

    private SupportViewModel mViewModel;
    private AutoCompleteTextView actvEstate;
    private EstateSuggestionAdapter mEstateAdapter;

    /**
     * A TextWatcher that only reports the text after a change.
     */
    private interface OnTextChanged {
        void onChanged(String text);
    }

    /**
     * The server's search results as they are: its own filter passes every row through, so the
     * list is not narrowed a second time.
     */
    private static class EstateSuggestionAdapter extends ArrayAdapter<EstateSupportContract> {
        private final Filter mFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };

        EstateSuggestionAdapter(AppCompatActivity activity) {
            super(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        EstateSupportContract estateNamed(String name) {
            for (int i = 0; i < getCount(); i++) {
                EstateSupportContract estate = getItem(i);
                if (estate != null && estate.getClientName() != null && estate.getClientName().equalsIgnoreCase(name.trim())) {
                    return estate;
                }
            }
            return null;
        }
    }

    private static TextWatcher watcher(OnTextChanged listener) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onChanged(s == null ? "" : s.toString());
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_support_activity);
        setTitle(R.string.registration_support_title);

        mViewModel = ViewModelProviders.of(this).get(SupportViewModel.class);

        EditText etCellphone = findViewById(R.id.et_registration_support_cellphone);
        actvEstate = findViewById(R.id.actv_registration_support_estate);
        EditText etUnitStand = findViewById(R.id.et_registration_support_unit);
        EditText etSubject = findViewById(R.id.et_registration_support_subject);
        EditText etMessage = findViewById(R.id.et_registration_support_message);
        CheckBox cbIncludeLogs = findViewById(R.id.cb_registration_support_include_logs);
        Button btnSend = findViewById(R.id.btn_registration_support_send);

        etCellphone.addTextChangedListener(watcher(mViewModel::setCellphone));
        etUnitStand.addTextChangedListener(watcher(mViewModel::setUnitStand));
        etSubject.addTextChangedListener(watcher(mViewModel::setSubject));
        etMessage.addTextChangedListener(watcher(mViewModel::setMessage));
        cbIncludeLogs.setOnCheckedChangeListener((button, checked) -> mViewModel.setIncludeLogs(checked));

        // Typing an estate searches the server and forgets the address of an estate picked
        // before; an estate chosen in any way (picked from the list, typed or found by its exact
        // name, or filled in from registration) adds its registration address to the recipients.
        // A picked row writes its name into the field before the click listener runs; that text
        // is not searched again.
        mEstateAdapter = new EstateSuggestionAdapter(this);
        actvEstate.setAdapter(mEstateAdapter);
        actvEstate.addTextChangedListener(watcher(text -> {
            mViewModel.setEstateComplex(text);
            if (useEstateNamed(text)) {
                return;
            }
            mViewModel.setAdditionalEmail(new String[0]);
            if (text.trim().length() >= actvEstate.getThreshold()) {
                mViewModel.filterEstates(text.trim());
            }
        }));
        actvEstate.setOnItemClickListener((parent, view, position, id) -> {
            EstateSupportContract estate = mEstateAdapter.getItem(position);
            if (estate == null) {
                return;
            }
            mViewModel.setEstateComplex(estate.getClientName());
            if (!StringHelper.isNullOrEmpty(estate.getRegistrationEmail())) {
                mViewModel.setAdditionalEmail(estate.getRegistrationEmail());
            }
        });
        mViewModel.onAutoCompleteEstates().observe(this, estates -> {
            mEstateAdapter.clear();
            if (estates != null) {
                mEstateAdapter.addAll(estates);
            }
            mEstateAdapter.notifyDataSetChanged();
            useEstateNamed(actvEstate.getText().toString());
            if (estates != null && !estates.isEmpty() && actvEstate.hasFocus() && !isFinishing()) {
                actvEstate.showDropDown();
            }
        });

        // Filled from registration (or what the app already knows) on first creation; the text
        // watchers copy it into the view model and search the estate, so that its address is found.
        if (savedInstanceState == null) {
            String number = getIntent().getStringExtra(RegistrationHelper.INTENT_EXTRA_MOBILE_NUMBER);
            if (StringHelper.isNullOrEmpty(number)) {
                number = AppData.getInstance().getPhoneNumberForVerification();
            }
            String estate = getIntent().getStringExtra(RegistrationHelper.INTENT_EXTRA_ESTATE_NAME);
            if (StringHelper.isNullOrEmpty(estate)) {
                estate = AppData.getInstance().getSelectedEstate();
            }

            etCellphone.setText(number == null ? "" : number);
            actvEstate.setText(estate == null ? "" : estate);
        }
        mViewModel.setIncludeLogs(cbIncludeLogs.isChecked());

        btnSend.setOnClickListener(v -> onSend());
    }

    /**
     * Adds the registration address of the listed estate with this exact name; false when none is
     * listed.
     */
    private boolean useEstateNamed(String name) {
        EstateSupportContract estate = mEstateAdapter.estateNamed(name);
        if (estate == null) {
            return false;
        }
        if (!StringHelper.isNullOrEmpty(estate.getRegistrationEmail())) {
            mViewModel.setAdditionalEmail(estate.getRegistrationEmail());
        }
        return true;
    }

    void onSend() {
        String error = mViewModel.isValidForm();
        if (error != null) {
            new ActionDialog.Builder(this)
                    .setTitle(getString(R.string.error))
                    .setMessage(error)
                    .setPrimaryAction(new ActionDialogButton(getString(R.string.ok), (dialog, view) -> dialog.dismiss()))
                    .create()
                    .show();
            return;
        }

        // Without a subject of their own, the subject reads as the expired-user request does:
        // application name, registration request, contact number.
        String subject = mViewModel.getSubject();
        if (StringHelper.isNullOrEmpty(subject)) {
            subject = getString(R.string.app_name) + " - " + getString(R.string.registration_request) + " - " + mViewModel.getCellphone();
        }

        SupportHelper.sendSupportEmail(this, subject, mViewModel.getCellphone(), mViewModel.getEstateComplex(),
                mViewModel.getUnitStand(), mViewModel.getMessage(),
                Boolean.TRUE.equals(mViewModel.getIncludeLogs().getValue()), mViewModel.getAdditionalEmails());
    }

    /**
     * An email app that reports the request as sent closes the form; otherwise it stays filled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SupportViewModel.REQUEST_CODE_SUPPORT_EMAIL && resultCode == RESULT_OK) {
            finish();
        }
    }
}
