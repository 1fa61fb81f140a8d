package com.eltefen.codebhak.navigationdrawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;

import org.jetbrains.annotations.NotNull;

/**
 * Drawer holding the camera and keyboard buttons. The host activity must implement
 * CamerDrawerCallbacks and call setUpDrawerToggle before the drawer is used.
 */
public class CameraDrawerFragment extends AbstractNavigationDrawer {

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    private CamerDrawerCallbacks mCallbacks;
    /**
     * Only setUpDrawerToggle assigns this. onConfigurationChanged and onOptionsItemSelected
     * dereference it, so they depend on that setup having run.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    public void lockCameraDrawer() {

        lockDrawerMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onAttach(@NotNull Context activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message if the host does not implement the
            // callbacks.
            mCallbacks = (CamerDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement CamerDrawerCallbacks.");
        }

    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void onCameraButtonClick(View view) {
        // Each button closes the drawer before notifying the host. A tap elsewhere on the
        // container only closes the drawer.
        closeDrawer();
        mCallbacks.onCameraDrawerClick();
    }

    private void onKeyboardButtonClick(View view) {
        closeDrawer();
        mCallbacks.onShowKeyboardList();
    }

    private void onLayoutClick(View view) {
        closeDrawer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        // The global menu appears only while this drawer is open. The toggle invalidates the
        // options menu on open and close, so this check is re-run each time.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout cameraDrawerContainer = (RelativeLayout) inflater.inflate(R.layout.camera_drawer, container, false);
        // Backgrounds and icons come from the shared Settings instance, not from the layout.
        cameraButton = (ImageButton) cameraDrawerContainer.findViewById(R.id.imageView);
        languageChangerButton = (ImageButton) cameraDrawerContainer.findViewById(R.id.language_changer);

        cameraButton.setBackground(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
        cameraButton.setImageResource(Settings.sharedInstance().CAMERA_ICON_2X);

        languageChangerButton.setBackground(Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON);
        languageChangerButton.setImageResource(Settings.sharedInstance().KEYBOARD_ICON_2x);

        cameraButton.setOnClickListener(this::onCameraButtonClick);
        languageChangerButton.setOnClickListener(this::onKeyboardButtonClick);
        cameraDrawerContainer.setOnClickListener(this::onLayoutClick);

        return cameraDrawerContainer;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no callback reaches an activity that is gone.
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Lets the toggle handle the home button tap before any other handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface CamerDrawerCallbacks {
        /**
         * A camera button in camera drawer is clicked.
         */
        void onCameraDrawerClick();

        /**
         * A keyboard button is clicked and we display keyboard list.
         */
        void onShowKeyboardList();

    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      in the activity.
     */
    public ActionBarDrawerToggle setUpDrawerToggle(@IdRes int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Order matters here. The layout and container must be set before the toggle is built,
        // because setUpToggle captures drawerLayout.
        setFragmentContainerView(fragmentId, drawerLayout);
        mDrawerToggle = setUpToggle(toolbar);

        // If the user hasn't 'learned' about the drawers, open the drawer.
        if (!cameraDrawerLearned && !drawerShown) {
            // Opens automatically only on first use. Setting drawerShown to true suppresses this.
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(this::syncDrawerToggle);

        // Routes drawer events to the toggle callbacks built in setUpToggle, which save the
        // learned flags and refresh the menu.
        this.drawerLayout.addDrawerListener(mDrawerToggle);
        return mDrawerToggle;

    }

    public void unLockCameraDrawer() {
        unlockDrawerMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }

    public void userLearnedDrawer() {
        // Uses the same key as the toggle's onDrawerOpened, so either path marks the camera drawer
        // as learned.
        cameraDrawerLearned = true;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.edit().putBoolean("camera_drawer_learned", true).apply();
    }


    private void syncDrawerToggle() {
        // Called through post so the indicator matches the drawer state after any restored
        // instance state has been applied.
        mDrawerToggle.syncState();
    }
}
