/*
 * Decides whether a URL's host belongs to a fixed list of ad domains, and builds the blank
 * response the in-app browser can return instead of loading such a request.
 */
package com.eltefen.codebhak.utils;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;

/**
 * Tells the in-app browser which requests go to ad servers, and gives them an empty answer.
 */
public final class AdBlocker {
    private static final String[] AD_HOSTS = {
            "doubleclick.net", "googlesyndication.com", "googleadservices.com", "adservice.google.com",
            "admob.com", "adnxs.com", "taboola.com", "outbrain.com"};

    private AdBlocker() {}

    public static boolean isAd(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String adHost : AD_HOSTS) {
            // Matches the domain itself or any subdomain: for a listed x.net, ads.x.net matches
            // but nox.net does not, since the dot is required.
            if (host.equals(adHost) || host.endsWith("." + adHost)) {
                return true;
            }
        }
        return false;
    }

    public static WebResourceResponse createEmptyResource() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
