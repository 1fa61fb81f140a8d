/*
 * Hosts four pages in one container plus two drawers, and routes word picks, purchase events and
 * the results of WordDetailsActivity between them. onCreate adds all pages at once, hides all but
 * home, and points each page's fragmentsCommunicationListener back here; showFragment then
 * switches pages by hide and show, so each page keeps its state. A picked word is recorded and
 * loaded, onDataMapWasLoaded opens WordDetailsActivity, and onActivityResult uses its result code
 * to send the returned text to translation or to a new search. The shared direction lives in
 * Settings.sharedInstance().mModeLanguage, which several methods set before the pages read it.
 */
package com.eltefen.codebhak.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.PermissionSettings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.billing.BillingClientLifecycle;
import com.eltefen.codebhak.constant.Constant;
import com.eltefen.codebhak.data.DataBaseObjects;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.fragments.FavoritesFragment;
import com.eltefen.codebhak.fragments.HistoryFragment;
import com.eltefen.codebhak.fragments.HomeFragment;
import com.eltefen.codebhak.fragments.TranslateFragment;
import com.eltefen.codebhak.interfaces.Callbacks;
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener;
import com.eltefen.codebhak.navigationdrawer.CameraDrawerFragment;
import com.eltefen.codebhak.navigationdrawer.NavigationDrawerFragment;
import com.eltefen.codebhak.utils.Utils;

/**
 * The main screen: the dictionary, translate, favourites and history pages with a tab bar, the
 * navigation drawer on the left and the camera drawer on the right. It opens a chosen word in
 * WordDetailsActivity and hands that screen's results on to the pages.
 */
public class MainActivity extends BaseActionBarActivity implements Callbacks, FragmentsCommunicationListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks, CameraDrawerFragment.CamerDrawerCallbacks,
        BillingClientLifecycle.BillingInterface {

    /**
     * Used as the request code for WordDetailsActivity and, with REQUEST_SUCCESS, also as a result
     * code meaning "search this text"; REQUEST_CODE_TRANSLATE as a result code asks for
     * translation instead.
     */
    public static final int REQUEST_CODE_WDA = 101;
    public static final int REQUEST_CODE_TRANSLATE = 102;
    public static final int REQUEST_SUCCESS = 103;
    public static final String WDA_TEXT = "wda_text";
    public static final String WDA_LANGUAGE = "wda_language";

    private HomeFragment homeFragment;
    private TranslateFragment translateFragment;
    private FavoritesFragment favoritesFragment;
    private HistoryFragment historyFragment;
    private Fragment currentFragment;
    private NavigationDrawerFragment navigationDrawerFragment;
    private CameraDrawerFragment cameraDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // take it.
        setTheme(Settings.sharedInstance().APP_THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The providers read the direction, so the dictionary starts as English to the other language.
        if (Settings.sharedInstance().mModeLanguage == null) {
            Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
        }
        setPermissionsView(findViewById(R.id.main_content));
        findViewById(R.id.bottom_navigation).setBackground(Settings.sharedInstance().BACKGROUND_BOTTOM_NAVIGATION);

        homeFragment = HomeFragment.newInstance();
        translateFragment = TranslateFragment.newInstance(null, null);
        favoritesFragment = FavoritesFragment.newInstance();
        historyFragment = HistoryFragment.newInstance();
        // The pages call back through this listener to refresh one another, see
        // onFragmentsCommunication and updateFragmentsListener.
        homeFragment.fragmentsCommunicationListener = this;
        translateFragment.fragmentsCommunicationListener = this;
        favoritesFragment.fragmentsCommunicationListener = this;
        historyFragment.fragmentsCommunicationListener = this;
        // Other screens reach the pages through these static listener fields, which point at this
        // activity.
        SettingsActivity.Companion.setFragmentsCommunicationListener(this);
        ImageGridActivity.fragmentsCommunicationListener = this;
        // A purchase made from the navigation drawer is reported here.
        BillingClientLifecycle.Companion.getInstance(getApplication()).setBillingInterface(this);

        navigationDrawerFragment = new NavigationDrawerFragment();
        cameraDrawerFragment = new CameraDrawerFragment();
        // Every page is added once and three are hidden; commitNow runs the transaction at once,
        // so the drawer setup and showFragment below find the fragments already attached.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, homeFragment)
                .add(R.id.fragment_container, translateFragment).hide(translateFragment)
                .add(R.id.fragment_container, favoritesFragment).hide(favoritesFragment)
                .add(R.id.fragment_container, historyFragment).hide(historyFragment)
                .add(R.id.navigation_drawer_fragment_container, navigationDrawerFragment)
                .add(R.id.camera_drawer_fragment_container, cameraDrawerFragment)
                .commitNow();
        // currentFragment must always name the visible page, because showFragment hides whatever
        // it holds.
        currentFragment = homeFragment;

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        navigationDrawerFragment.setUpDrawerToggle(R.id.navigation_drawer_fragment_container, drawerLayout, null);
        cameraDrawerFragment.setUpDrawerToggle(R.id.camera_drawer_fragment_container, drawerLayout, null);

        findViewById(R.id.tab_home).setOnClickListener(v -> showFragment(homeFragment));
        findViewById(R.id.tab_translate).setOnClickListener(v -> showFragment(translateFragment));
        findViewById(R.id.tab_favorites).setOnClickListener(v -> showFragment(favoritesFragment));
        findViewById(R.id.tab_history).setOnClickListener(v -> showFragment(historyFragment));
    }

    /** Shows one page and tells the pages which of them the user sees. */
    private void showFragment(Fragment fragment) {
        // Tapping the tab of the page already shown does nothing.
        if (fragment == currentFragment) {
            return;
        }
        getSupportFragmentManager().beginTransaction().hide(currentFragment).show(fragment).commitNow();
        // The old page is told it is hidden before the new one is told it is visible, after the
        // transaction has run.
        currentFragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        currentFragment = fragment;
    }

    /**
     * A word chosen in a list: recorded in the history, then looked up; a favourite or history row
     * switches the dictionary to the direction it was saved in.
     */
    @Override
    public void onItemSelected(String listName, Integer wordId, String word, String language) {
        // When the caller passes no language, the current direction is kept.
        if (language != null) {
            ModeLanguage mode = ModeLanguage.getModeFromName(language);
            Settings.sharedInstance().mModeLanguage = mode;
            DataBaseObjects.mSpecialTranslation = language;
            // true tells the home page the direction is English to the other language.
            homeFragment.configureLanguage(mode == ModeLanguage.MODE_MAIN_TO_ANOTHER, null);
        }
        // History stores the direction in effect after any switch above.
        addHistory(wordId, word, Settings.sharedInstance().mModeLanguage);
        loadWord(word);
    }

    @Override
    public void onDataMapWasLoaded(String res, String id, String word) {
        Intent intent = new Intent(this, WordDetailsActivity.class);
        // An empty id becomes -1, because Integer.parseInt("") would throw NumberFormatException.
        intent.putExtra(WordDetailsActivity.ARG_WORDBOOK_ID, id.isEmpty() ? -1 : Integer.parseInt(id));
        intent.putExtra(WordDetailsActivity.ARG_WORD, word);
        intent.putExtra("entry", res);
        startActivityForResult(intent, REQUEST_CODE_WDA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests stop here after the base class has handled them.
        if (requestCode != REQUEST_CODE_WDA) {
            return;
        }
        // Example: result REQUEST_CODE_TRANSLATE with isEnglish false opens the translate page
        // with MODE_ANOTHER_TO_MAIN; a missing isEnglish counts as true.
        if (resultCode == REQUEST_CODE_TRANSLATE && data != null) {
            showFragment(translateFragment);
            // The selected text is English or the other language, as the details screen says.
            translateFragment.translateText(new Intent().putExtra("result", data.getStringExtra(WDA_TEXT))
                    .putExtra("language", data.getBooleanExtra("isEnglish", true)
                            ? ModeLanguage.MODE_MAIN_TO_ANOTHER : ModeLanguage.MODE_ANOTHER_TO_MAIN));
        } else if ((resultCode == REQUEST_CODE_WDA || resultCode == REQUEST_SUCCESS) && data != null) {
            // The direction named in WDA_LANGUAGE is set before the search, so the home page looks
            // the word up in the matching dictionary.
            Settings.sharedInstance().mModeLanguage = ModeLanguage.getModeFromName(data.getStringExtra(WDA_LANGUAGE));
            showFragment(homeFragment);
            homeFragment.search(data.getStringExtra(WDA_TEXT));
        }
        // The details screen may have added or removed a favourite.
        favoritesFragment.onActivityResult(requestCode, resultCode, data);
        // Both lists get every WordDetailsActivity result, including a cancelled one with null
        // data.
        historyFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the navigation drawer first, then the camera drawer, then returns to the
        // home page, and only then leaves the activity.
        if (navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
        } else if (cameraDrawerFragment.isDrawerOpen()) {
            cameraDrawerFragment.closeDrawer();
        } else if (currentFragment != homeFragment) {
            showFragment(homeFragment);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentsCommunication() {
        // Reloads the lists themselves, while updateFragmentsListener below only tells each page
        // its data changed.
        homeFragment.notifyDataChanged();
        favoritesFragment.updateFavoritesList();
        historyFragment.updateHistoryList();
    }

    @Override
    public void lockOrUnLockDrawer(boolean lock) {
        if (lock) {
            navigationDrawerFragment.lockNavigationDrawer();
            cameraDrawerFragment.lockCameraDrawer();
        } else {
            navigationDrawerFragment.unLockNavigationDrawer();
            cameraDrawerFragment.unLockCameraDrawer();
        }
    }

    @Override
    public void switchToHomeFragment() {
        showFragment(homeFragment);
    }

    @Override
    public void openNavigationDrawer() {
        navigationDrawerFragment.openDrawer();
    }

    @Override
    public void updateFragmentsListener() {
        homeFragment.notifyDataChanged();
        favoritesFragment.notifyDataChanged();
        historyFragment.notifyDataChanged();
    }

    @Override
    public void startImageDetection() {
        // Without the permission only the request is made; the camera is not started here.
        if (PermissionSettings.isIssetCameraPermission(this)) {
            onStartCameraActivity();
        } else {
            PermissionSettings.requestCameraPermission(this, getPermissionsView());
        }
    }

    /** The recognized text comes back to the translate page (Constant.REQUEST_CAMERA_CODE). */
    @Override
    public void onStartCameraActivity() {
        Intent intent;
        // Devices at API 21 or later get CameraPreviewActivity21; older ones get
        // CameraPreviewActivity plus the app's files directory as "path".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(this, CameraPreviewActivity21.class);
        } else {
            intent = new Intent(this, CameraPreviewActivity.class);
            intent.putExtra("path", getFilesDir().getPath());
        }
        // The translate page is shown and starts the camera itself, so the user is on that page
        // when the result comes back.
        showFragment(translateFragment);
        translateFragment.startActivityForResult(intent, Constant.REQUEST_CAMERA_CODE);
    }

    @Override
    public void onCameraDrawerClick() {
        startImageDetection();
    }

    @Override
    public void onShowKeyboardList() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
    }

    /** Remove ads bought from the navigation drawer: the pages drop their ads. */
    @Override
    public void onPurchased() {
        // The flag covers the running session, and "PURCHASED" in the default preferences keeps it
        // across launches; apply() writes in the background.
        Constant.PRODUCT_PURCHASED = true;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PURCHASED", true).apply();
        updateFragmentsListener();
    }

    @Override
    public void alreadyOwned() {
        // An item already owned is handled as a new purchase, then the user is told with an alert.
        onPurchased();
        Utils.Companion.showPurchasedAlert(getLayoutInflater(), this);
    }

    /** The drawer has no categories or numbered items; its rows act on their own. */
    @Override
    public void onNavigationDrawerChangeCat(String cat) {
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }
}
