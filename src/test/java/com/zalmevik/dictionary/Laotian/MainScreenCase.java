package com.zalmevik.dictionary.Laotian;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.R;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import standin.DictionaryServer;

/** Tests that start on the main screen, which the splash opens once the dictionary is in. */
public abstract class MainScreenCase {
    protected MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        DictionaryServer.start();
    }

    @Before
    public void openMainScreen() throws Exception {
        main = AppProcess.openMainScreen();
    }

    /** Opens the settings screen with the home page's settings button. */
    protected SettingsActivity openSettings() throws Exception {
        main.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 3000);
        AppProcess.settle();
        return settings;
    }

    /** Opens the entry of "hello" the way the main screen starts it. */
    protected WordDetailsActivity openEntry() throws Exception {
        Intent details = new Intent(main, WordDetailsActivity.class).putExtra("word", "hello").putExtra("entry", "hello");
        WordDetailsActivity entry = Robolectric.buildActivity(WordDetailsActivity.class, details).setup().get();
        AppProcess.settle();
        return entry;
    }
}
