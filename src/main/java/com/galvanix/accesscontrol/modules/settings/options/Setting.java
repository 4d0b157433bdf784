package com.galvanix.accesscontrol.modules.settings.options;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;

/**
 * One row of the Settings tab. The tab lists a setting only when onRegister says it applies to
 * this member; the row's holder forwards taps to onClick.
 */
public abstract class Setting implements View.OnClickListener {

    private final Fragment mFragment;

    public Setting(Fragment fragment) {
        mFragment = fragment;
    }

    public abstract SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract boolean onRegister(AppData data);

    public abstract String getTitle();

    /** The settings list this row is shown in. */
    public Fragment getFragment() {
        return mFragment;
    }

    public Context getContext() {
        return mFragment.getContext();
    }

    public Activity getActivity() {
        return mFragment.getActivity();
    }
}
