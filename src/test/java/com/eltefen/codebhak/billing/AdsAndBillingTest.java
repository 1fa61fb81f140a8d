/*
 * Checks how ad settings and the remove-ads purchase reach the main screen that the shared base
 * class opens. The tests let the main looper settle, then read the Settings singleton. They drive
 * ShowInterestical with a counting callback and feed answers into the application-wide
 * BillingClientLifecycle instance. Results are read from the static Constant.PRODUCT_PURCHASED
 * flag, from the visibility of the admobView banner, and from what the admobView container holds.
 * One test writes the PURCHASED preference, then runs Application.onCreate again and opens a new
 * main screen, so the saved flag is read as at a new start.
 */
package com.eltefen.codebhak.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.DataLoader.ShowInterestical;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.AdFragment;
import com.eltefen.codebhak.constant.Constant;
import com.zalmevik.dictionary.Laotian.AppProcess;
import com.zalmevik.dictionary.Laotian.MainScreenCase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The ad settings, the banner, and remove ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest extends MainScreenCase {
    @Test
    public void adSettingsComeFromTheAdServer() throws Exception {
        // Settles up to ten times, each for at least a second of quiet, and stops once the banner
        // id starts with the expected prefix; the assertions below still run if the loop gives up.
        for (int i = 0; i < 10 && !Settings.sharedInstance().BANNER_ID.startsWith("ca-app-pub"); i++) {
            AppProcess.settle();
        }
        assertEquals("ca-app-pub-3940256099942544/6300978111", Settings.sharedInstance().BANNER_ID);
        // The sync period comes in the same settings as the banner id.
        assertEquals(30, Settings.sharedInstance().SYNC_TIME);
    }

    /** A screen left while no interstitial has loaded is closed once, not again and again. */
    @Test
    public void withNoInterstitialToShowTheScreenClosesOnce() throws Exception {
        // A one-element array lets the lambda count calls, because a captured local must be
        // effectively final.
        int[] closes = {0};
        new ShowInterestical(main, () -> closes[0]++).show();
        // Moving the main looper's clock on by a second lets delayed callbacks run, so a second
        // close in that time would push the count above one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, closes[0]);
    }

    @Test
    public void removeAdsAnswersUnpaidAndTheBannerStays() throws Exception {
        SettingsActivity settings = openSettings();
        // setActivity on the shared instance comes before create(), and settle() then lets the
        // answer to that connection run on the main looper.
        BillingClientLifecycle.Companion.getInstance(main.getApplication()).setActivity(settings);
        BillingClientLifecycle.Companion.getInstance(main.getApplication()).create();
        AppProcess.settle();
        // With no purchase reported, the static flag stays false and the settings screen keeps its
        // banner visible.
        assertFalse(Constant.PRODUCT_PURCHASED);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.admobView).getVisibility());
    }

    @Test
    public void aPurchaseSavedByAnEarlierRunHoldsAtTheNextStart() throws Exception {
        // Before the preference is written, the entry screen holds an AdFragment in the admobView
        // container; after the restart it holds none.
        assertTrue(openEntry().getSupportFragmentManager().findFragmentById(R.id.admobView) instanceof AdFragment);
        // What an earlier run's purchase left in the preferences (test code alone); then a new process.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("PURCHASED", true).commit();
        // Calling onCreate again and opening a fresh main screen repeats the start-up path, which
        // is where the saved flag is read.
        main.getApplication().onCreate();
        main = AppProcess.openMainScreen();
        assertNull(openEntry().getSupportFragmentManager().findFragmentById(R.id.admobView));
    }

    @Test
    public void aPurchaseReportedByTheStoreHidesTheAds() throws Exception {
        SettingsActivity settings = openSettings();
        // What the store answers for an account that has bought "remove.ads" (test code alone).
        BillingClientLifecycle.Companion.getInstance(main.getApplication()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        // An ITEM_ALREADY_OWNED answer with a null purchase list is enough to set the flag and
        // hide the banner on the settings screen that is already open, with no looper run in
        // between.
        assertTrue(Constant.PRODUCT_PURCHASED);
        assertEquals(View.GONE, settings.findViewById(R.id.admobView).getVisibility());
    }
}
