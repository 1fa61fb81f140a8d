package com.zalmevik.dictionary.Laotian;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.net.NetworkInfo;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.DataBaseProperty;
import com.eltefen.codebhak.data.Mode.ModeState;

import android.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What Android does when the app's process starts and Robolectric leaves until first use: creates
 * every content provider of the manifest, so their static URIs exist before any screen reads them.
 */
public final class AppProcess {
    private AppProcess() {}

    public static void createProviders() throws PackageManager.NameNotFoundException {
        // A new process has no direction or list chosen yet (Robolectric keeps statics between tests).
        Settings.sharedInstance().mModeLanguage = null;
        ModeState.mMode = null;
        DataBaseProperty.DATABASE_FILE_MAIN_PATH = null;
        DataBaseProperty.DATABASE_FILE_ANOTHER_PATH = null;
        Application app = RuntimeEnvironment.getApplication();
        // Installation grants the manifest's normal permissions; Robolectric grants none.
        shadowOf(app).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.close();
            }
        }
    }

    /** A device plays the app's sounds (Robolectric's player knows none until told). */
    public static void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The device's network is Wi-Fi (Robolectric's default is mobile data). */
    public static void useWifi() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until nothing new happens for a second (background work included). */
    public static void settle() throws InterruptedException {
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 1000) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    /**
     * The user starts the app from the launcher; where the app asks where to keep the dictionary
     * (the phone and the SD card differ in free space), the user picks the phone.
     */
    public static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
            ((AlertDialog) dialog).getListView().performItemClick(null, 0, 0);
            settle();
        }
        return splash;
    }

    /** A new process, the launch, and the main screen that the splash opens. */
    public static com.eltefen.codebhak.activities.MainActivity openMainScreen() throws Exception {
        createProviders();
        useWifi();
        Intent next = shadowOf(launch()).getNextStartedActivity();
        com.eltefen.codebhak.activities.MainActivity main =
                Robolectric.buildActivity(com.eltefen.codebhak.activities.MainActivity.class, next).setup().get();
        settle();
        return main;
    }
}
