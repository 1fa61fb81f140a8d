package com.android.atcc.volley;

import java.util.Map;

/**
 * Replacement of the volley fork's core (not served): a store of answers by URL.
 */
public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
