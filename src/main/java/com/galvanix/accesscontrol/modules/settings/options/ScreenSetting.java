package com.galvanix.accesscontrol.modules.settings.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;

/**
 * A settings row that opens an option screen inside the Settings tab: the screen takes the list's
 * place in the tab's container, and back returns to the list.
 */
public abstract class ScreenSetting extends Setting {

    private final String mTitle;

    public ScreenSetting(Fragment fragment, String title) {
        super(fragment);
        mTitle = title;
    }

    protected abstract Fragment createScreen();

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, parent, false));
    }

    @Override
    public void onClick(View view) {
        if (!getFragment().isResumed()) return;
        Fragment screen = createScreen();
        String tag = screen.getClass().getSimpleName();
        getFragment().getParentFragmentManager().beginTransaction()
                .replace(R.id.container, screen, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public String getTitle() {
        return mTitle;
    }
}
