package com.galvanix.openitemsdk.supervisor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.workitemlist.VoiceClearanceActivity;

import java.util.ArrayList;

import io.realm.Realm;

/**
 * The supervisor tab, shown when the server turns on MobileAppVoiceClearanceTab: voice clearance
 * by phone. It lists the active PINs with a cellphone (kept current by the active-PINs heartbeat);
 * tapping one, or Call with a typed number, calls that number through VoiceClearanceActivity.
 */
public class SupervisorFragment extends Fragment {
    private final ArrayList<String> numbers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public SupervisorFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supervisor, container, false);
        EditText number = view.findViewById(R.id.et_number);
        view.findViewById(R.id.btn_call).setOnClickListener(v -> call(number.getText().toString().trim()));
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView cases = view.findViewById(R.id.lv_cases);
        cases.setAdapter(adapter);
        cases.setOnItemClickListener((parent, row, position, id) -> call(numbers.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        numbers.clear();
        adapter.clear();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (CaseContract pin : realm.where(CaseContract.class).findAll()) {
                if (StringHelper.isNullOrEmpty(pin.realmGet$Cellphone())) continue;
                numbers.add(pin.realmGet$Cellphone());
                adapter.add(getString(R.string.voice_clearance_case, pin.realmGet$PIN(), pin.realmGet$Comments(), pin.realmGet$MessageBody(), pin.realmGet$Cellphone()));
            }
        }
    }

    private void call(String number) {
        if (StringHelper.isNullOrEmpty(number)) return;
        startActivity(new Intent(getContext(), VoiceClearanceActivity.class)
                .setAction(VoiceClearanceActivity.ACTION_CALL).setData(Uri.fromParts("tel", number, null)));
    }
}
