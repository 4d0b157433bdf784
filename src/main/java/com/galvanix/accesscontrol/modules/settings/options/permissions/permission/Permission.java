package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * One entry of the permissions screen: a named group of Android permissions, granted only when all
 * of them are. The request goes through the fragment, so its result comes back to that fragment's
 * onRequestPermissionsResult under this entry's request code.
 */
public abstract class Permission {

    private final Fragment mFragment;
    private final String mName;
    private final int mRequestCode;
    private final String[] mPermissions;

    protected Permission(Fragment fragment, String name, int requestCode, String... permissions) {
        mFragment = fragment;
        mName = name;
        mRequestCode = requestCode;
        mPermissions = permissions;
    }

    public String getName() {
        return mName;
    }

    public boolean isGranted() {
        Context context = mFragment.getContext();
        if (context == null) return false;
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public void request() {
        if (mFragment.isAdded()) mFragment.requestPermissions(mPermissions, mRequestCode);
    }
}
