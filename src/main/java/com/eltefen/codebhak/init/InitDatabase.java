/*
 * Reacts to each stage of the database initialisation and download run in AbstractInitDatabase by
 * showing the matching dialog on the host activity: loading, mobile-data confirmation, storage
 * choice, download progress or connection error. The constructor shows the loading dialog at once,
 * and most callbacks dismiss it before doing anything else. The user's choices (storage, mobile
 * data, retry) update mDatabasePath or mMobileAccess, save the chosen path to shared preferences
 * and then call reInit(). Completion, forced start and permission requests go back to the activity
 * through OnDownloadCompleteListener.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.ExternalStorage;
import com.eltefen.codebhak.PermissionSettings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.DataBaseProperty;
import com.eltefen.codebhak.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InitDatabase extends AbstractInitDatabase {

    private static final String TAG = "InitDatabase";

    // Communication with the main activity goes through this listener
    private OnDownloadCompleteListener mListener;
    /**
     * Bytes downloaded so far for each database name; it is seeded with 0 for every name in
     * DATABASES_NAMES so onUpdateProgressBar can add up all of them.
     */
    private HashMap<String, Long> loadDataBaseMap;

    public DialogProgressBar dialogProgressBar;
    public DialogMobileConnection dialogMobileConnection;
    private Dialog dialogLoading;

    /**
     * Private preferences that hold the chosen database path under "db_name" and the storage kind
     * ("phone" or "sd") under "db_storage".
     */
    private SharedPreferences saveDbStorage;


    public InitDatabase(Activity activity, String database_path, boolean forceMobileData) throws PackageManager.NameNotFoundException {
        super(activity, forceMobileData );

        mDatabasePath = database_path;

        saveDbStorage = mActivity.getSharedPreferences("preferences_db_storage", Context.MODE_PRIVATE);

        // The activity must implement OnDownloadCompleteListener, otherwise this cast throws
        // ClassCastException.
        mListener = (OnDownloadCompleteListener) activity;

        // Creates a HashMap which will be used to get total downloaded bytes
        loadDataBaseMap = new HashMap<>();
        for (String dbName : DataBaseProperty.DATABASES_NAMES) {
            loadDataBaseMap.put(dbName, 0L);
        }

        // Creates loading dialog
        dialogLoading = new Dialog(activity);
        // Shown at construction and dismissed by whichever callback arrives first.
        Utils.Companion.showLoadingDialog(dialogLoading, activity);
    }

    @Override
    public void onReadyDownload(final ArrayList<String> databases) {
        Log.d(TAG, "Initialize process have finished success, download process is ready");

        dialogLoading.dismiss();

        // Creates download progress bar dialog
        dialogProgressBar = new DialogProgressBar();
        // The progress dialog must exist before the download starts, because onUpdateProgressBar
        // uses dialogProgressBar without a null check.
        showDialog(dialogProgressBar, "onUpdateProgressBar");

        // Starts download
        onStartDownload(databases);
    }

    @Override
    public void onForceStart(ArrayList<String> databases) {
        Log.d(TAG, "Force Start Application");
        dialogLoading.dismiss();
        mListener.DownloadComplete();
    }

    @Override
    public void onDownloadComplete() {
        Log.d(TAG, "Download Complete");
        mListener.DownloadComplete();
    }

    @Override
    public void onApplicationVersionUpdated(List<File> dbFiles) {
        Log.d(TAG, "Updateing database for update");

        for (File file : dbFiles) {
            deleteFiles(file);
        }

        // After the old database files are deleted, the stored copyCount is reset to 0.
        SharedPreferences.Editor editor = getPrefCopyCount().edit();
        editor.putInt("copyCount", 0);
        editor.apply();

        dialogLoading.dismiss();
    }

    @Override
    public void onTaskDestroyWithoutChecking(int versionCode) {
        Log.d(TAG, "Task Destroy Without Checking");
        mListener.DownloadComplete();
        dialogLoading.dismiss();
    }

    @Override
    public void onConnectionMobile() {
        Log.d(TAG, "Mobile connection");
        dialogLoading.dismiss();
        dialogMobileConnection = DialogMobileConnection.newInstance();
        dialogMobileConnection.setCancelable(false);
        // Yes/no from the dialog is handled by onMobileAccessChosen; since the dialog is not
        // cancelable, that is the only way out of it.
        dialogMobileConnection.setOnOnDialogMobileConnectionClickListener(this::onMobileAccessChosen);
        showDialog(dialogMobileConnection, "DialogMobileConnection");
    }

    @Override
    public synchronized void onConnectionError() {
        Log.d(TAG, "Connection error");

        dialogLoading.dismiss();

        // runOnUiThread builds the dialog on the UI thread whichever thread reports the error.
        mActivity.runOnUiThread(this::showErrorConnectionDialog);
    }

    @Override
    public void onSetInstallStorage(String dbPath, Long database_file_size) {
        Log.d(TAG, "Set Install Storage");

        String sdCardPath = ExternalStorage.getSdCardPath();
        String phoneDbPath = mActivity.getApplicationInfo().dataDir;

        float sdAvailableSpace = ExternalStorage.megabytesAvailable( new File( sdCardPath ));
        float phoneAvailableSpace = ExternalStorage.megabytesAvailable( new File( phoneDbPath ));

        float sdTotalSpace = ExternalStorage.megabytesTotal( new File( sdCardPath ));
        float phoneTotalSpace= ExternalStorage.megabytesTotal( new File( phoneDbPath ));

        // Same free space on both means they are the same storage
        if(phoneAvailableSpace == sdAvailableSpace){
            phoneDbPath = mActivity.getApplicationInfo().dataDir + "/databases";
            onForceSetStorage(phoneDbPath);
        } else {
            // Database dir on SD card
            String sdDbPath = sdCardPath + File.separator + "dictionary/databases";

            // Make dir to SD card
            File dir = new File( sdDbPath );
            // The SD directory is created before the user chooses, and the result of mkdirs is not
            // checked.
            dir.mkdirs();

            phoneDbPath = mActivity.getApplicationInfo().dataDir + "/databases";

            // Creates dialog which allow user to choose place where to install database
            dialogLoading.dismiss();
            DialogChooseStorage dialogChooseStorage = DialogChooseStorage.newInstance();
            dialogChooseStorage.setCancelable(false);
            // The lambda needs an effectively final copy because phoneDbPath is reassigned above.
            String finalPhoneDbPath1 = phoneDbPath;
            dialogChooseStorage.setAvalableSpaceInPhone(phoneAvailableSpace)
                    .setTotalSpaceInPhone(phoneTotalSpace)
                    .setAvalableSpaceInSD(sdAvailableSpace)
                    .setTotalSpaceInSD(sdTotalSpace)
                    .setFileLength(database_file_size)
                    .setOnDialogChooseStorageClickListener((dialogInterface, item) -> onStorageChosen(finalPhoneDbPath1, sdDbPath, dialogInterface, item));
            showDialog(dialogChooseStorage, "DialogChooseStorage");

        }
    }

    @Override
    public void onUpdateProgressBar(Long current, Long total, Long databases_size, String name) {
        Log.d(TAG, "Update ProgressBar");

        // Sums the bytes of every database, updating the entry for name with current first; a name
        // not in the map adds nothing of its own.
        long databasesLength = 0;

        // Calculate all application database size
        for (String key : loadDataBaseMap.keySet()) {

            if (key.equals(name))
                loadDataBaseMap.put(name, current);

            databasesLength += loadDataBaseMap.get(key);
        }

        // databases_size is added on top of the per-database bytes. Example: map a=3_000_000, b=0,
        // name a, databases_size 1_000_000, total 8_000_000 gives 4_000_000 bytes, "Downloaded 4
        // MB | From 8 MB" and progress 50.
        databasesLength = (databasesLength + databases_size);
        long total_megaBytes = (databasesLength / 1_000_000);

        // Multiplying by 100 before dividing keeps the integer percentage exact to the unit; total
        // must be nonzero or this long division throws ArithmeticException.
        int progress = (int) (databasesLength * 100 / total);

        dialogProgressBar.getProgressDialog().setProgress(progress);
        dialogProgressBar.getProgressDialog().setMessage("Downloaded " + total_megaBytes + " MB"
                + " | " + "From " + (total / 1_000_000) + " MB");
    }

    // Listeners which allow communications between Main Activity and this AsyncTask
    public interface OnDownloadCompleteListener {
        /**
         * Called once the databases are ready or startup is forced to go on.
         */
        void DownloadComplete();

        /**
         * Asks the activity to request write permission; dbOnSdCard is the SD path the user
         * picked.
         */
        void onRequestWriteExternalStoragePermission(String dbOnSdCard);
    }


    /**
     * false closes the activity; true turns on mobile data access and restarts initialisation. In
     * either case the dialog is dismissed afterwards.
     */
    private void onMobileAccessChosen(Boolean proceed) {
        if (!proceed)
            mActivity.finish(); // Close application
        else {
            // Use mobile data connection
            mMobileAccess = true;
            reInit();
        }

        dialogMobileConnection.dismissAllowingStateLoss();
    }

    /**
     * item 0 selects phone storage, 1 selects the SD card, and any other value cancels the current
     * task and starts a new one without a path.
     */
    private void onStorageChosen(String dbOnPhone, String dbOnSdCard, DialogInterface dialog, int item) {

        SharedPreferences.Editor editor_storage = saveDbStorage.edit();

        switch (item) {
            case (0): // Use internal storage

                mDatabasePath = dbOnPhone;
                editor_storage.putString("db_name", dbOnPhone);
                editor_storage.putString("db_storage", "phone");
                // commit writes synchronously, so the choice is on disk before reInit runs.
                editor_storage.commit();
                reInit();

                break;
            case (1): // Use SD card

                // Without write permission nothing is saved here; the activity is asked to request
                // it and gets the SD path.
                if (PermissionSettings.isIssetWriteExternalStoragePermission(mActivity)) {
                    mDatabasePath = dbOnSdCard;
                    editor_storage = saveDbStorage.edit();
                    editor_storage.putString("db_name", mDatabasePath);
                    editor_storage.putString("db_storage", "sd");
                    editor_storage.commit();
                    reInit();
                } else
                    mListener.onRequestWriteExternalStoragePermission(dbOnSdCard);

                break;
            // Cancels the running task with interruption and starts a fresh one with a null
            // database path and the current mobile access setting.
            default: // Cancel

                //cancel AsyncTask
                if (initDatabase != null)
                    initDatabase.cancel(true);

                try {
                    initDatabase = new InitDatabase(mActivity, null, mMobileAccess);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                initDatabase.execute();
                break;
        }

    }

    private void onErrorConnectionRetry(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        reInit();
    }

    /**
     * Static, so the activity can call it on destroy; cancel(false) does not interrupt work in
     * progress, and the shared onCancled flag is set for the base class.
     */
    public static void onDestroyActivity(){
        if(initDatabase != null)
            initDatabase.cancel(false);

        AbstractInitDatabase.onCancled = true;
    }

    /**
     * Used when both storages report the same free space, and it persists "phone" as the storage
     * kind.
     */
    private void onForceSetStorage(String dbOnPhone) {
        Log.d(TAG, "Force Choose storage " + dbOnPhone);

        mDatabasePath = dbOnPhone;

        SharedPreferences.Editor editor_storage = saveDbStorage.edit();
        editor_storage.putString("db_name", mDatabasePath);
        editor_storage.putString("db_storage", "phone");
        editor_storage.commit();
        reInit();
    }

    private void showDialog(DialogFragment dialogFragment, String tag) {
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        transaction.add(dialogFragment, tag);
        // commitAllowingStateLoss lets a dialog be added even after the activity has saved its
        // state, at the cost of losing it if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void showErrorConnectionDialog() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.alert_dialog_error_connection, null);

        TextView tryToConnect = view.findViewById(R.id.tryToConnect);
        tryToConnect.setTextColor(Settings.sharedInstance().MAIN_COLOR);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mActivity);
        builder.setView(view);
        androidx.appcompat.app.AlertDialog alert = builder.show();
        Window window = alert.getWindow();

        if (window == null)
            return;

        // Not cancelable, so the retry text is the only way to dismiss it.
        alert.setCancelable(false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Retry dismisses this dialog and starts initialisation again.
        tryToConnect.setOnClickListener(view1 -> onErrorConnectionRetry(alert, view1));
    }


}
