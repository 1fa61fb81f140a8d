/*
 * Checks the server for the app's database files, works out what is left to download, and runs the
 * downloads, reporting each stage through abstract callbacks that a subclass implements. The
 * constructor reads the package version and the saved download count from SharedPreferences.
 * onPreExecute can cancel the task early when every file is already present and the app version
 * has not risen. Otherwise doInBackground loads the server path map once, into static
 * DataBaseProperty fields, and reads each remote file's size. onPostExecute routes the result to
 * an error callback, a storage choice, or onResumeDonwnload, which compares the local files with
 * those sizes; the subclass then calls onStartDownload with the missing names.
 */
package com.eltefen.codebhak.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.android.atcc.volley.InputStreamVolleyRequest;
import com.android.atcc.volley.Response;
import com.android.atcc.volley.VolleyProgress;
import com.android.atcc.volley.exception.VolleyError;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.ModeConnection;
import com.eltefen.codebhak.data.DataBaseProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * бу база юклаб олиш учун  access класс хисобланади
 */
public abstract class AbstractInitDatabase extends AsyncTask<Void, String, ModeConnection> {
    public final String TAG = "InitDatabase";
    /**
     * Static, so every instance's progress callbacks share it. It throttles progress-bar updates
     * to about one per 51 progress reports.
     */
    private static int index = 0;
    public Activity mActivity;
    /**
     * A null path makes doInBackground call onSetInstallStorage itself. An empty path makes it
     * return CHOOSE_STORAGE.
     */
    public String mDatabasePath;
    public String mDatabaseFilePrefix;
    public boolean mMobileAccess;
    /**
     * Preferences file "detaileFileCount", holding the keys "copyCount" (files finished) and
     * "downloadedSize" (bytes of complete files at the last resume).
     */
    private SharedPreferences sCopycount;
    private SharedPreferences appVersionPref;
    /**
     * Count of fully downloaded files. Download is complete when it equals
     * DataBaseProperty.DATABASES_NAMES.length.
     */
    private int mDownloadCount;
    /**
     * Sum of the server content lengths gathered in doInBackground; it is used as the total for
     * the progress bar.
     */
    private Long fileLength = new Long(0);
    /**
     * Name and server size of each file, filled by doInBackground and read by onResumeDonwnload
     * and by the progress matching in onStartDownload.
     */
    private List<DatabaseOption> DATABASES_SIZES;
    /**
     * Passed unchanged to Connectivity.startTimer for each file started.
     */
    public  int TimeOutSeconds = 10000;

    private float savedAppVersion;
    private float currentAppVersion;
    public enum stateMode {
        MODE_CONNECTION_ERROR,
        MODE_CONNECTION_MOBILE,
        MODE_INSTALL_STORAGE,
        MODE_DESTROY,
        MODE_COMPLATE,
        MODE_IN_PROCESS,
        MODE_FORCE_START,
        MODE_UPDATE,
        MODE_READY
    }
    /**
     * Starts as null. failed() sets it to MODE_CONNECTION_ERROR so the error callback fires once
     * for a run of failures.
     */
    public stateMode STATE;
    /**
     * Static flag set in onCancelled, cleared by each new instance's init, and checked at the
     * start of onPostExecute.
     */
    public static boolean onCancled = false;
    /**
     * Holds the task started by reInit so that the next reInit can cancel it.
     */
    public static InitDatabase initDatabase;
    private boolean isFontLoaded = false;

    /**
     * @param mobileAccess Parameter for control mobile network accessibility
     */
    public AbstractInitDatabase(Activity activity,
                                boolean mobileAccess) throws PackageManager.NameNotFoundException {
        init(activity, mobileAccess);
    }

    /**
     * Queues a Volley request that saves the font to font.ttf in the app's data directory. The
     * success listener sets isFontLoaded; the error listener sets it to whether the error is null,
     * so a real error leaves it false and a later map fetch may retry.
     */
    private void downloadFont(String url) {
        String fontPath = mActivity.getApplicationInfo().dataDir + "/font.ttf";
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(url, fontPath, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                isFontLoaded = true;
                Log.d(TAG, "File upload complete, download count: " + mDownloadCount);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFontLoaded = (error == null);
            }
        });
        VolleyProgress.newRequestQueue(mActivity).add(request);
    }


    /**
     * setActivity must run first because the later setters read mActivity. The package lookup can
     * throw NameNotFoundException out of the constructor.
     */
    private void init(Activity activity, boolean mobileAccess) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo  pInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        setActivity(activity);
        setMobileAccess(mobileAccess);
        setFileUrl();
        setDownloadCount();
        setAppVersion(pInfo.versionName);
        onCancled = false;
    }


    private void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    private void setAppVersion(String versionName) {
        appVersionPref = mActivity.getSharedPreferences(
                "preferences_app_key", Context.MODE_PRIVATE);
        // Defaults to 1.0 when no version was ever saved, so a first run compares against 1.0.
        savedAppVersion = appVersionPref.getFloat("preferences_app_version", 1.0f);
        // versionName must parse as a float, e.g. "2.5" gives 2.5f; a name that does not parse
        // throws NumberFormatException from the constructor.
        currentAppVersion = Float.parseFloat(versionName);
    }

    /**
     * Reads the saved count of downloaded database files.
     */
    private void setDownloadCount() {
        sCopycount = mActivity.getSharedPreferences(
                "detaileFileCount", Context.MODE_PRIVATE);
        mDownloadCount = sCopycount.getInt("copyCount", 0);
    }

    private void setFileUrl() {
        mDatabaseFilePrefix = DataBaseProperty.DATABASE_FILE_PREFIX;
    }

    /**
     * mobileAccess = true булса мобиле онлайн хам ишлайверади
     *
     * @param mobileAccess
     */
    private void setMobileAccess(boolean mobileAccess) {
        this.mMobileAccess = mobileAccess;
    }


    /**
     * Deletes the given file or folder with "rm -r".
     *
     * @param files file or folder to delete
     */
    public void deleteFiles(File files) {
        // Runs "rm -r" as a separate process without waiting for it to finish. The warning is
        // logged whether or not the file existed.
        if (files.exists()) {
            String deleteCmd = "rm -r " + files.getPath();
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException ignored) {
            }
        }
        Log.w(TAG, files + " file was deleted succefuly ");
    }

    /**
     * тармоқни (сеть)пинг килиб куради
     * тулик экэонига ишониш хосил килгандан кейин доно онлайн файлларни узундилигини хисоблаб олади
     *
     * @return ModeConnection
     */
    @Override
    protected ModeConnection doInBackground(Void... voids) {
        // Stays CONNECTION_ERROR if DATABASES_NAMES is empty, because the loop then never sets it.
        ModeConnection results = ModeConnection.CONNECTION_ERROR;
        URL url;
        URLConnection connection;
        DATABASES_SIZES = new ArrayList<>();
        for (String databasesName : DataBaseProperty.DATABASES_NAMES) {
            try {
                // Connectivity is checked again for every file, so losing the network partway
                // through returns CONNECTION_ERROR even if earlier sizes were read.
                if (Connectivity.isConnected(mActivity.getApplicationContext())) {
                    results = ModeConnection.CONNECTION_SUCCESS;
                    if (!Connectivity.isConnectedWifi(mActivity.getApplicationContext())) {
                        // On a non-Wi-Fi network without mobile permission the method stops before
                        // reading any size, and onPostExecute then calls onConnectionMobile.
                        if (!mMobileAccess) {
                            return ModeConnection.CONNECTION_MOBILE;
                        }
                    }


                    if (!mDatabaseFilePrefix.isEmpty()) {
                        // The map is fetched only while both static paths are null, so once set it
                        // is reused by later tasks in the same process.
                        if (DataBaseProperty.DATABASE_FILE_MAIN_PATH == null && DataBaseProperty.DATABASE_FILE_ANOTHER_PATH == null) {
                            URL mapUrl = new URL(Settings.sharedInstance().SERVER_URL + "/getMap/" + mActivity.getPackageName());
                            // DEBUGBLE equal to "yes" switches the map request to the test server.
                            if (Settings.sharedInstance().DEBUGBLE.equals("yes"))
                                mapUrl = new URL(Settings.sharedInstance().TEST_SERVER_URL + "/getMap/" + mActivity.getPackageName());
                            URLConnection urlConnection = mapUrl.openConnection();
                            urlConnection.setDoOutput(true);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            StringBuilder text = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                text.append(line).append("\n");
                            }
                            // A missing "mapMain", "mapAnother" or "mapFont" key throws
                            // JSONException, which returns CONNECTION_ERROR.
                            JSONObject object = new JSONObject(text.toString());
                            DataBaseProperty.DATABASE_FILE_MAIN_PATH = object.getString("mapMain") + File.separator + "en-en";
                            DataBaseProperty.DATABASE_FILE_ANOTHER_PATH = object.getString("mapAnother") + File.separator + mDatabaseFilePrefix;
                           String mapFont = object.getString("mapFont");
                            // The font is fetched asynchronously and at most once per instance
                            // while isFontLoaded is still false.
                            if (!mapFont.isEmpty() && !isFontLoaded) {
                                downloadFont(mapFont);
                            }
                        }
                    }

                    url = new URL(DataBaseProperty.DATABASE_FILE_ANOTHER_PATH + databasesName);
                    if (DataBaseProperty.IS_DATABASES_MAIN(databasesName)){
                        url = new URL(DataBaseProperty.DATABASE_FILE_MAIN_PATH + databasesName);
                    }
                    connection = url.openConnection();
                    Log.w(TAG, "connection is opened");
                    connection.connect();
                    Log.w(TAG, "connected");
                    // getContentLength returns -1 when the server sends no length, and that value
                    // is stored and added unchanged.
                    final int fileSize = connection.getContentLength();
                    DATABASES_SIZES.add(new DatabaseOption(databasesName, fileSize));
                    fileLength += fileSize;

                } else {
                    return ModeConnection.CONNECTION_ERROR;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            } catch (IOException io) {
                io.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            } catch (NetworkOnMainThreadException networkOnMainThreadException) {
                networkOnMainThreadException.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            } catch (Exception exception) {
                exception.printStackTrace();
                return ModeConnection.CONNECTION_ERROR;
            }
        }


        // With a null path, onSetInstallStorage is called from this background thread with the
        // total size, and results is still returned to onPostExecute.
        if (mDatabasePath == null) {
            onSetInstallStorage(null, fileLength);
        } else if (mDatabasePath.equals("")) {
            return ModeConnection.CHOOSE_STORAGE;
        }

        return results;
    }

    public SharedPreferences getPrefCopyCount() {
        return sCopycount;
    }

    /**
     * @return это метод возврощает текущую версию код
     */
    public Float getCurrentAppVersion() {
        return currentAppVersion;
    }

    /**
     * @return это метод возврощает сохраненную версию приложения
     */
    public Float getSavedAppVersion() {
        return savedAppVersion;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Set here so that onPostExecute exits early for a cancelled task, for example after
        // cancel(true) in onPreExecute.
        onCancled = true;
    }

    /**
     * @param fileNames это мненимальное колличество которое нужно скачать для запуска
     */
    public abstract void onForceStart(ArrayList<String> fileNames);

    /**
     * ошибка интернет соединения
     */
    public abstract void onConnectionError();

    /**
     * потенциальная ошибка , пользователь пытается скачать базу с использованием сотовых данных
     */
    public abstract void onConnectionMobile();

    /**
     * выбор сохранения данных, внешняя или внутренняя память
     *
     * @param installFilePath
     * @param fullLength
     */
    public abstract void onSetInstallStorage(String installFilePath, Long fullLength);

    /**
     * @param downloadLeft осталось скачать
     */
    public abstract void onReadyDownload(ArrayList<String> downloadLeft);


    /**
     * Called on the main thread from the progress callback. It receives the current file's
     * downloaded bytes, the total fileLength, the bytes already saved, and the file name matched
     * by size.
     */
    public abstract void onUpdateProgressBar(Long Downloaded, Long full, Long saved, String databaseName);

    /**
     * функция вызовет когда версия приложения обнавлено,
     * вы можете проверить файл и удалить в соответствии с файлом пользователя
     *
     * @param files
     */
    public abstract void onApplicationVersionUpdated(List<File> files);

    /**
     * закачка заверщена
     */
    public abstract void onDownloadComplete();

    /**
     * в папке файлы скачаны, функция вызовется если версия приложения выше чем тек.версия
     *
     * @param totalDownloaded
     */
    public abstract void onTaskDestroyWithoutChecking(int totalDownloaded);

    /**
     * скачать файл через класс download task
     *
     * @param download_left осталось скачать файл
     */
    protected void onStartDownload(ArrayList<String> download_left) {

        // Starts one DownloadTask per file in the loop. Main databases use the main path and the
        // "en-en" local prefix; the rest use mDatabaseFilePrefix.
        for (final String databaseName : download_left) {
            String url = DataBaseProperty.DATABASE_FILE_ANOTHER_PATH + databaseName;
            String toLocalPath = mDatabasePath + "/" + mDatabaseFilePrefix + databaseName;

            if (DataBaseProperty.IS_DATABASES_MAIN(databaseName)){
                url = DataBaseProperty.DATABASE_FILE_MAIN_PATH + databaseName;
                toLocalPath = mDatabasePath + "/en-en" + databaseName;
            }
            // The timer and connection listener are set again for each file. The listener reports
            // onConnectionError on a false result unless STATE already marks an error.
            Connectivity.startTimer(TimeOutSeconds, mActivity,false);
            Connectivity.setOnInternetConnectionListener(new Connectivity.OnInternetConnectionListener() {
                @Override
                public void onInternetConnection(boolean result) {
                    if (!result) {
                        if (STATE != stateMode.MODE_CONNECTION_ERROR) {
                            onConnectionError();
                            Log.d(TAG, "Error downloading file");
                        }
                    }

                }
            });
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.setDownloadPath(toLocalPath);
            downloadTask.setDownloadUrl(url);
            downloadTask.setProgersListener(new DownloadTask.ProgersListener() {
                    @Override
                    public void finished() {
                        SharedPreferences.Editor edit = sCopycount.edit();
                        // The count is stored after each finished file. For example, with 3 names
                        // and 1 already complete, two finishes bring it to 3 and trigger
                        // onDownloadComplete.
                        edit.putInt("copyCount", ++mDownloadCount);
                        edit.apply();
                        Log.d(TAG, "File upload complete, download count: " + mDownloadCount);
                        if (mDownloadCount == DataBaseProperty.DATABASES_NAMES.length) {
                            onDownloadComplete();
                            Connectivity.stopTimer();
                        }
                    }

                    @Override
                    public void failed() {
                        // One error dialog for the files that fail in a row.
                        if (STATE != stateMode.MODE_CONNECTION_ERROR) {
                            STATE = stateMode.MODE_CONNECTION_ERROR;
                            onConnectionError();
                        }
                    }

                    @Override
                    public void progress(final long downloaded, final long total) {
                        // Stores the latest byte count in Connectivity.
                        Connectivity.mDownloaded = downloaded;
                        index++;
                        // index is reset only inside the posted Runnable, so more progress reports
                        // may arrive before the reset runs.
                        if (index > 50) {
                            Handler mMainHandler = new Handler(Looper.getMainLooper());
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < DATABASES_SIZES.size(); i++) {
                                        // A file is identified by matching the reported total
                                        // against the server sizes, so two files of equal size
                                        // would both receive the update.
                                        if (DATABASES_SIZES.get(i).getSize() == total) {
                                            String databaseName = DATABASES_SIZES.get(i).getName();
                                            // Bytes of files that were already complete when
                                            // onResumeDonwnload ran.
                                            Long savedBytes = sCopycount.getLong("downloadedSize", new Long(0));
                                            onUpdateProgressBar(downloaded, fileLength, savedBytes, databaseName);
                                        }
                                    }
                                    index = 0;
                                }
                            });
                        }
                    }
                });
            downloadTask.execute();
        }
    }

    /**
     * вызвать функцию когда we resume download database
     *
     */
    protected void onResumeDonwnload() {
        // Sorts each sized file into a group: a local file whose length equals the server size
        // counts as done and adds to savedBytes, a file of any other length is deleted and queued,
        // and a missing file is queued. For example, server 1000 bytes against local 600 means
        // delete and download again.
        ArrayList<String> download_remained = new ArrayList<>();
        ArrayList<String> download_left = new ArrayList<>();
        Long savedBytes = new Long(0);

        for (DatabaseOption databaseOption : DATABASES_SIZES) {
            File localFileUrl = new File(mDatabasePath + File.separator + mDatabaseFilePrefix + databaseOption.getName());
            if (DataBaseProperty.IS_DATABASES_MAIN(databaseOption.getName())){
                localFileUrl = new File(mDatabasePath + File.separator + "en-en" + databaseOption.getName());

            }
            String result = "File not found........";
            if (localFileUrl.exists()) {
                Log.d(TAG, "File name: " + localFileUrl.getName());
                Log.d(TAG, "File length: " + String.valueOf(localFileUrl.length()));
                result = "Server file size: " + String.valueOf(databaseOption.getSize());
            }
            Log.d(TAG, result);

            if (localFileUrl.exists()) {
                if (localFileUrl.length() == databaseOption.getSize()) {
                    download_remained.add(databaseOption.getName());
                    savedBytes += databaseOption.getSize();
                } else {
                    deleteFiles(localFileUrl);
                    download_left.add(databaseOption.getName());
                }
            } else {
                download_left.add(databaseOption.getName());
            }

            Log.d(TAG, "Databse name: " + databaseOption.getName() + ", Database size: " + databaseOption.getSize() + ", Full size: " + fileLength);
        }

        // Overwrites the stored count and byte total with the recounted values, so counts left
        // from earlier runs are replaced.
        SharedPreferences.Editor edit = sCopycount.edit();
        edit.putInt("copyCount", download_remained.size());
        edit.putLong("downloadedSize", savedBytes);
        edit.apply();

        mDownloadCount = download_remained.size();
        Log.d(TAG, "lefted  Database count : " + download_left.size());
        Log.d(TAG, "existed Database count : " + download_remained.size());

        // With nothing left, onForceStart receives an empty list.
        if (download_left.size() > 0) {
            onReadyDownload(download_left);
        } else {
            onForceStart(download_left);
        }
    }


    @Override
    protected void onPostExecute(ModeConnection connectionStatus) {
        super.onPostExecute(connectionStatus);
        // Returns before saving the version when the task was cancelled.
        if (onCancled) return;
        // The current version is saved before the result is handled, even on a connection error,
        // so the next onPreExecute compares against it.
        final SharedPreferences.Editor editor = appVersionPref.edit();
        editor.putFloat("preferences_app_version", getCurrentAppVersion());
        editor.apply();

        switch (connectionStatus) {
            case CONNECTION_ERROR:
                onConnectionError();
                break;
            // When mobile access is allowed, the case falls through to CONNECTION_SUCCESS and
            // resumes the download.
            case CONNECTION_MOBILE:
                if (!mMobileAccess) {
                    onConnectionMobile();
                    break;
                }
            case CONNECTION_SUCCESS:
                onResumeDonwnload();
                break;
            case CHOOSE_STORAGE:{
                onSetInstallStorage(mDatabasePath, fileLength);
                break;
            }
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "The checking process already have started");
        // mDatabasePath is treated as a directory and is created before any file checks. A null
        // path is left for doInBackground, which asks where to store the files.
        File androidFileDownloadDirectory = mDatabasePath == null ? null : new File(mDatabasePath);
        if (androidFileDownloadDirectory != null && !androidFileDownloadDirectory.exists()) {
            androidFileDownloadDirectory.mkdirs();
        }
        // Returns unless the stored count says every file was downloaded. In that case the network
        // check always runs.
        if (mDownloadCount != DataBaseProperty.DATABASES_NAMES.length) {
            return;
        }
        List<File> dirFiles = new ArrayList<>();
        for (String str : DataBaseProperty.DATABASES_NAMES) {
            // Uses the same local naming as onResumeDonwnload: main databases get "en-en", the
            // others get mDatabaseFilePrefix.
            File dirFile = new File(mDatabasePath + File.separator + mDatabaseFilePrefix + str);
            if (DataBaseProperty.IS_DATABASES_MAIN(str)) dirFile = new File(mDatabasePath + File.separator + "en-en" + str);
            if(dirFile.exists()) {
                dirFiles.add(dirFile);
                // Because mDownloadCount equals the number of names here, this is reached only
                // when every file exists, at the last one found.
                if (dirFiles.size() == mDownloadCount) {
                    // A saved version no older than the current one skips the network check, and
                    // cancel(true) keeps onPostExecute from running. An older one, including the
                    // default 1.0, means the app was updated: the file list goes to
                    // onApplicationVersionUpdated and the check continues.
                    if (getSavedAppVersion() >= getCurrentAppVersion())
                    {
                        onTaskDestroyWithoutChecking(mDownloadCount);
                        cancel(true);
                        return;
                    }
                    // After this callback the task goes on to doInBackground and checks the server
                    // sizes again.
                    onApplicationVersionUpdated(dirFiles);
                }
            }
        }
    }

    /**
     * Если все данные уже загружены и запущены хотя бы одним файлом, но мы можем загрузить эти файлы, чтобы обновить их с помощью этого метода,
     */
    public void reInit() {
        // Cancels the previous task from reInit, then starts a new InitDatabase with the same
        // activity, path and mobile setting.
        if (initDatabase != null)
            initDatabase.cancel(true);

        try {
            initDatabase = new InitDatabase(mActivity, mDatabasePath, mMobileAccess);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initDatabase.execute();
    }

}
