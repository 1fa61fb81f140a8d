/*
 * Sends a text and a language pair to the server's /translate as an asynchronous GET and returns
 * the raw response body as the translation. sharedInstance gives one lazily created instance with
 * one OkHttpClient. translateText reads the body on OkHttp's thread, then posts to the main
 * looper: success statuses go to onFinish, other statuses and network failures go to onError.
 */
package com.eltefen.codebhak.helpers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.eltefen.codebhak.DataLoader.Settings;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Online translation of a text through the dictionary server's /translate; languages holds the
 * source and the target language code. The answer reaches the listener on the main thread.
 */
public class TranslateManager {

    public interface TranslateInterface {
        void onError(String translate);

        void onFinish(String translate);
    }

    private static TranslateManager instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * synchronized, so two threads calling it first cannot create two instances.
     */
    public static synchronized TranslateManager sharedInstance() {
        if (instance == null) {
            instance = new TranslateManager();
        }
        return instance;
    }

    public void translateText(String text, List<String> languages, final TranslateInterface listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // languages.get(0) is the source and get(1) the target; a list with fewer than two entries
        // throws IndexOutOfBoundsException before any request. A null text is sent as an empty q.
        // Example: "hello" with ["en", "ar"] gives SERVER_URL + "/translate?sl=en&tl=ar&q=hello".
        String url = Settings.sharedInstance().SERVER_URL + "/translate?sl=" + Uri.encode(languages.get(0))
                + "&tl=" + Uri.encode(languages.get(1)) + "&q=" + Uri.encode(text == null ? "" : text);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage() may be null; String.valueOf turns that into the text "null".
                main.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body and status are read into locals before close(), because the lambda runs
                // later and the response cannot be read after closing.
                String body = response.body().string();
                boolean ok = response.isSuccessful();
                response.close();
                main.post(() -> {
                    if (ok) {
                        listener.onFinish(body);
                    } else {
                        listener.onError(body);
                    }
                });
            }
        });
    }
}
