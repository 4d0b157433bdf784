/*
 * Builds the Settings tab's list of rows. onCreate fills mSettings once, in a fixed order, with
 * every setting the tab can show. onCreateView asks each one, through onRegister with the current
 * AppData, whether it applies now, and hands those that do to SettingsAdapter in the same order.
 * Each row makes and binds its own view holder, so the adapter only maps positions to settings.
 */
package com.galvanix.accesscontrol.modules.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.ModuleFragment;
import com.galvanix.accesscontrol.modules.settings.options.ScreenSetting;
import com.galvanix.accesscontrol.modules.settings.options.Setting;
import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;
import com.galvanix.accesscontrol.modules.settings.options.location.LocationSettingFragment;
import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;
import com.galvanix.accesscontrol.modules.settings.options.storage.StorageSetting;
import com.galvanix.accesscontrol.modules.settings.options.usermanual.UserManualSetting;
import com.galvanix.accesscontrol.modules.settings.options.vehicle.VehicleSettingFragment;
import com.galvanix.accesscontrol.modules.settings.utils.VerticalSpacingDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * The Settings tab's list: the settings that register for this member, read again each time the
 * list is shown.
 */
public class SettingsFragment extends ModuleFragment {

    public static final String TAG = "SettingsFragment";

    /**
     * Holds every candidate setting for the fragment's lifetime; onCreateView filters it into a
     * new list without changing it.
     */
    private final List<Setting> mSettings = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The titles come from string resources, which onCreate can read because the fragment is
        // attached by then; the list order here is the order on screen.
        mSettings.add(new ScreenSetting(this, getString(R.string.setting_active_location)) {
            @Override
            protected Fragment createScreen() {
                return new LocationSettingFragment();
            }

            @Override
            public boolean onRegister(AppData data) {
                // The customer's (resident's) location; a guard device has none to set.
                return !data.isGuard();
            }
        });
        mSettings.add(new ScreenSetting(this, getString(R.string.setting_permissions)) {
            @Override
            protected Fragment createScreen() {
                return new PermissionSettingFragment();
            }

            @Override
            public boolean onRegister(AppData data) {
                // Permissions apply to every member, so this row always shows.
                return true;
            }
        });
        mSettings.add(new ScreenSetting(this, getString(R.string.setting_vehicles)) {
            @Override
            protected Fragment createScreen() {
                return new VehicleSettingFragment();
            }

            @Override
            public boolean onRegister(AppData data) {
                // Shown only when the estate lets members maintain their vehicles.
                return data.getMobileAppMaintainVehicles();
            }
        });
        // StorageSetting and UserManualSetting decide for themselves, in their own onRegister,
        // whether they show.
        mSettings.add(new StorageSetting(this));
        mSettings.add(new UserManualSetting(this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recycler = (RecyclerView) inflater.inflate(R.layout.fragment_settings, container, false);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new VerticalSpacingDecorator(16));
        // The list is filtered again each time the view is created, so a change in AppData shows
        // once the user returns to the list.
        List<Setting> registered = new ArrayList<>();
        for (Setting setting : mSettings) {
            if (setting.onRegister(AppData.getInstance())) registered.add(setting);
        }
        recycler.setAdapter(new SettingsAdapter(registered));
        return recycler;
    }

    /**
     * Each row is made by its own setting: the view type is the row's position.
     */
    private static class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        private final List<Setting> mRows;

        SettingsAdapter(List<Setting> rows) {
            mRows = rows;
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type hands the position to onCreateViewHolder, so the
            // matching setting builds its own holder; e.g. row 2 asks mRows.get(2). It also keeps
            // recycling from sharing a holder between rows.
            return position;
        }

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return mRows.get(viewType).onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            // bind receives the same setting that created this holder, because the view type
            // equals the position.
            holder.bind(mRows.get(position));
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }
}
