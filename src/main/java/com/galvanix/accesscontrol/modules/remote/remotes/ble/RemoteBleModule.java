/*
 * Registers the Bluetooth remote screen as a RemoteModule. getFragment returns a new
 * BleRemoteFragment on every call, and isSupported is true only when the repository returns at
 * least one remote for an empty query.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.RemoteBleRepository;

import io.realm.Realm;

public class RemoteBleModule implements RemoteModule {
    private final static String TAG = "BleRemoteModule";

    @Override
    public Fragment getFragment() {
        return new BleRemoteFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        // try-with-resources keeps a Realm open while the query runs and closes it after the
        // result is computed, even if the query throws.
        try (Realm realm = Realm.getDefaultInstance()) {
            return new RemoteBleRepository(new BleRepository()).RequestRemotes("",false).size() > 0;
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
