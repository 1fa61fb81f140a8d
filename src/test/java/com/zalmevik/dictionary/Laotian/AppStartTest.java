/*
 * Robolectric tests of the app's start against the dictionary server, which the class starts once,
 * not per test. Each test prepares the process in startProcess and launches the splash. It then
 * checks which activity the splash started next and what the download left in the app's data
 * folder. The error tests find the retry view in the latest dialog, click it, call
 * AppProcess.settle and check again. Any test that stops the server restarts it in finally, since
 * later tests in the class would otherwise find it down.
 */
package com.zalmevik.dictionary.Laotian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;
import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.DictionaryServer;

/** The start, and getting the dictionary from the server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        DictionaryServer.start();
    }

    /**
     * Runs before every test, because Robolectric gives each test a fresh Application, so
     * providers and the Wi-Fi network must be set up again.
     */
    @Before
    public void startProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppProcess.createProviders();
        AppProcess.useWifi();
    }

    private MainActivity launch() throws Exception {
        return AppProcess.launch();
    }

    /**
     * Null means the splash started nothing, which is how the error tests see that it stayed put;
     * otherwise the class name of the started activity.
     */
    private String nextScreen(MainActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashDownloadsTheDictionaryAndOpensTheMainScreen() throws Exception {
        assertTrue(app instanceof Controller);
        assertEquals(R.style.AppTheme, Settings.sharedInstance().APP_THEME);
        MainActivity splash = launch();
        // The next screen is the activities package's MainActivity, a different class from the
        // splash of the same simple name in this package.
        assertEquals(com.eltefen.codebhak.activities.MainActivity.class.getName(), nextScreen(splash));
        for (String name : DictionaryServer.DATABASES) {
            // A missing file also has length 0, so this proves that each database the server names
            // exists and has content.
            assertTrue(name, app.getDatabasePath(name).length() > 0);
        }
        assertTrue("the font of the map", new java.io.File(app.getApplicationInfo().dataDir, "font.ttf").length() > 0);
    }

    /** The services the app starts with; Facebook's SDK runs under the app's id. */
    @Test
    public void startUpServicesRunWithTheAppsFacebookId() throws Exception {
        launch();
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(app.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());
    }

    @Test
    public void secondStartSkipsTheDownload() throws Exception {
        launch();
        // The first launch has already downloaded, so reaching the main screen with the server
        // down shows the second start used no network.
        DictionaryServer.stop();
        try {
            assertEquals(com.eltefen.codebhak.activities.MainActivity.class.getName(), nextScreen(launch()));
        } finally {
            DictionaryServer.start();
        }
    }

    @Test
    public void anUpdatedAppFetchesTheDictionaryAgain() throws Exception {
        launch();
        java.io.File file = app.getDatabasePath(DictionaryServer.DATABASES[0]);
        // Marks the database as written 1000 ms after the epoch and the saved version as 4.3. The
        // relaunch must rewrite the file, making its time later than 1000, and store 4.4 as the
        // version.
        assertTrue(file.setLastModified(1000));
        app.getSharedPreferences("preferences_app_key", 0).edit().putFloat("preferences_app_version", 4.3f).commit();
        assertEquals(com.eltefen.codebhak.activities.MainActivity.class.getName(), nextScreen(launch()));
        assertTrue(file.lastModified() > 1000);
        assertEquals(4.4f, app.getSharedPreferences("preferences_app_key", 0).getFloat("preferences_app_version", 0), 0);
    }

    /** A file that can't be written stops the download with the error dialog; its retry goes on. */
    @Test
    public void aFailedFileOffersRetry() throws Exception {
        // The file's place leads to a folder that is not there: writing it fails.
        Path blocked = app.getDatabasePath(DictionaryServer.DATABASES[0]).toPath();
        // createSymbolicLink throws if the path already exists, so this needs the database file to
        // be absent before the launch.
        Files.createSymbolicLink(blocked, Paths.get("/nonexistent", "folder", "file"));
        MainActivity splash = launch();
        assertNull(nextScreen(splash));
        TextView retry = ShadowDialog.getLatestDialog().findViewById(R.id.tryToConnect);
        // The link is removed before the retry so that the retry can write a real file at that
        // place.
        Files.delete(blocked);
        retry.performClick();
        // Lets the retried download and its posted answer run before the next screen is read.
        AppProcess.settle();
        assertEquals(com.eltefen.codebhak.activities.MainActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void connectionErrorOffersRetryThatDownloadsOnceTheServerIsBack() throws Exception {
        DictionaryServer.stop();
        MainActivity splash;
        try {
            splash = launch();
            assertNull(nextScreen(splash));
        } finally {
            // The server comes back before the retry is clicked, and even when the assertion
            // fails, so the other tests still find it.
            DictionaryServer.start();
        }
        TextView retry = ShadowDialog.getLatestDialog().findViewById(R.id.tryToConnect);
        retry.performClick();
        AppProcess.settle();
        assertEquals(com.eltefen.codebhak.activities.MainActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheUsersYes() throws Exception {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Replaces the Wi-Fi network set in startProcess with a connected mobile network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Built directly instead of through AppProcess.launch so that the controller is at hand
        // for recreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        AppProcess.settle();
        // The screen turns while the question shows: it is asked once, and the answer is taken.
        controller.recreate();
        AppProcess.settle();
        List<AlertDialog> questions = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so a question dismissed along with the old
            // activity is not counted a second time.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                questions.add((AlertDialog) dialog);
            }
        }
        assertEquals(1, questions.size());
        assertNull(nextScreen(controller.get()));
        questions.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppProcess.settle();
        // Read from controller.get(), the activity after recreate, so the yes given to the
        // question must reach the new activity.
        assertEquals(com.eltefen.codebhak.activities.MainActivity.class.getName(), nextScreen(controller.get()));
    }
}
