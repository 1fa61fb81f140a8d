/*
 * Looks up a term with the Wikipedia opensearch API on a background thread and passes the first
 * matching page link to a callback. translateText queues searchAndNotify through
 * AsyncTask.execute. searchAndNotify builds the query URL from the shared Settings, dataFromUrl
 * fetches it with HttpURLConnection, and readStream joins the body lines. The parsed JSON then
 * decides whether onFinish or onError is called. Callers share one instance through
 * sharedInstance, and the listener is called on the background thread, not the main thread.
 */
package com.eltefen.codebhak.helpers;

import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Mode.ModeLanguage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class WikipediaUrlFoundManager {
    /**
     * Created eagerly; the instance keeps no per-search state, so concurrent searches share
     * nothing but Settings.
     */
    private static final WikipediaUrlFoundManager wikipediaUrlFoundManager = new WikipediaUrlFoundManager();

    private void searchAndNotify(String find, OnFinish listener){
        try {
            // Encoding keeps spaces and reserved characters out of the query string, e.g. "New
            // York" becomes "New+York". UTF-8 is always supported by the JVM, so the catch is not
            // expected to run.
            find = URLEncoder.encode(find, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url;
        // Main-to-another mode always searches English Wikipedia. Other modes use the site named
        // by LANGUAGE_CODE.
        // The system property "wikipedia.api" points the look-up at another Wikipedia (%s: the site).
        String api = System.getProperty("wikipedia.api", "https://%s.wikipedia.org/w/api.php");
        if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER){
            url = String.format(api, "en") + "?action=opensearch&search=";
        }else {
            url = String.format(api, Settings.sharedInstance().LANGUAGE_CODE) + "?action=opensearch&search=";
        }
        // limit=1 asks for a single match and namespace=0 limits the search to article pages.
        url += find+"&limit=1&namespace=0&format=json";
        // An empty string from a failed request makes the JSONArray constructor throw, which ends
        // in onError.
        String jsonContent = dataFromUrl(url);
        try {
            JSONArray jsonArray = new JSONArray(jsonContent);
            if (jsonArray.length() > 0){
                // An opensearch reply is an array whose last element is the list of page links, so
                // with limit=1 that list holds at most one link.
                JSONArray jsonArrayUrl = jsonArray.getJSONArray(jsonArray.length() - 1);
                if (jsonArrayUrl.length() > 0){
                    listener.onFinish((String)jsonArrayUrl.get(0));
                }else{
                    listener.onError();
                }
            }else {
                listener.onError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Returns null only for a malformed URL. It returns "" when the request throws an IOException
     * or when the SDK is older than KitKat, because then the body is never read.
     */
    private String dataFromUrl(String url) {
        String result = "";
        URL uRL = null;
        try {
            uRL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (uRL == null) return null;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) uRL.openConnection();
            // Each request sends this fixed browser User-Agent header.
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B143 Safari/601.1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result =  readStream(httpURLConnection.getInputStream());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String readStream(InputStream inputStream){
        BufferedReader bufferedReader;
        String newLine = System.getProperty("line.separator");
        StringBuilder result = new StringBuilder();
        String line;
        try {
            //try read the incoming data
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                    result.append(newLine);
                }
            } finally {
                // Closing the reader also closes the connection's input stream before dataFromUrl
                // disconnects.
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static WikipediaUrlFoundManager sharedInstance(){
        return wikipediaUrlFoundManager;
    }

    /**
     * Returns at once. The listener hears back later from the background thread.
     */
    public void translateText(String find, OnFinish listener){
        AsyncTask.execute(() -> searchAndNotify(find, listener));
    }


    /**
     * onFinish receives the page link. onError covers an empty reply, an empty link list, and JSON
     * that fails to parse.
     */
    public interface OnFinish{
        void onFinish(String value);
        void onError();
    }
}
