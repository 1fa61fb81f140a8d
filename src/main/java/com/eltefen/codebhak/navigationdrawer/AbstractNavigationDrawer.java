package com.eltefen.codebhak.navigationdrawer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.eltefen.codebhak.R;

/**
 * Base fragment for the drawers. It holds the DrawerLayout and container view set by
 * setFragmentContainerView, and the "learned" flags that are kept in the default shared
 * preferences.
 */
public class AbstractNavigationDrawer extends Fragment {

    /**
     * Whether the user has learned the camera drawer.
     */
    protected boolean cameraDrawerLearned;
    /**
     * Whether the user has learned the navigation drawer.
     */
    protected boolean navigationDrawerLearned;

    /**
     * Helper method to lock navigation drawer.
     *
     * @param drawerLockMode - the new lock mode for the given drawer. One of
     *                       DrawerLayout.LOCK_MODE_UNLOCKED, DrawerLayout.LOCK_MODE_LOCKED_CLOSED or
     *                       DrawerLayout.LOCK_MODE_LOCKED_OPEN.
     */
    void lockDrawerMode(int drawerLockMode) {
        // Both lock and unlock pass the mode straight through to the layout. drawerLayout is null
        // until setFragmentContainerView has run, so call that first.
        drawerLayout.setDrawerLockMode(drawerLockMode);
    }

    /**
     * Helper method to unlock navigation drawer.
     *
     * @param drawerLockMode - the new lock mode for the given drawer. One of
     *                       DrawerLayout.LOCK_MODE_UNLOCKED, DrawerLayout.LOCK_MODE_LOCKED_CLOSED or
     *                       DrawerLayout.LOCK_MODE_LOCKED_OPEN.
     */
    void unlockDrawerMode(int drawerLockMode) {
        drawerLayout.setDrawerLockMode(drawerLockMode);
    }

    /**
     * Helper method by which we close the drawer
     */
    public void closeDrawer() {
        // Because of the isDrawerOpen guard, calling this before setup (when drawerLayout is null)
        // does nothing instead of throwing.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * @return whether the drawer containing this fragment is open
     */
    public boolean isDrawerOpen() {
        // Checks this fragment's own container view, so an open drawer on the other side does not
        // count.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Creates the drawer toggle for the drawer layout of this fragment.
     *
     * @param toolbar in the activity.
     */
    public ActionBarDrawerToggle setUpToggle(Toolbar toolbar) {

        return new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Drawer callbacks can arrive after the fragment is detached, and then
                // getActivity() would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                int viewId = drawerView.getId();
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // Each flag flips only once, so the preference write happens only the first time
                // that drawer opens. The keys match the ones read in onCreate.
                if (viewId == R.id.camera_drawer_fragment_container && !cameraDrawerLearned) {
                    cameraDrawerLearned = true;
                    sp.edit().putBoolean("camera_drawer_learned", true).apply();
                } else if (viewId == R.id.navigation_drawer_fragment_container && !navigationDrawerLearned) {
                    navigationDrawerLearned = true;
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                if (languageChangerButton != null) {
                    // Opening any drawer clears whatever animation is running on the keyboard
                    // button.
                    languageChangerButton.setAnimation(null);
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
    }

    public void openDrawer() {
        if (!isDrawerOpen()) {
            // Opens the drawer at Gravity.LEFT. The check above looks at this fragment's container
            // view.
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * A view which contains user drawer
     */
    protected View fragmentContainerView;
    /* A layout button which activate or disactivate camera
     */
    protected ImageButton cameraButton;
    /* A layout button which shows the keyboard list
     */
    protected ImageButton languageChangerButton;
    /*
     * A drawer toggle handling the drawer animations.
     * */
    protected ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * When true, the camera drawer is not opened automatically on setup.
     */
    protected boolean drawerShown;
    /*
     * The DrawerLayout that contains the drawers.
     * */
    protected DrawerLayout drawerLayout;

    /**
     * Must run after the activity's layout is inflated, because the container is looked up in the
     * activity's view hierarchy.
     */
    protected void setFragmentContainerView(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawers.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both default to false, so on a fresh install neither drawer counts as learned.
        cameraDrawerLearned = sp.getBoolean("camera_drawer_learned", false);
        navigationDrawerLearned = sp.getBoolean("navigation_drawer_learned", false);
    }

}
