/*
 * Static helpers for checking the device's network state, plus one shared repeating probe of
 * internet reachability. The one-shot checks read ConnectivityManager or WifiManager, and
 * isConnectionFast rates a link from its type and mobile subtype. For the repeating probe, set the
 * listener first, then call startTimer, which builds a task with initTimer or initalizeTimer and
 * runs it on a java.util.Timer thread. Each run calls timerResultLitsener, which calls
 * isConnectionExist and reports the result to the listener. The timer, the task, the listener and
 * the download counters are static, so every caller shares a single probe.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.NetworkOnMainThreadException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.TimerTask;

public class Connectivity {
    private static final String TAG = "Connectivity";
    /**
     * Non-null exactly while a probe is scheduled; stopTimer sets it back to null, and
     * isALiveTimer depends on that.
     */
    private static java.util.Timer timer;
    /**
     * Rebuilt on every startTimer; holds only the most recently created task.
     */
    private static TimerTask timerTask;
    /**
     * Set by the initTimer task; true when mDownloaded did not change between two ticks. Being
     * static, it keeps its last value across timers.
     */
    public static boolean mCheckAble;
    /**
     * Read once per tick by the initTimer task and compared with the value it read on the previous
     * tick.
     */
    public static Long mDownloaded;

    /**
     * Only one listener at a time; setting a new one replaces the old.
     */
    public static OnInternetConnectionListener onInternetConnectionListener;

    /**
     * Get the network info
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every caller in this class checks for null before using
        // the result.
        return cm.getActiveNetworkInfo();
    }

    /**
     * Returns the Wi-Fi link speed in Mbps as WifiInfo reports it, or 0 when there is no
     * connection info.
     */
    public static Integer gwtWiFiSpeed(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        Integer speed = new Integer(0);
        if (info != null) {
            speed = info.getLinkSpeed();
        }
        return speed;
    }

    /**
     * Probes only when the counter has stalled. Tick 1 sees mDownloaded 500 with no earlier value,
     * so it just remembers 500. Tick 2 sees 500 again, sets mCheckAble true and probes. If tick 2
     * had seen 800, mCheckAble would become false and no probe would run.
     */
    public static void initTimer(final Activity activity) {
        timerTask = new TimerTask() {
            private Long downloaded = null;

            @Override
            public void run() {
                if (downloaded != null)
                    mCheckAble = downloaded.equals(mDownloaded);
                if (mDownloaded != null)
                    downloaded = mDownloaded;
                if (activity != null && !activity.isFinishing() && mCheckAble) {
                    timerResultLitsener(activity);
                }
            }
        };
    }

    /**
     * Builds a task that probes on every tick while the activity is still alive.
     */
    public static void initalizeTimer(final Activity activity) {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    timerResultLitsener(activity);
                }
            }
        };

    }

    public static boolean isALiveTimer() {
        return timer != null;
    }

    /**
     * Check network connection
     */
    public static boolean isConnected(Context context) {
        // Returns true if any network the system knows about is connected, not only the active
        // one.
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if there is a fast network connection
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() &&
                isConnectionFast(info.getType(), info.getSubtype()));
    }

    /**
     * Check if there is any connectivity to a mobile network
     */
    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() &&
                info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Check if there is any connectivity to a Wifi network
     */
    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() &&
                info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Check if there is any connectivity
     */
    public static boolean isConnectionExist(Context context) {
        // Makes a blocking connection to a fixed host, so it must run off the main thread. On the
        // main thread Android throws NetworkOnMainThreadException, which is caught here and gives
        // false. The timer thread meets this rule.
        Log.d(TAG, "Detecting connection... ");
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is read before the probe but checked only after the probe succeeds,
        // so the probe runs even when no network is active.
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        URL url = null;
        try {
            url = new URL("http://google.com");
            URLConnection urlc = url.openConnection();
            urlc.connect();
            ((HttpURLConnection) urlc).disconnect();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            Log.d(TAG, "no internet access... ");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "no internet access... ");
            return false;
        }catch (NetworkOnMainThreadException e){
            Log.d(TAG, "no internet access... ");
            e.printStackTrace();
            return false;
        }

        if (activeNetwork == null) {
            Log.d(TAG, "no internet access... ");
            return false;
        }
        Log.d(TAG, "connected");
        return true;
    }

    /**
     * Check if the connection is fast
     */
    public static boolean isConnectionFast(int type, int subType) {
        // Wi-Fi always counts as fast, whatever its link speed.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes listed with true count as fast. UNKNOWN and any subtype not listed
            // fall through to default and count as slow.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return false;
            }
        } else {
            // Any type other than Wi-Fi or mobile counts as slow.
            return false;
        }
    }

    public static void setOnInternetConnectionListener(OnInternetConnectionListener listener) {
        onInternetConnectionListener = listener;
    }

    /**
     * Does nothing while a timer is alive, even if the period or activity differ. The period is in
     * milliseconds and the log shows whole seconds, so 2500 prints "2 second". The first run
     * starts at once. simple is unboxed, so it must not be null.
     */
    public static void startTimer(int period, final Activity activity, Boolean simple) {
        if (!isALiveTimer()) {
            Log.w(TAG, "start timer " + (period / 1000) + " second");
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new java.util.Timer();
            if (!simple) {
                initTimer(activity);
            } else {
                initalizeTimer(activity);
            }
            timer.schedule(timerTask, 0, period);
        }
    }

    /**
     * Cancels future runs; a run already in progress finishes. Clearing the field lets the next
     * startTimer build a fresh timer.
     */
    public static void stopTimer() {
        if (isALiveTimer()) {
            timer.cancel();
            Log.w(TAG, "stop timer ");
            timer = null;
        }
    }

    /**
     * Runs on the timer thread, so the listener is called off the UI thread and must post any UI
     * changes.
     */
    public static void timerResultLitsener(Activity activity) {
        if (onInternetConnectionListener != null) {
            onInternetConnectionListener.onInternetConnection(isConnectionExist(activity) ? true : false);
        }
    }

    public interface OnInternetConnectionListener {
        void onInternetConnection(boolean isChecked);
    }
}
