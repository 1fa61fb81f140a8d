/*
 * Sets up app-wide configuration once, when the application process starts. attachBaseContext
 * installs MultiDex first. onCreate then runs syncDataWithSettings, which packs the fixed values
 * of this class into a Bundle and hands it to the Settings.sharedInstance() singleton, then writes
 * drawables, style ids, colors and language fields straight onto that same singleton. Only after
 * that sync does onCreate read the saved purchase flag into Constant.PRODUCT_PURCHASED and start
 * OneSignal notifications. The singleton is the state where all of these values land.
 */
package com.zalmevik.dictionary.Laotian;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.constant.Constant;
import com.onesignal.OneSignal;

public class Controller extends Application
{

    /**
     * The default ad type. syncDataWithSettings does not put the enum itself into the Bundle; it
     * sends the string from getmName() under the key "AD_DEFAULT_TYPE".
     */
    public final Settings.ModeADType VALUE_AD_DEFOULT_TYPE = Settings.ModeADType.ADMOB;

    public final String VALUE_AD_MOB_ID = "YOUR_ADMOB_BANNER_ID";
    public final String VALUE_INTERESTICAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

    public final String VALUE_DRAWER_LIST_NAME = "Lao Dictionary";

    public final String VALUE_NOTIFICATION_DEFAULT_TITLE = "Lao Dictionary";

    public final String VALUE_DEFAULT_ENGLISH_WORD="hello";
    /**
     * Goes into the Bundle as "DEFAULT_ANOTHER_WORD" and is also assigned straight to
     * Settings.ANOTHER_WORD near the end of syncDataWithSettings, so both places must be changed
     * together.
     */
    public final String VALUE_DEFAULT_ANOTHER_WORD="\u0eaa\u0eb0\u0e9a\u0eb2\u0e8d\u0e94\u0eb5";

    public final String VALUE_AIRPUSH_KEY = "YOUR_AIRPUSH_KEY";
    public final int VALUE_AIRPUSH_ID = 0;
    public final int VALUE_AIRPUSH_PLAS = 0;

    /**
     * One value feeds two Settings fields: APP_LANGUAGE and LANGUAGE_CODE both receive this code.
     */
    private String LANGUAGE_CODE = "lo";
    private String LANGUAGE_NAME = "Lao";

    public final String VALUE_DETECTOR = "yes";


    /**
     * Both intervals are sent as ints under "BANNER_SYNC_TIME" and "SYNC_TIME". The code here does
     * not fix their unit.
     */
    private final int BANNER_SYNC_TIME = 30;
    private final int SYNC_TIME = 30;

    /**
     * The default dictionary server. syncDataWithSettings uses it only when the
     * "dictionary.server.url" system property is unset.
     */
    private String SERVER_URL = "https://api.dictionary.example/index.php/android";
    private String TEST_SERVER_URL = "http://192.168.0.128/index.php/android";

    /**
     * These flags are the strings "yes" or "no", not booleans. This one is sent under the key
     * "DEBUGBLE", spelled exactly as Settings must read it.
     */
    private final String TEST_DEBUGABLE = "no";

    private final String TEST_DEBUGGER_ID = "19573";

    private String USE_KEYWORD = "yes";

    private String CUSTOM_KEYWORDS = "Lao education Lexicon wordbook glossary vocabulary list wordfinder";

    private String DETECTION_LANGUAGE = "lao";

    /**
     * Builds the Bundle and passes it to Settings.initWithIntent. After that it assigns resources
     * directly to Settings fields, so the Bundle values are in place before those direct
     * assignments run. Drawables and colors are loaded now through getResources(), while icons,
     * animations and themes are stored as int resource ids.
     */
    private void syncDataWithSettings()
    {
        Bundle bundle =new Bundle();
        bundle.putString("AD_MOB_ID", VALUE_AD_MOB_ID);
        bundle.putString("INTERESTICAL_ID", VALUE_INTERESTICAL_ID);
        bundle.putString("DRAWER_LIST_NAME", VALUE_DRAWER_LIST_NAME);
        bundle.putString("AIRPUSH_KEY", VALUE_AIRPUSH_KEY);
        bundle.putString("NOTIFICATION_DEFAULT_TITLE", VALUE_NOTIFICATION_DEFAULT_TITLE);
        bundle.putString("AD_DEFAULT_TYPE", VALUE_AD_DEFOULT_TYPE.getmName());
        bundle.putString("DETECTOR", VALUE_DETECTOR);
        bundle.putString("DEFAULT_ENGLISH_WORD", VALUE_DEFAULT_ENGLISH_WORD);
        bundle.putString("DEFAULT_ANOTHER_WORD", VALUE_DEFAULT_ANOTHER_WORD);
        // The system property "dictionary.server.url" points the app at another dictionary server.
        bundle.putString("SERVER_URL", System.getProperty("dictionary.server.url", SERVER_URL));
        bundle.putString("TEST_SERVER_URL", TEST_SERVER_URL);
        bundle.putInt("AIR_PUSH_ID", VALUE_AIRPUSH_ID);
        bundle.putInt("BANNER_SYNC_TIME", BANNER_SYNC_TIME);
        bundle.putInt("SYNC_TIME", SYNC_TIME);
        bundle.putInt("AIR_PUSH_PLAS", VALUE_AIRPUSH_PLAS);
        bundle.putString("DEBUGGER_ID", TEST_DEBUGGER_ID);
        bundle.putString("DEBUGBLE", TEST_DEBUGABLE);
        bundle.putString("USE_KEYWORD", USE_KEYWORD);
        bundle.putString("CUSTOM_KEYWORDS", CUSTOM_KEYWORDS);
        bundle.putString("DETECTION_LANGUAGE", DETECTION_LANGUAGE);
        // Read at runtime from the Context, so this value follows the installed package rather
        // than a constant.
        bundle.putString("PACKAGE_NAME", getPackageName());

        //init settings
        Settings.sharedInstance().initWithIntent(bundle);

        // set SPLASH_IAMGE
        Settings.sharedInstance().SPLASH_IAMGE = getResources().getDrawable(R.drawable.splash_image);

        //set Swich button image
        Settings.sharedInstance().SWICH_AB= getResources().getDrawable(R.drawable.swich_ab_flag);
        Settings.sharedInstance().SWICH_BA= getResources().getDrawable(R.drawable.swich_ba_flag);

        //internationalization
        Settings.sharedInstance().APP_LANGUAGE = LANGUAGE_CODE;
        Settings.sharedInstance().LANGUAGE_CODE = LANGUAGE_CODE;
        Settings.sharedInstance().LANGUAGE_NAME = LANGUAGE_NAME;


        // Each theme is stored as an R.style id, and the drawables above are loaded objects, so
        // any code reading these fields must treat the two kinds differently.
        Settings.sharedInstance().APP_THEME=R.style.AppTheme;
        Settings.sharedInstance().BROWSER_ACTIVITY_THEME=R.style.BrowserActivityTheme;
        Settings.sharedInstance().WORD_DETAILS_ACTIVITY=R.style.WordDetailsActivityTheme;
        Settings.sharedInstance().SETTINGS_ACTIVITY_THEME=R.style.SettingsActivityTheme;
        Settings.sharedInstance().SPLASH_ACTIVITY_THEME=R.style.SplashActivityTheme;
        Settings.sharedInstance().PROGRESS_DIALOG_STYLE=R.style.ProgressDialogStyle;

        //bottom navigation background
        Settings.sharedInstance().BACKGROUND_BOTTOM_NAVIGATION =getResources().getDrawable(R.drawable.background_bottom_navigation);
        //camera drawer button background
        Settings.sharedInstance().BACKGROUND_CAMERA_DRAWER_BUTTON = getResources().getDrawable(R.drawable.camera_button_background);
        //background settings button background
        Settings.sharedInstance().BACKGROUND_NAVIGATION_SETTINGS = getResources().getDrawable(R.drawable.background_navigation_settings);
        //top main page background
        Settings.sharedInstance().BACKGROUND_TOP_VIEW_HOME = getResources().getDrawable(R.drawable.background_top_view_home);
        //tab layout background
        Settings.sharedInstance().BACKGROUND_TAB_LAYOUT = getResources().getDrawable(R.drawable.background_tab_layout);

        //set MAIN_IMAGE
        Settings.sharedInstance().MAIN_IMAGE = getResources().getDrawable(R.drawable.main_image);

        //set CAMERA_ICON_2X
        Settings.sharedInstance().CAMERA_ICON_2X = R.drawable.camera_icon_2x;
        //set KEYBOARD_ICON_2x
        Settings.sharedInstance().KEYBOARD_ICON_2x = R.drawable.keyboard_icon_2x;
        //set TRANSLATE_BUTTON_3X
        Settings.sharedInstance().TRANSLATE_BUTTON_3X = R.drawable.translate_button_3x;
        //set EMPTY_VIEW_IMAGE
        Settings.sharedInstance().EMPTY_VIEW_IMAGE = R.drawable.empty_view_image;
        //set LOADING_ANIMATION
        Settings.sharedInstance().LOADING_ANIMATION = R.drawable.loading_animation;
        //set PHOTO ICON
        Settings.sharedInstance().PHOTO_ICON_3X = R.drawable.photo_icon_3x;
        //set LIGHTNING_ON_2X
        Settings.sharedInstance().LIGHTNING_ON_2X = R.drawable.lightning_on_2x;
        //set LIGHTNING_OFF_2X
        Settings.sharedInstance().LIGHTNING_OFF_2X = R.drawable.lightning_off_2x;

        //set MAIN_COLOR
        Settings.sharedInstance().MAIN_COLOR = getResources().getColor(R.color.main_color);
        //set SECONDARY_COLOR
        Settings.sharedInstance().SECONDARY_COLOR = getResources().getColor(R.color.secondary_color);
        //set ANOTHER_WORD
        Settings.sharedInstance().ANOTHER_WORD = VALUE_DEFAULT_ANOTHER_WORD;
        //set native ad id
        Settings.sharedInstance().VALUE_NATIVE_AD_ID = "YOUR_ADMOB_NATIVE_ID";
        //set rewarded video ad id
        Settings.sharedInstance().REWARDED_VIDEO_AD_ID = "YOUR_ADMOB_REWARDED_VIDEO_ID";

        // set our websitelink
        Settings.sharedInstance().OUR_WEBSITE = "https://dictionary-site.example/dictionaryoffline";

    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // super.attachBaseContext has to run first, because MultiDex.install needs the attached
        // base context. Doing this before onCreate lets classes in secondary dex files load during
        // startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs first so Settings is filled before the purchase flag and OneSignal setup that
        // follow.
        syncDataWithSettings();
        // A purchase saved by an earlier run removes the ads from the start.
        Constant.PRODUCT_PURCHASED = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PURCHASED", false);

        //init onesignal
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();

    }
}
