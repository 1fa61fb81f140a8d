/*
 * Checks the settings screen's rows and the main screen's navigation and camera drawers under
 * Robolectric. Rows are found by their title text among the settings list's laid-out children.
 * Each test clicks a row or drawer item and checks the saved preference, the effect of a dialog,
 * or the intent that was started, and one test follows a saved switch through to the entry screen.
 */
package com.eltefen.codebhak.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.zalmevik.dictionary.Laotian.AppProcess;
import com.zalmevik.dictionary.Laotian.MainScreenCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The settings screen and the two drawers of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDrawersTest extends MainScreenCase {
    /**
     * Compares each visible row's title with the string resource, so only laid-out rows can be
     * found; a missing title fails the test.
     */
    private View row(SettingsActivity settings, int title) {
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.title);
            if (text.getText().toString().equals(settings.getString(title))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(settings.getString(title) + " is not a settings row");
    }

    private boolean switchOn(SettingsActivity settings, int title) {
        return ((SwitchCompat) row(settings, title).findViewById(R.id.switchButton)).isChecked();
    }

    @Test
    public void switchesStartAsGivenAndTheEntryObeysThem() throws Exception {
        SettingsActivity settings = openSettings();
        assertTrue(switchOn(settings, R.string.google));
        assertTrue(switchOn(settings, R.string.wikipedia));
        assertTrue(switchOn(settings, R.string.settings_image_search));
        assertFalse(switchOn(settings, R.string.settings_auto_speak));

        row(settings, R.string.wikipedia).findViewById(R.id.switchButton).performClick();
        // One click turns the Wikipedia switch off and saves false under "settings_wikipedia" at
        // once; the default true means a missing key would fail too.
        assertFalse(settings.getSharedPreferences(SettingsActivity.PREFERENCES_KEY, 0).getBoolean("settings_wikipedia", true));
        // The list reuses the Google row for the Wikipedia setting: Google's switch keeps its value.
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // Binding the Google row's holder at the Wikipedia position mirrors what scrolling does;
        // the default true below means the Google key must be absent or still true afterwards.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(row(settings, R.string.google)),
                rows.getChildAdapterPosition(row(settings, R.string.wikipedia)));
        assertTrue(settings.getSharedPreferences(SettingsActivity.PREFERENCES_KEY, 0).getBoolean("settings_google", true));
        // The entry screen reads the saved switches: Wikipedia off hides its button while Google
        // stays visible.
        WordDetailsActivity entry = openEntry();
        assertEquals(View.GONE, entry.findViewById(R.id.wikipedia).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.google).getVisibility());
    }

    @Test
    public void fontSizeIsSavedAndClearingAsksFirst() throws Exception {
        SettingsActivity settings = openSettings();
        row(settings, R.string.font_size).performClick();
        RadioGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        // The third radio button is picked and confirmed with OK, which saves "Large" in the
        // default shared preferences under the text size key.
        sizes.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("Large", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.pref_textSize_key), ""));

        ContentValues values = new ContentValues();
        values.put("wordbookID", 1);
        values.put("word", "hello");
        values.put("wordLanguage", "English");
        // One history row is inserted so clearing has something to remove.
        settings.getContentResolver().insert(WordbookHistoryProvider.Instance().CONTENT_URI, values);
        row(settings, R.string.settings_clear_history).performClick();
        // Cancel leaves the row; only OK clears it, after which the settings screen reports
        // RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(1, historyRows());
        row(settings, R.string.settings_clear_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(0, historyRows());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    private int historyRows() {
        // Try with resources closes the cursor after counting.
        try (Cursor cursor = main.getContentResolver().query(WordbookHistoryProvider.Instance().CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void shareOnFacebookOpensFacebooksShareFromSettingsAndTheDrawer() throws Exception {
        SettingsActivity settings = openSettings();
        row(settings, R.string.facebook_share).performClick();
        // The settings row and the navigation drawer item start the same sharing activity class.
        assertEquals("com.facebook.FacebookActivity", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.navigation_drawer_fragment_container).findViewById(R.id.facebookShare).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsStartTheirIntents() throws Exception {
        ViewGroup navigation = main.findViewById(R.id.navigation_drawer_fragment_container);
        navigation.findViewById(R.id.ourWebsite).performClick();
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        // The website item opens a view intent on the configured address, and rate opens the store
        // page for this package through a market URI.
        assertEquals(Settings.sharedInstance().OUR_WEBSITE, website.getDataString());
        navigation.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // Camera permission is granted first, so the camera drawer's image starts the newer camera
        // screen.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ViewGroup camera = main.findViewById(R.id.camera_drawer_fragment_container);
        camera.findViewById(R.id.imageView).performClick();
        assertEquals(CameraPreviewActivity21.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
