/*
 * Keeps one process-wide instance that restores ad settings and two timestamps from preferences,
 * then polls on a background thread to send messages to a HandlerController. settings(Context)
 * creates the instance once. initData loads the settings, restores the timestamps from the
 * "<package>.show" file and builds the handler before starting the thread that reads them. Each
 * tick sends message 0 after BANNER_SYNC_TIME seconds and message 1 after SYNC_TIME seconds, both
 * only while this app is in the foreground, plus messages 2 and 3 carrying the elapsed seconds.
 * Static flags let other classes hold back, block or restart the interstitial count.
 */
package com.eltefen.codebhak.DataLoader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eltefen.codebhak.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class Timer {

    /**
     * singileton - single object of the class with lazy initialization initialize
     */
    public static Timer settings;

    private Context mContext;
    public String mApplicationFullName;
    private Handler mHandler;
    private String mPackageName;
    private Settings mSettings;

    private Thread mThread = null;
    private String Tag = "Timer";
    private SharedPreferences sPref; //Variable which held Preferences the application
    private long timeToRunApp;
    private long timeToShowInterestitalAd;
    /**
     * Sleep between ticks, in milliseconds. It is static and read on each loop pass, so a change
     * applies from the next sleep.
     */
    public static int delay = 10000; // 10 sec

    /**
     * singletone
     *
     * @param context - context for get resources and memory manipulation
     * @return reference for settings object
     */
    public static Timer settings(Context context) throws PackageManager.NameNotFoundException {
        // Locking the class makes concurrent first calls create and initialise only one instance.
        // initData runs inside the lock, so its thread starts once.
        synchronized (Timer.class) {
            if (settings == null) {
                settings = new Timer();
                settings.initData(context);
            }
        }
        return settings;
    }

    /**
     * Method for load data from shared preferences
     */
    private void LoadDataPreferences() {
        Log.w(Tag, "Load Data Preferences");
        // Settings values are read from preferences named after the package and copied into a
        // Bundle along with the package name. Null, empty or zero values are left out, so
        // initWithIntent receives only keys that hold a stored value.
        Bundle data = new Bundle();
        data.putString(Settings.PACKAGE_NAME, mPackageName);
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
        String AdMobId = sharedPreferences.getString("AD_MOB_ID", null);
        String AIRPUSH_KEY = sharedPreferences.getString("AIRPUSH_KEY", null);
        int AdPushId = sharedPreferences.getInt("AIR_PUSH_ID", 0);
        int AdPushPlas = sharedPreferences.getInt("AIR_PUSH_PLAS", 0);
        String AdInterstical = sharedPreferences.getString("INTERESTICAL_ID", null);
        String AD_DEFAULT_TYPE = sharedPreferences.getString("AD_DEFAULT_TYPE", null);
        int BANNER_SYNC_TIME = sharedPreferences.getInt("BANNER_SYNC_TIME", 0);
        int SYNC_TIME = sharedPreferences.getInt("SYNC_TIME", 0);
        String USE_KEYWORD = sharedPreferences.getString("USE_KEYWORD", null);
        String CUSTOM_KEYWORDS = sharedPreferences.getString("CUSTOM_KEYWORDS", null);
        String APP_BANNER_MODEL = sharedPreferences.getString("APP_BANNER_MODEL", null);

        if (AdMobId != null && !AdMobId.isEmpty() )
            data.putString("AD_MOB_ID", AdMobId);
        if (AdInterstical != null && !AdInterstical.isEmpty() )
            data.putString("INTERESTICAL_ID", AdInterstical);
        if (BANNER_SYNC_TIME !=0)
            data.putInt("BANNER_SYNC_TIME", BANNER_SYNC_TIME);
        if (SYNC_TIME !=0)
            data.putInt("SYNC_TIME", SYNC_TIME);
        if (!(AD_DEFAULT_TYPE ==null || AD_DEFAULT_TYPE.isEmpty()) )
            data.putString("AD_DEFAULT_TYPE", AD_DEFAULT_TYPE);
        if (AIRPUSH_KEY != null && !AIRPUSH_KEY.isEmpty())
            data.putString("AIRPUSH_KEY", AIRPUSH_KEY);
        if (AdPushId != 0)
            data.putInt("AIR_PUSH_ID", AdPushId);
        if (AdPushPlas != 0)
            data.putInt("AIR_PUSH_PLAS", AdPushPlas);
        if( USE_KEYWORD != null && !USE_KEYWORD.isEmpty() )
            data.putString("USE_KEYWORD", USE_KEYWORD);
        if( CUSTOM_KEYWORDS != null && !CUSTOM_KEYWORDS.isEmpty() )
            data.putString("CUSTOM_KEYWORDS", CUSTOM_KEYWORDS);
        if( APP_BANNER_MODEL != null && !APP_BANNER_MODEL.isEmpty() )
            data.putString("APP_BANNER_MODEL", APP_BANNER_MODEL);

        mSettings.initWithIntent(data);
    }


    /**
     * Created lazily and cached. It holds the two timestamps, in a file separate from the settings
     * file read by LoadDataPreferences.
     */
    private SharedPreferences getPreferences() {
        if (sPref == null)
            sPref = mContext.getSharedPreferences(mPackageName + ".show", Context.MODE_PRIVATE);
        return sPref;
    }

    private void savePreferences(String key, long value) {
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putLong(key, value);
        ed.apply();
    }

    private void setTimeToRunApp() {
        SharedPreferences preferences = getPreferences();
        // 0 means nothing is stored, so the current time becomes the start and is saved. The
        // banner interval therefore counts across launches instead of restarting at each one.
        timeToRunApp = preferences.getLong("TIME_TO_RUN_APP", 0);
        if (timeToRunApp == 0) {
            timeToRunApp = System.currentTimeMillis();
            savePreferences("TIME_TO_RUN_APP", timeToRunApp);
            Log.w(Tag, "set TIME_TO_RUN_APP: " + timeToRunApp + " (current time)");
        } else {
            Log.w(Tag, "get TIME_TO_RUN_APP: " + timeToRunApp);
        }
    }

    private void setToShowInterestitalAd() {
        SharedPreferences preferences = getPreferences();
        // Same restore-or-start rule as setTimeToRunApp, applied to the interstitial countdown.
        timeToShowInterestitalAd = preferences.getLong("TIME_TO_SHOW_INTERESTICAL_AD", 0);
        if (timeToShowInterestitalAd == 0) {
            timeToShowInterestitalAd = System.currentTimeMillis();
            savePreferences("TIME_TO_SHOW_INTERESTICAL_AD", timeToShowInterestitalAd);
            Log.w(Tag, "set TIME_TO_RUN_APP: " + timeToRunApp + " (current time)");
        } else {
            Log.w(Tag, "get TIME_TO_RUN_APP: " + timeToRunApp);
        }
    }

    private void timerTread() {
        mThread = new Thread() {
            private long getBetweenNow(long lastTime) {
                long currentTime = System.currentTimeMillis();
                // Absolute difference in whole seconds, so a timestamp later than now still yields
                // a positive count; 45,500 ms either way gives 45.
                return Math.abs(currentTime - lastTime) / 1000;
            }

            @Override
            public void run() {
                while (true) {
                    try {
                        // Any exception in a pass, including one from isForeground or an
                        // interrupted sleep, is printed and the loop carries on. The loop never
                        // exits.
                        sleep(delay);
                        long secondsSinceRunApp = getBetweenNow(timeToRunApp);
                        long secondsSinceInterestital = getBetweenNow(timeToShowInterestitalAd);
                        Log.w(Tag, " Active time banner sync time (update from server): " + secondsSinceRunApp + ", BANNER_SYNC_TIME: " + mSettings.BANNER_SYNC_TIME );
                        Log.w(Tag, " Active time show interestital sync time: " + secondsSinceInterestital + ", SYNC_TIME: " + mSettings.SYNC_TIME );
                        // While the drop flag is set, the interstitial count is reported as 0.
                        // That stays below any positive SYNC_TIME, so message 1 is held back.
                        if (drop_sActiveTimeInrestical) {
                            secondsSinceInterestital = 0;
                        }
                        // For example, with BANNER_SYNC_TIME 3600, a start saved 3,600,000 ms ago
                        // gives 3600. While the app is in the foreground, the start then resets to
                        // now, is saved, and message 0 is sent.
                        if (secondsSinceRunApp >= mSettings.BANNER_SYNC_TIME && settings.isForeground()) {
                            timeToRunApp = System.currentTimeMillis();
                            savePreferences("TIME_TO_RUN_APP", timeToRunApp);
                            mHandler.sendEmptyMessage(0);
                        }
                        // The stop flag blocks message 1 even when the count is due, until
                        // ActivateActiveTimeInterestical clears it.
                        if (secondsSinceInterestital >= mSettings.SYNC_TIME && settings.isForeground() && !stop_sActiveTimeInrestical ) {
                            timeToShowInterestitalAd = System.currentTimeMillis();
                            savePreferences("TIME_TO_SHOW_INTERESTICAL_AD", timeToShowInterestitalAd);
                            mHandler.sendEmptyMessage(1);
                        }
                        // Sent every tick whether or not an interval has passed: message 2 carries
                        // the interstitial seconds (0 while dropped), and message 3 carries the
                        // banner seconds.
                        Message msg = mHandler.obtainMessage(2, Long.valueOf(secondsSinceInterestital));
                        mHandler.sendMessage(msg);
                        msg = mHandler.obtainMessage(3, Long.valueOf(secondsSinceRunApp));
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        mThread.start();
    }

    /**
     * Initialize data for singletone
     *
     * @param context - context
     */
    public void initData(Context context) {
        mContext = context;
        mPackageName = context.getPackageName();
        mSettings = Settings.sharedInstance();
        mApplicationFullName = mContext.getResources().getString(R.string.app_name);
        this.LoadDataPreferences();
        setTimeToRunApp();
        setToShowInterestitalAd();
        try {
            // Called here only for its log line; the result is not kept.
            isForeground();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Created before timerTread, since each tick sends through mHandler.
        mHandler = new HandlerController(mContext);
        timerTread();
    }

    public static boolean stop_sActiveTimeInrestical = false ;
    public static boolean drop_sActiveTimeInrestical = false;

    /**
     * Clears both flags and restarts the interstitial count from now. The new time is kept only in
     * memory, so after a restart the count resumes from the last saved value.
     */
    public void ActivateActiveTimeInterestical(){
        drop_sActiveTimeInrestical = false ;
        stop_sActiveTimeInrestical = false ;
        timeToShowInterestitalAd = System.currentTimeMillis();
        Log.w(Tag, " Activate active time interestical");
    }

    /**
     * Holds the count at 0 on each tick until ActivateActiveTimeInterestical runs.
     * ShowInterestical sets it after displaying an ad.
     */
    public void DropActiveTimeInterestical() {
        drop_sActiveTimeInrestical = true ;
        Log.w(Tag, " Drop active time interestical");
    }

    /**
     * Blocks message 1 without affecting the counts sent in message 2.
     */
    public void StopActiveTimeInterestical() {
        stop_sActiveTimeInrestical = true ;
        Log.w(Tag, " Stop active time interestical");
    }

    /**
     * Compares the display label of the top task's app with this app's app_name string, so the
     * result is true only when the labels match. getRunningTasks(1) asks for just the most recent
     * task.
     */
    public boolean isForeground() throws PackageManager.NameNotFoundException {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        // A host that lists no running task (as Robolectric does) has no app in the foreground.
        if (runningTaskInfo.isEmpty()) return false;
        String componentInfo = runningTaskInfo.get(0).topActivity.getPackageName();
        PackageManager manager = mContext.getPackageManager();
        ApplicationInfo appInfo = manager.getPackageInfo(componentInfo, 0).applicationInfo;
        String activeAppName = appInfo.loadLabel(manager).toString();
        if(activeAppName.equals(mApplicationFullName)){
            Log.w(Tag, mApplicationFullName + " is in foreground");
            return true ;
        } else
            Log.w(Tag, mApplicationFullName + " is out foreground");
        return false;
    }

}
