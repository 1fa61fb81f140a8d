package com.zalmevik.dictionary.Laotian;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * What Android does when the app's process starts and Robolectric leaves until first use: creates
 * every content provider of the manifest, so their static URIs exist before any screen reads them.
 */
public final class AppProcess {
    private AppProcess() {}

    public static void createProviders() throws PackageManager.NameNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.close();
            }
        }
    }
}
