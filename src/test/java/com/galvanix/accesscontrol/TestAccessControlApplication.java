package com.galvanix.accesscontrol;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The application as a device starts it (robolectric.properties names it): the content providers
 * of the manifest are made before the application's onCreate, as the device's process start does.
 * Robolectric makes a provider only when it is first asked for, so Picasso.get() (Utils.setBanner)
 * would find no context.
 */
public class TestAccessControlApplication extends AccessControlApplication {

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
