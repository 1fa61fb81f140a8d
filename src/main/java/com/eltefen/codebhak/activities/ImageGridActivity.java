/*
 * Shows a two-column grid of image addresses passed in the launching intent. When one is tapped,
 * it saves that address in preferences under the word id from the intent and closes. onCreate
 * applies the theme and background colour from Settings, reads the "urls" list and calls
 * loadNewImages. The first call builds the grid and adapter and then appends a page of up to ten
 * addresses; the scroll listener calls it again for each further page. The home button acts only
 * when the intent marks the launch as coming from the details screen: it then reopens MainActivity
 * and asks the static listener to switch to its home fragment.
 */
package com.eltefen.codebhak.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.adapters.ImageGridAdapter;
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener;

import java.util.ArrayList;

public class ImageGridActivity extends AppCompatActivity {

    /**
     * Names the preferences file that HomeListAdapter also reads to show the image chosen for each
     * phrase.
     */
    public static String IMAGE_KEY = "IMAGE_KEY";

    /**
     * Count of ten-item pages already appended; zero also means the grid has not been built yet.
     */
    private int pagination = 0;
    /**
     * The adapter is handed this same list, so ImageGridAdapter's removals of failed images shrink
     * it too.
     */
    private ArrayList<String> currentImagesList = new ArrayList<>();
    private ArrayList<String> aUrlList;

    private ImageGridAdapter imageGridAdapter;
    public static FragmentsCommunicationListener fragmentsCommunicationListener;

    private void saveImageForWord(Integer wordId, String imageUrl) {

        SharedPreferences sharedPref = getSharedPreferences(IMAGE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key is the word id as text, so a later choice for the same word replaces the earlier
        // one; apply writes in the background.
        editor.putString(String.valueOf(wordId), imageUrl);
        editor.apply();


        finish();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onHomeClicked(View view) {

        // Any value other than "FromDetailsActivity", or a missing extra, leaves the home button
        // doing nothing.
        String homeToSwitch = getIntent().getStringExtra("switchToHomeKey");

        if (homeToSwitch != null && homeToSwitch.equals("FromDetailsActivity")) {

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);


            // CLEAR_TOP drops the activities stacked above an existing MainActivity instead of
            // opening a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // The static listener must have been set before the button is pressed, since it is
            // called without a check.
            fragmentsCommunicationListener.switchToHomeFragment();


        }

    }

    private void loadNewImages() {

        // Grid setup runs only on the first call; later calls only append the next page.
        if (pagination == 0) {
            GridLayoutManager lLayout = new GridLayoutManager(ImageGridActivity.this, 2);
            RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            imageGridAdapter = new ImageGridAdapter(this);
            imageGridAdapter.setmDataSet(currentImagesList);


            mRecyclerView.setLayoutManager(lLayout);
            mRecyclerView.setAdapter(imageGridAdapter);
            mRecyclerView.setHasFixedSize(true);

            // A missing extra gives word id 0.
            Integer wordId = getIntent().getIntExtra("wordId", 0);
            imageGridAdapter.setImageGridOnClickListener(imageUrl -> saveImageForWord(wordId, imageUrl));


            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    // Reaching the end of the grid triggers the next page; the early return below
                    // makes the calls after the last page do nothing.
                    if (!recyclerView.canScrollVertically(0)) {

                        loadNewImages();

                    }

                }

            });

        }


        // Stops once every address has been appended.
        if (currentImagesList.size() >= aUrlList.size()) return;


        int lastIndex = aUrlList.size() - 1;

        // With 25 addresses, page 0 takes 0 to 10 and page 1 takes 10 to 20; on page 2 lastIndex
        // 24 is below 30, so the end becomes 25 and subList(20, 25) adds the last five.
        int maxPagination = (pagination + 1) * 10;
        int minPagination = pagination * 10;

        if (lastIndex < maxPagination) {

            maxPagination = aUrlList.size();

        }

        // subList's end index is exclusive, which is why the end is clamped to the list size
        // rather than to lastIndex.
        currentImagesList.addAll(aUrlList.subList(minPagination, maxPagination));
        imageGridAdapter.setmDataSet(currentImagesList);
        pagination++;
        imageGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {


        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(Settings.sharedInstance().SETTINGS_ACTIVITY_THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        findViewById(R.id.root_layout).setBackgroundColor(Settings.sharedInstance().MAIN_COLOR);

        // Unchecked cast: the extra must be an ArrayList of strings.
        aUrlList = (ArrayList<String>) getIntent().getSerializableExtra("urls");

        loadNewImages();


        findViewById(R.id.back).setOnClickListener(view -> onBackClicked(view));
        findViewById(R.id.home).setOnClickListener(view -> onHomeClicked(view));

    }


}
