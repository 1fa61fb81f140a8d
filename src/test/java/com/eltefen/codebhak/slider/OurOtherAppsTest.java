/*
 * Checks that the ad sync, once this app is the top task, fills Settings.APP_BANNER_MODEL, saves
 * each app's image in the data directory and records the sync time under TIME_TO_RUN_APP. The app
 * list screen is then opened and laid out, and must show those apps as cards with decoded images.
 * Timer's static settings are then cleared and built again and the looper settles, which must
 * leave the saved time unchanged, so no second sync runs before its period. Timer's delay is
 * lowered once for the class so that the timer checks the clock often enough within the test's
 * settle loops.
 */
package com.eltefen.codebhak.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.DataLoader.Timer;
import com.eltefen.codebhak.R;
import com.zalmevik.dictionary.Laotian.AppProcess;
import com.zalmevik.dictionary.Laotian.MainScreenCase;

import java.io.File;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Our other apps and Timer's pacing: the ad sync brings our other apps, then waits its period. */
@RunWith(RobolectricTestRunner.class)
public class OurOtherAppsTest extends MainScreenCase {
    /** The timer looks at the clock every two seconds instead of every ten. */
    @BeforeClass
    public static void tickFaster() {
        Timer.delay = 2000;
    }

    /**
     * True only when the app list exists and every listed app's image file, named by the last path
     * segment of its URL, is in the data directory; an empty list counts as synced.
     */
    private boolean synced() {
        DataModel[] apps = Settings.sharedInstance().APP_BANNER_MODEL;
        if (apps == null) {
            return false;
        }
        for (DataModel app : apps) {
            if (!new File(main.getApplicationInfo().dataDir, app.getUrlImage().getLastPathSegment()).isFile()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theAdSyncBringsOurOtherAppsAndTheNextWaitsItsPeriodAcrossARestart() throws Exception {
        // Taken before the sync so the saved sync time can be checked to be no earlier than this.
        long before = System.currentTimeMillis();
        // The app is in front of the user.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        // The shadow's task list reports this app's main screen as the top activity.
        shadowOf(main.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // Up to thirty settles, each lasting at least a second; if the sync never finishes, the
        // time check below fails.
        for (int i = 0; i < 30 && !synced(); i++) {
            AppProcess.settle();
        }
        SharedPreferences shown = main.getSharedPreferences(main.getPackageName() + ".show", Context.MODE_PRIVATE);
        long lastSync = shown.getLong("TIME_TO_RUN_APP", 0);
        assertTrue(lastSync >= before);

        RecyclerViewActivity list = Robolectric.buildActivity(RecyclerViewActivity.class,
                new Intent(main, RecyclerViewActivity.class).putExtra("navigateFrom", "grid")).setup().get();
        // Focus is given by hand, and the list is then measured and laid out at 480 by 1600 so the
        // RecyclerView binds its children; without that layout it would have none to count.
        list.onWindowFocusChanged(true);
        RecyclerView apps = list.findViewById(R.id.recycler_view);
        apps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 480, 1600);
        // Two cards are shown, and the first one's header text and bitmap image come from the
        // synced data.
        assertEquals(2, apps.getChildCount());
        View card = apps.getChildAt(0);
        assertTrue(((TextView) card.findViewById(R.id.help_card_view_header)).getText().toString().startsWith("Sample"));
        assertTrue(((ImageView) card.findViewById(R.id.help_card_view_image)).getDrawable() instanceof BitmapDrawable);

        // The next start of the process reads when the last sync was, and does not sync again yet.
        Timer.settings = null;
        // With the static cleared, this call builds Timer's settings again from the preferences,
        // as a new process would.
        Timer.settings(main);
        for (int i = 0; i < 3; i++) {
            AppProcess.settle();
        }
        // The saved time is unchanged, which shows that no second sync ran inside its period.
        assertEquals(lastSync, shown.getLong("TIME_TO_RUN_APP", 0));
    }
}
