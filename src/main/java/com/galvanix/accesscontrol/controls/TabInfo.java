package com.galvanix.accesscontrol.controls;

import androidx.fragment.app.Fragment;

/**
 * One tab of MainActivity: its title, which is also the tab's key (stored as the default tab),
 * and the fragment shown in it.
 */
public class TabInfo {

    private final String mTitle;
    private final Fragment mFragment;

    public TabInfo(String title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
