/*
 * Fetches ad settings for one package from a server, applies them to the shared Settings object,
 * stores a copy in SharedPreferences and queues downloads of banner images. doInBackground drives
 * the flow: postServer sends the package name and returns the response text, and the parsed JSON
 * becomes a Bundle that Settings.initWithIntent consumes. saveImages then walks the banner models
 * Settings just built and hands each missing file to downloadImage. isInDataDir guards every write
 * path, and getIntFromJson turns absent or bad numbers into 0, which Settings treats as no value.
 */
package com.eltefen.codebhak.DataLoader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.atcc.volley.InputStreamVolleyRequest;
import com.android.atcc.volley.Response;
import com.android.atcc.volley.VolleyProgress;
import com.android.atcc.volley.exception.VolleyError;
import com.eltefen.codebhak.slider.DataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs once per instance as an AsyncTask; the first String argument is the uid sent to the server,
 * and the String result is the raw response, which onPostExecute ignores.
 */
public class DownloadData extends AsyncTask<String, Void, String> {

    public Context mContext;
    public String MUrl = null;
    private String TAG = "download";
    public int TimeOutSeconds = 10000;
    public String mPackageName;

    /**
     * PackageName names the SharedPreferences file and goes into the Bundle as PACKAGE_NAME, which
     * Settings passes on as the uid of its own follow-up request.
     */
    public DownloadData(Context context, String PackageName) {
        this.mContext = context;
        mPackageName = PackageName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }


    /**
     * Skips models with no image URI, no file name in it, or no package name. The file on disk is
     * named after the URI's last path segment, not the package name. Files that already exist are not fetched again.
     */
    private void saveImages(DataModel[] models) {

        if (models == null) {
            return;
        }


        if (models.length < 1) {
            return;
        }


        for (DataModel model : models) {
            Uri uri = model.getUrlImage();


            String fileName = model.getPackageName();
            if (uri == null || fileName == null || TextUtils.isEmpty(uri.getLastPathSegment()) || fileName.isEmpty()) {
                continue;

            }


            // Both this method and downloadImage build the same path from the last segment, so the
            // existence test matches the file a download would target.
            String path = mContext.getApplicationInfo().dataDir + "/" + uri.getLastPathSegment();
            if (!isInDataDir(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.exists()) {
                String downloadUrl = uri.toString();
                // apply new fileName value from url
                fileName = uri.getLastPathSegment();

                downloadImage(downloadUrl, fileName);

            } else {

                Log.d(TAG, "File already exist, name: " + fileName);
            }


        }
    }


    /**
     * Runs on the AsyncTask worker thread. If the string fields, bannerNumber or useKeyWord are
     * missing, or postServer failed and returned an empty string, a JSONException is thrown before
     * initWithIntent, so nothing is applied or stored.
     */
    @Override
    protected String doInBackground(String... uri) {

        String responseString = null;
        try {
            responseString = postServer(uri);
            JSONObject jsonData = new JSONObject(responseString);
            Bundle args = new Bundle();
            args.putString(Settings.PACKAGE_NAME, mPackageName);


            int bannerNumber = jsonData.getInt("bannerNumber");

            // Codes map 1 to ADMOB, 7 to ALL_WITHOUT_AIR_BANNER, 8 to ALL and 9 to AIRPUSH; any
            // other code, for example 3, keeps the ALL default.
            Settings.ModeADType adType = Settings.ModeADType.ALL;
            if (bannerNumber == 1) {
                adType = Settings.ModeADType.ADMOB;
            } else if (bannerNumber == 7) {
                adType = Settings.ModeADType.ALL_WITHOUT_AIR_BANNER;
            } else if (bannerNumber == 8) {
                adType = Settings.ModeADType.ALL;
            } else if (bannerNumber == 9) {
                adType = Settings.ModeADType.AIRPUSH;
            }


            String detector = "no";
            if (jsonData.getInt("useKeyWord") == 1) {
                detector = "yes";
            }


            args.putString(Settings.NAME_AD_MOB_ID, jsonData.getString("idForUID"));
            args.putString(Settings.NAME_INTERESTICAL_ID, jsonData.getString("interestital_id"));
            // getIntFromJson yields 0 for absent or non-numeric values, and initWithIntent ignores
            // zero ints, so the previous Settings value survives.
            args.putInt(Settings.NAME_AIR_PUSH_ID, getIntFromJson(jsonData, "airPushAppId"));
            args.putString(Settings.NAME_AIR_PUSH_KEY, jsonData.getString("airPushAppKey"));
            args.putInt(Settings.NAME_AIR_PUSH_PLAS, getIntFromJson(jsonData, "airPushPlasId"));
            args.putString(Settings.NAME_AD_DEFAULT_TYPE, adType.getmName());
            args.putInt(Settings.NAME_SYNC_TIME, getIntFromJson(jsonData, "syncTime"));
            args.putInt(Settings.NAME_BANNER_SYNC_TIME, getIntFromJson(jsonData, "bannerSyncTime"));
            args.putString(Settings.NAME_USE_KEYWORD, detector);
            args.putString(Settings.NAME_CUSTOM_KEYWORDS, jsonData.getString("customKeywords"));
            args.putString(Settings.NAME_APP_BANNER_MODEL, jsonData.getString("supported_app"));

            // Must run before saveImages, because it rebuilds APP_BANNER_MODEL from supported_app;
            // it also starts the asynchronous setAdSettings request.
            Settings.sharedInstance().initWithIntent(args);


            // If supported_app produced no android entries, APP_BANNER_MODEL keeps its earlier
            // array, so images from a previous run are checked again.
            saveImages(Settings.sharedInstance().APP_BANNER_MODEL);

            SharedPreferences prefs = mContext.getSharedPreferences(mPackageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(Settings.NAME_AD_MOB_ID, jsonData.getString("idForUID"));
            editor.putInt(Settings.NAME_AIR_PUSH_ID, getIntFromJson(jsonData, "airPushAppId"));
            editor.putString(Settings.NAME_AIR_PUSH_KEY, jsonData.getString("airPushAppKey"));
            // Unlike the Bundle above, these ints use getInt, so a missing or non-numeric value
            // throws JSONException here and apply is never reached, leaving preferences unchanged
            // while Settings is already updated.
            editor.putInt(Settings.NAME_AIR_PUSH_PLAS, jsonData.getInt("airPushPlasId"));
            editor.putString(Settings.NAME_AD_DEFAULT_TYPE, adType.getmName());
            editor.putString(Settings.NAME_INTERESTICAL_ID, jsonData.getString("interestital_id"));
            editor.putInt(Settings.NAME_SYNC_TIME, jsonData.getInt("syncTime"));
            editor.putInt(Settings.NAME_BANNER_SYNC_TIME, jsonData.getInt("bannerSyncTime"));
            editor.putString(Settings.NAME_USE_KEYWORD, detector);
            editor.putString(Settings.NAME_CUSTOM_KEYWORDS, jsonData.getString("customKeywords"));
            editor.putString(Settings.NAME_APP_BANNER_MODEL, jsonData.getString("supported_app"));

            editor.apply();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseString;

    }


    private void downloadImage(String urlPath, final String fileName) {
        String selectedOutputPath = mContext.getApplicationInfo().dataDir + "/" + fileName;
        if (!isInDataDir(selectedOutputPath)) {
            return;
        }

        InputStreamVolleyRequest downloadManger = new InputStreamVolleyRequest(urlPath, selectedOutputPath, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                Log.d(TAG, "Image download complete, Image name: " + fileName);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleyProgress.newRequestQueue(mContext).add(downloadManger);

    }

    /**
     * Resolves both paths to canonical form, removing . and .. segments and following symlinks, so
     * the check applies to the real location; an IOException counts as outside.
     */
    private boolean isInDataDir(String path) {
        try {
            String basePath = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // Appending the separator rejects the data directory itself and siblings that share
            // its prefix: with base /data/x, /data/x/a.png passes but /data/xy/a.png does not.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns 0 for a null object, a null or empty key, a missing key, or a value getInt cannot
     * convert; for example "syncTime":"abc" gives 0.
     */
    private int getIntFromJson(JSONObject js, String NodeName) {
        if (js == null) {
            return 0;
        }
        if (NodeName == null) {
            return 0;
        }

        if (NodeName.isEmpty()) {
            return 0;
        }

        if (js.has(NodeName)) {
            try {
                return js.getInt(NodeName);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }


    }

    /**
     * Sends the first value as a URL-encoded POST field and also puts it, unencoded, in the query
     * string. Returns the whole body with a newline after each line, or an empty string on any
     * error.
     */
    private String postServer(String[] values) throws UnsupportedEncodingException {

        BufferedReader reader = null;

        String data = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(values[0], "UTF-8");
        MUrl = System.getProperty("ads.server.url", "https://ads.example/") + "uid.php?uid=" + values[0] + "&json=true";

        try {

            // Defined URL  where to send data
            URL url = new URL(MUrl);

            // Send POST data request

            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            // Get the server response

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;

            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line + "\n");
            }


            return sb.toString();
        } catch (Exception ex) {

        } finally {
            // If an error came before the reader was created, reader is still null and close
            // throws; the empty catch absorbs that.
            try {

                reader.close();
            } catch (Exception ex) {
            }
        }

        return "";
    }


}
