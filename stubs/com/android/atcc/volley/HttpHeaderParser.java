package com.android.atcc.volley;

/**
 * Replacement of the volley fork's core (not served): the cache entry of an answer.
 */
public class HttpHeaderParser {
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
