package com.galvanix.accesscontrol.modules.settings.options.usermanual;

import android.view.View;

import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;

/**
 * The user manual row (setting_user_manual): its title, and a tap opens the manual.
 */
public class UserManualViewHolder extends SettingViewHolder {

    public UserManualViewHolder(View v) {
        super(v);
    }
}
