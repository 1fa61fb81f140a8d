/*
 * Blocks ad requests in a WebView by answering them with an empty resource instead of loading
 * them. Each URL is checked once with AdBlocker.isAd, and the result is cached in a concurrent
 * map. Both interception callbacks, the request-object form and the older string-URL form, share
 * that cache and the same logic.
 */
package com.eltefen.codebhak.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class AdBlockWebViewClient extends WebViewClient {

    /**
     * Holds one entry per distinct URL requested, true when it was judged an ad; nothing here
     * removes entries.
     */
    private final Map<String, Boolean> mLoadedUrls;

    public AdBlockWebViewClient() {
        // WebView asks from several threads at once.
        mLoadedUrls = new ConcurrentHashMap<String, Boolean>();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        boolean ad;
        if (!mLoadedUrls.containsKey(url)) {
            ad = AdBlocker.isAd(url);
            mLoadedUrls.put(url, ad);
        } else {
            ad = mLoadedUrls.get(url);
        }
        // Unblocked URLs fall through to the default handling, so WebView loads them normally.
        return ad ? AdBlocker.createEmptyResource() :
                super.shouldInterceptRequest(view, request);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        boolean ad;
        if (!mLoadedUrls.containsKey(url)) {
            ad = AdBlocker.isAd(url);
            mLoadedUrls.put(url, ad);
        } else {
            ad = mLoadedUrls.get(url);
        }
        return ad ? AdBlocker.createEmptyResource() :
                super.shouldInterceptRequest(view, url);
    }
}
