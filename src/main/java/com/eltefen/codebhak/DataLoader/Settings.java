/*
 * Holds one process-wide set of app and ad configuration values, filled from a Bundle whose keys
 * are the NAME_ constants. initWithIntent copies each present value into the matching field,
 * parses the banner JSON into DataModel entries through jsonObjectToDataModel, and then calls
 * setAdSettings. That reply later overwrites a few ad fields on another thread. Callers reach the
 * object through sharedInstance(), and ModeADType converts between the stored type name and its
 * enum value.
 */
package com.eltefen.codebhak.DataLoader;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.interfaces.BackendApiInterface;
import com.eltefen.codebhak.slider.DataModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Settings {


    /**
     * Keys shared by the Bundle given to initWithIntent and by DownloadData's SharedPreferences
     * writes; the stored string is the value on the right, for example NAME_DEBUGGABLE is
     * "DEBUGBLE".
     */
    public static final String NAME_AD_MOB_ID = "AD_MOB_ID";
    public static final String NAME_SERVER_URL = "SERVER_URL";
    public static final String NAME_DRAWER_LIST_NAME = "DRAWER_LIST_NAME";
    public static final String NAME_SENDER_ID = "SENDER_ID";
    public static final String NAME_AIR_PUSH_ID = "AIR_PUSH_ID";
    public static final String NAME_AIR_PUSH_KEY = "AIRPUSH_KEY";
    public static final String NAME_NOTIFICATION_DEFAULT_TITLE = "NOTIFICATION_DEFAULT_TITLE";
    public static final String NAME_DEFAULT_ENGLISH_WORD = "DEFAULT_ENGLISH_WORD";
    public static final String NAME_DEFAULT_ANOTHER_WORD = "DEFAULT_ANOTHER_WORD";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String NAME_AD_DEFAULT_TYPE = "AD_DEFAULT_TYPE";
    public static final String NAME_DETECTOR = "DETECTOR";
    public static final String NAME_SYNC_TIME = "SYNC_TIME";
    public static final String NAME_BANNER_SYNC_TIME = "BANNER_SYNC_TIME";
    public static final String NAME_AIR_PUSH_PLAS = "AIR_PUSH_PLAS";
    public static final String NAME_DETECTION_LANGUAGE = "DETECTION_LANGUAGE";
    public static final String NAME_INTERESTICAL_ID = "INTERESTICAL_ID";
    public static final String NAME_TEST_SERVER_URL = "TEST_SERVER_URL";
    public static final String NAME_DEBUGGABLE = "DEBUGBLE";
    public static final String NAME_DEBUGGER_ID = "DEBUGGER_ID";
    public static final String NAME_USE_KEYWORD = "USE_KEYWORD";
    public static final String NAME_CUSTOM_KEYWORDS = "CUSTOM_KEYWORDS";
    public static final String NAME_APP_BANNER_MODEL = "APP_BANNER_MODEL";
    public static final String NAME_TIME_TO_RUN_APP = "TIME_TO_RUN_APP";
    public static final String NAME_TIME_TO_SHOW_INTERESTICAL_AD = "TIME_TO_SHOW_INTERESTICAL_AD";

    public String ANOTHER_WORD;

    public String KEYWORD;

    public String APPLICATION_ID;

    public String BANNER_ID;

    public String OUR_WEBSITE;

    public String VALUE_NATIVE_AD_ID;

    public String REWARDED_VIDEO_AD_ID;

    public String APP_LANGUAGE;

    public String LANGUAGE_NAME;

    public String LANGUAGE_CODE;

    public static final String ENG_LANGUAGE_NAME = "English";

    public static final String ENG_LANGUAGE_CODE = "en";

    public ModeLanguage mModeLanguage;

    public  String INTERESTICAL_ID;

    public String DRAWER_LIST_NAME;

    public int BANNER_SYNC_TIME;

    public int EMPTY_VIEW_IMAGE;

    public int SYNC_TIME;

    public String DEFAULT_ANOTHER_WORD;

    public String DEFAULT_ENGLISH_WORD;

    public String SENDER_ID;

    public int AIR_PUSH_ID;

    public String DETECTOR;

    public String USE_KEYWORD;

    public String CUSTOM_KEYWORDS;

    public String AIR_PUSH_KEY;

    public int AIR_PUSH_PLAS;

    public String TEST_SERVER_URL;

    public String NOTIFICATION_DEFAULT_TITLE;

    public ModeADType AD_DEFAULT_TYPE;

    public String SERVER_URL;

    public String DETECTION_LANGUAGE;

    public String DEBUGGER_ID;


    /**
     * Replaced only when banner JSON yields at least one android entry; DownloadData.saveImages
     * reads it to fetch images.
     */
    public DataModel[] APP_BANNER_MODEL;

    /**
     * Starts as "no" and changes only when the Bundle carries NAME_DEBUGGABLE.
     */
    public String DEBUGBLE = "no";

    public int SPLASH_ACTIVITY_THEME;

    public int SETTINGS_ACTIVITY_THEME;

    public int BROWSER_ACTIVITY_THEME;

    public int APP_THEME;

    public int WORD_DETAILS_ACTIVITY;

    public int LOADING_ANIMATION;

    public int PROGRESS_DIALOG_STYLE;

    public  int MAIN_COLOR;

    public  int SECONDARY_COLOR;

    public int LIGHTNING_OFF_2X;

    public int KEYBOARD_ICON_2x;

    public int CAMERA_ICON_2X;

    public int PHOTO_ICON_3X;

    public int TRANSLATE_BUTTON_3X;

    public int LIGHTNING_ON_2X;

    public Drawable BACKGROUND_TOP_VIEW_HOME;
    public Drawable BACKGROUND_CAMERA_DRAWER_BUTTON;

    public Drawable BACKGROUND_NAVIGATION_SETTINGS;
    public Drawable  BACKGROUND_BOTTOM_NAVIGATION;

    public Drawable ROUNDED_BG_LIGHT;

    public Drawable SWICH_AB;

    public Drawable SWICH_BA;

    public Drawable MAIN_IMAGE;

    public Drawable SPLASH_IAMGE;

    public Drawable BACKGROUND_TAB_LAYOUT;


    public static Settings sharedInstance;


    private String Tag = "DataSettings";

    /**
     * Creates the object on first call and returns that same object on every later call.
     */
    public static  Settings sharedInstance()
    {
        if (sharedInstance == null) {
            sharedInstance = new Settings();
        }
        return sharedInstance;
    }


    /**
     * Every value is optional: a missing string reads as null and a missing int as 0, and either
     * leaves the current field untouched, so a real zero can never be stored through this path.
     * Args must not be null.
     */
    public void  initWithIntent(Bundle Args)
    {

        // NAME_AD_MOB_ID fills BANNER_ID, not a field of its own.
        String AdMobKey = Args.getString(Settings.NAME_AD_MOB_ID);
        if (AdMobKey != null) {
            BANNER_ID = AdMobKey;
        }

        String interesticalID = Args.getString(Settings.NAME_INTERESTICAL_ID);
        if (interesticalID != null) {
            INTERESTICAL_ID = interesticalID;
        }

        // For example, a BANNER_SYNC_TIME of 30 followed by a Bundle without the key, or with 0,
        // stays 30.
        int time = Args.getInt(Settings.NAME_BANNER_SYNC_TIME);
        if (time != 0) {
            BANNER_SYNC_TIME = time;
        }

        int synctime = Args.getInt(Settings.NAME_SYNC_TIME);
        if (synctime != 0) {
            SYNC_TIME = synctime;
        }


        // DRAWER_LIST_NAME, NOTIFICATION_DEFAULT_TITLE, SENDER_ID, SERVER_URL and the other keys
        // absent from the Bundle built by DownloadData keep their current values when that class
        // is the caller.
        String dList = Args.getString(Settings.NAME_DRAWER_LIST_NAME);
        if (dList != null) {
            DRAWER_LIST_NAME = dList;
        }

        String defaultTitle = Args.getString(Settings.NAME_NOTIFICATION_DEFAULT_TITLE);
        if (defaultTitle != null) {
            NOTIFICATION_DEFAULT_TITLE = defaultTitle;
        }

        int airPushId = Args.getInt(Settings.NAME_AIR_PUSH_ID);
        if (airPushId != 0) {
            AIR_PUSH_ID = airPushId;
        }

        String type = Args.getString(Settings.NAME_AD_DEFAULT_TYPE);
        if (type != null) {
            // The name must match a ModeADType name exactly, or getModeFromName throws
            // IllegalArgumentException out of this method before the remaining fields are read.
            AD_DEFAULT_TYPE = ModeADType.getModeFromName(type);
        }


        // NAME_DETECTOR is a separate key; the yes/no flag from DownloadData lands in USE_KEYWORD,
        // not DETECTOR.
        String detectator = Args.getString(Settings.NAME_DETECTOR);
        if (detectator != null) {
            DETECTOR = detectator;
        }

        String sender = Args.getString(Settings.NAME_SENDER_ID);
        if (sender != null) {
            SENDER_ID = sender;
        }

        String airKey = Args.getString(Settings.NAME_AIR_PUSH_KEY);
        if (airKey != null) {
            AIR_PUSH_KEY = airKey;
        }

        int airPushPlas = Args.getInt(Settings.NAME_AIR_PUSH_PLAS);
        if (airPushPlas != 0) {
            AIR_PUSH_PLAS = airPushPlas;
        }

        String DEF_EN = Args.getString(Settings.NAME_DEFAULT_ENGLISH_WORD);
        if (DEF_EN  != null) {
            DEFAULT_ENGLISH_WORD = DEF_EN ;
        }


        String DEF_ANOTHER = Args.getString(Settings.NAME_DEFAULT_ANOTHER_WORD);
        if (DEF_ANOTHER  != null) {
            DEFAULT_ANOTHER_WORD = DEF_ANOTHER ;
        }


        String serverURl = Args.getString(Settings.NAME_SERVER_URL);
        if (serverURl  != null) {
            SERVER_URL = serverURl;
        }
        String testServerUrl = Args.getString(Settings.NAME_TEST_SERVER_URL);
        if (testServerUrl  != null) {
            TEST_SERVER_URL = testServerUrl;
        }
        String debugger = Args.getString(Settings.NAME_DEBUGGER_ID);
        if (debugger != null) {
            DEBUGGER_ID = debugger;
        }


        String debuggble = Args.getString(Settings.NAME_DEBUGGABLE);
        if (debuggble != null) {
            DEBUGBLE = debuggble;
        }


        String useKeyword = Args.getString(Settings.NAME_USE_KEYWORD);
        if (useKeyword != null) {
            USE_KEYWORD = useKeyword;
        }

        String customKeywords = Args.getString(Settings.NAME_CUSTOM_KEYWORDS);
        if (customKeywords != null) {
            CUSTOM_KEYWORDS = customKeywords;
        }

        String dectection = Args.getString(Settings.NAME_DETECTION_LANGUAGE);
        if (dectection != null) {
            DETECTION_LANGUAGE = dectection;
        }


        // An empty or malformed string, or JSON without usable android entries, keeps the previous
        // APP_BANNER_MODEL.
        String ModelJsonObSTR = Args.getString(Settings.NAME_APP_BANNER_MODEL);

        if (ModelJsonObSTR != null) {
            if (!ModelJsonObSTR.isEmpty()) {
                try {
                    JSONObject ModelJsonOb = new JSONObject(ModelJsonObSTR);
                    DataModel[] BANNERS = jsonObjectToDataModel(ModelJsonOb);
                    // BANNERS is never null, so only its length decides whether the old list is
                    // replaced.
                    if (BANNERS.length > 0) {
                        APP_BANNER_MODEL = BANNERS;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Runs last, so its later reply can overwrite the SYNC_TIME, INTERESTICAL_ID and BANNER_ID
        // set above; a missing PACKAGE_NAME becomes the text null in the request address.
        setAdSettings(Args.getString(Settings.PACKAGE_NAME));

    }




    /**
     * Fetches the uid endpoint again through Retrofit. On success it overwrites SYNC_TIME,
     * INTERESTICAL_ID and BANNER_ID with no zero guard, on Retrofit's callback thread. Failures,
     * and answers without a body or without one of those keys, change nothing. BODY logging
     * writes full request and response bodies to the log.
     */
    private void setAdSettings(String UID) {

        // A new OkHttp client and Retrofit instance are built on every call.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names.
        Gson lenient = new GsonBuilder().setLenient().create();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                // The system property "ads.server.url" points the ad settings at another server.
                .baseUrl(System.getProperty("ads.server.url", "https://ads.example/"))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(lenient))
                .build();

        BackendApiInterface anInterface = retrofit.create(BackendApiInterface.class);




        // UID is inserted without encoding; with UID com.app the address is
        // uid.php?uid=com.app&json=true.
        String address = "uid.php?uid=" + UID + "&json=true";


        Call<JsonObject> call = anInterface.getAdSettings(address);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Non-2xx replies are dropped just like failures.
                if (response.isSuccessful()) {


                    JsonObject myResp = response.body();
                    // An empty answer, or one without these keys, changes nothing.
                    if (myResp == null || !myResp.has("syncTime") || !myResp.has("interestital_id") || !myResp.has("idForUID"))
                        return;

                    SYNC_TIME = myResp.get("syncTime").getAsInt();
                    INTERESTICAL_ID = myResp.get("interestital_id").getAsString();
                    BANNER_ID = myResp.get("idForUID").getAsString();

                }

            }

            // A failed call only prints an empty line; every field keeps its value.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                System.out.println();
            }
        });
    }


    /**
     * Reads each top-level value that is itself an object and turns it into a DataModel when all
     * five fields exist, OSType is android and image is non-empty. An entry missing a field is
     * skipped on its own. Always returns an array, empty when nothing qualifies.
     */
    private DataModel[] jsonObjectToDataModel(JSONObject jsonData) {

        List<DataModel> DataModels = new ArrayList<>();
        try {
            for (Iterator<String> i = jsonData.keys(); i.hasNext(); ) {
                String keyStr = i.next();
                Object keyvalue = jsonData.get(keyStr);
                // Non-object values are skipped: in {"a":{...},"b":5} only "a" is considered.
                if (keyvalue instanceof JSONObject) {
                    JSONObject appData = (JSONObject) keyvalue;

                    try {

                        String bundId = appData.getString("BundleID");
                        String title = appData.getString("name");
                        String description = appData.getString("description");
                        String uri = appData.getString("image");
                        String type = appData.getString("OSType");
                        // The comparison is case-sensitive, so "Android" is rejected.
                        if (type.equals("android")) {
                            if (!uri.isEmpty()) {
                                DataModel DATA = new DataModel(title,
                                        "Install", description, bundId, Uri.parse("https://" + uri));
                                DataModels.add(DATA);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        } catch (JSONException e) {
            // Handles a failure of jsonData.get; the loop then ends and the models collected so
            // far are kept.
            e.printStackTrace();
        }


        // The result follows the order in which the JSONObject yields its keys.
        return DataModels.toArray(new DataModel[DataModels.size()]);
    }

    //Available Mode AD Type
    public enum ModeADType {



        /**
         * ALL_WITHOUT_AIR_BANNER is stored under the name "INCORRECT", so
         * getModeFromName("INCORRECT") returns it while getModeFromName("ALL_WITHOUT_AIR_BANNER")
         * throws.
         */
        ADMOB("ADMOB"),
        AIRPUSH("AIRPUSH"),
        ALL_WITHOUT_AIR_BANNER("INCORRECT"),
        ALL("ALL");
        private final String mName;


        ModeADType(String mName) {
            this.mName = mName;
        }

        public String getmName() {
            return mName;
        }

        /**
         * Linear search over the names; null or any unknown name throws IllegalArgumentException
         * rather than returning a default. DownloadData only passes getmName() results, so its
         * values round-trip.
         */
        public static ModeADType getModeFromName(String Value) {


            for (ModeADType type : ModeADType.values()) {
                if (type.getmName().equals(Value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Invalid name");

        }

    }
}
