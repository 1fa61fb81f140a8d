/*
 * Counts launches in the "appRater" preferences and, after at least three launches and three days
 * since the first recorded one, shows a dialog asking the user to rate the app. app_launched
 * stores the package name used in the store link and hands its preference editor to the dialog, so
 * the "no" button can save the opt-out flag.
 */
package com.eltefen.codebhak.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;

public class AppRater {
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String DATE_FIRST_LAUNCH = "date_first_launch";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final String NOT_SHOW_AGAIN = "not_show_again";
    /**
     * Set on every app_launched call; the rate button's store link reads it, so showRateDialog
     * relies on app_launched having run.
     */
    private static String APP_NAME;

    public static void app_launched(Context mContext) {
        APP_NAME = mContext.getPackageName();
        SharedPreferences prefs = mContext.getSharedPreferences("appRater", Context.MODE_PRIVATE);
        // After the user picks "no", nothing is counted or shown again.
        if (prefs.getBoolean(NOT_SHOW_AGAIN, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        editor.putLong(LAUNCH_COUNT, launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
        // Zero means no first launch is stored yet, so the current time starts the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(DATE_FIRST_LAUNCH, date_firstLaunch);
        }
        // If it is the time to show it
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The wait is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. Example: with the first launch
            // at T, a third launch at T + 1 day shows nothing, and the first launch at or after T
            // + 3 days shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }
        // The count and first-launch time are saved whether or not the dialog appeared.
        editor.apply();
    }

    private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.alert_rate_app, null);

        final TextView rateTextView = (TextView) view.findViewById(R.id.rate);
        final TextView noRateTextView = (TextView) view.findViewById(R.id.no);
        final TextView laterTextView = (TextView) view.findViewById(R.id.later);

        rateTextView.setTextColor(Settings.sharedInstance().MAIN_COLOR);
        noRateTextView.setTextColor(Settings.sharedInstance().MAIN_COLOR);
        laterTextView.setTextColor(Settings.sharedInstance().MAIN_COLOR);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.show();
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The user must press one of the three buttons to close the dialog.
        dialog.setCancelable(false);
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rateTextView.setOnClickListener(v -> {
            try {
                mContext.startActivity(new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + APP_NAME)));
            } catch (ActivityNotFoundException e) {
                // No store app on the device: the dialog just closes.
            }
            dialog.dismiss();
        });
        // Later only dismisses and saves no flag, so the dialog returns on the next launch; the
        // rate button does the same.
        laterTextView.setOnClickListener(v -> dialog.dismiss());
        noRateTextView.setOnClickListener(v -> {
            if (editor != null) {
                editor.putBoolean(NOT_SHOW_AGAIN, true);
                // Stores the flag that app_launched checks first, which ends all future prompts.
                editor.commit();
            }
            dialog.dismiss();
        });
    }
}
