package com.galvanix.accesscontrol.modules.settings.options;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;

/**
 * Row of a Setting. By default it shows the setting's title in tv_settings_title (when the row
 * has one) and forwards taps to the setting.
 */
public class SettingViewHolder extends RecyclerView.ViewHolder {

    public SettingViewHolder(View v) {
        super(v);
    }

    public void bind(Setting setting) {
        TextView title = itemView.findViewById(R.id.tv_settings_title);
        if (title != null) title.setText(setting.getTitle());
        itemView.setOnClickListener(setting);
    }
}
