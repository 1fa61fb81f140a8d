/*
 * Turns Handler messages into ad work: what 0 starts a fresh DownloadData task for this app's
 * package, and what 1 asks the registered listener to show an interstitial, but only while the
 * app's process is in the foreground. The listener is held statically, so one registration serves
 * every HandlerController instance.
 */
package com.eltefen.codebhak.DataLoader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class HandlerController extends Handler {
    private Context mContext;
    private DownloadData downloadData;
    private String PackageName;
    private String Tag = "Timer";
    private static OnTimeToShowInterestitalListener showInterestitalListener;

    public HandlerController(Context context) {
        mContext = context;

        PackageName = mContext.getPackageName();

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 0: download data
        if (msg.what == 0) {
            Log.w(Tag, "download data ...");
            downloadData = new DownloadData(mContext, PackageName);
            // A new task is created per message because an AsyncTask instance can execute only
            // once; the package name also serves as the uid.
            downloadData.execute(PackageName);
        }

        // 1: show interstitial
        if (msg.what == 1) {
            if (!isAppOnForeground(mContext)) {
                return;
            }
            Log.w(Tag, "Show interestical called");
            if (showInterestitalListener != null) {
                showInterestitalListener.onTimeToShowInterestital();
            }
        }
    }

    /**
     * Matches only a process whose name equals the package name exactly, so a process named with a
     * suffix such as pkg:remote never counts; a null process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    public interface OnTimeToShowInterestitalListener {

        void onTimeToShowInterestital();
    }

    public static void setOnShowInterestitalListener(OnTimeToShowInterestitalListener listener) {
        // null is ignored, so once a listener is set this method cannot clear it.
        if (listener != null) {
            showInterestitalListener = listener;
        }
    }
}
