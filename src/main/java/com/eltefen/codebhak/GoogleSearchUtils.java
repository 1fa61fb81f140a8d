/*
 * Fetches the addresses of pictures for a search text from the server named in Settings and hands
 * them to a Callback on the main thread. SearchBuilder collects the query and build() makes an
 * instance. enqueue() then starts an asynchronous OkHttp GET on the shared client and reads the
 * body as a JSON array of strings. A non-success status, a read error or malformed JSON all reach
 * onFailure as an IOException. Each result is posted to the main looper, so callback code may
 * touch views.
 */
package com.eltefen.codebhak;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.eltefen.codebhak.DataLoader.Settings;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Image search for a word: asks the dictionary server's /images for the addresses of pictures of
 * the word and hands them to the callback on the main thread.
 */
public class GoogleSearchUtils {

    public interface Callback {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, List<String> urls);
    }

    /**
     * One client for every search, so its connection pool and threads are reused across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String query;

    private GoogleSearchUtils(String query) {
        this.query = query;
    }

    public void enqueue(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Uri.encode escapes the query, so spaces or an "&" stay inside the q parameter instead of
        // splitting the address.
        String url = Settings.sharedInstance().SERVER_URL + "/images?q=" + Uri.encode(query);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<String> urls = new ArrayList<>();
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an IOException so it takes the same
                        // failure path as a JSON error.
                        throw new IOException("image search answered " + response.code());
                    }
                    JSONArray array = new JSONArray(response.body().string());
                    for (int i = 0; i < array.length(); i++) {
                        urls.add(array.getString(i));
                    }
                } catch (IOException | JSONException e) {
                    // A JSONException is wrapped, so the Callback only ever receives an
                    // IOException.
                    IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                    main.post(() -> callback.onFailure(call, error));
                    return;
                } finally {
                    // The response is closed on both the failure and the success path before
                    // anything is posted.
                    response.close();
                }
                // Reached only when every element parsed; an empty JSON array gives an empty list,
                // not a failure.
                main.post(() -> callback.onResponse(call, urls));
            }
        });
    }

    public static class SearchBuilder {
        private String query = "";

        public static SearchBuilder newBuilder(Activity activity) {
            return new SearchBuilder();
        }

        public SearchBuilder query(String query) {
            this.query = query;
            return this;
        }

        public GoogleSearchUtils build() {
            return new GoogleSearchUtils(query);
        }
    }
}
