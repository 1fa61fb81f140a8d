/*
 * Screen that lists banner cards from the shared settings singleton, either as a horizontal row or
 * as a two-column staggered grid, chosen by an intent extra. The layout is set up in onCreate. The
 * adapter is attached and the slide-in animation played only on the first window-focus gain, when
 * the list has been measured.
 */
package com.eltefen.codebhak.slider;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;

public class RecyclerViewActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private static String navigateFrom;
    /**
     * Cleared after the first focus gain, so later focus changes neither rebuild the adapter nor
     * replay the animation.
     */
    private boolean playAnimation = true;

    private void initViews() {
        navigateFrom = getIntent().getStringExtra("navigateFrom");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Any value other than "horizontal" gives the vertical two-column grid.
        if (navigateFrom.equals("horizontal")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(RecyclerViewActivity.this,
                    LinearLayoutManager.HORIZONTAL, false));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL));
        }
    }

    private void populatRecyclerView() {

        // With no model array loaded, the list gets no adapter and shows nothing.
        if (Settings.sharedInstance().APP_BANNER_MODEL == null) return;
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(RecyclerViewActivity.this, Settings.sharedInstance().APP_BANNER_MODEL);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void startAnimation() {

        if (recyclerView != null) {
            // Starts the list one full width left of its place. For a 1080-pixel-wide list at x 0,
            // X slides from -1080 to 0 over one second.
            float startXValue = 0 - recyclerView.getWidth();
            float endXValue = recyclerView.getX();
            ObjectAnimator translateAlpha = ObjectAnimator.ofFloat(recyclerView, View.X,
                    startXValue, endXValue);
            translateAlpha.setDuration(1000);
            recyclerView.animate().alpha(1.0f).setDuration(1250);
            translateAlpha.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_recyclerview);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && playAnimation) {
            populatRecyclerView();
            startAnimation();
            playAnimation = !playAnimation;
        }
    }
}
