package com.android.atcc.volley;

import android.content.Context;

import java.io.File;

/**
 * Helper class that is used to provide references to initialized RequestQueues.
 */
public class VolleyProgress {

    /**
     * Default on-disk cache directory.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context  A {@link Context} to use for creating the cache dir.
     * @param stack    A {@link VolleyBaseHttpStack} to use for the network, or null for default.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, VolleyBaseHttpStack stack) {
        // A null stack falls back to HurlStack.
        Network network = stack == null ? new BasicNetwork(new HurlStack()) : new BasicNetwork(stack);
        return requestQueue(context, network);
    }

    private static RequestQueue requestQueue(Context context, Network network) {
        // The disk cache lives in a "volley" folder under the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // The queue is started here, so callers can add requests to the returned queue right away.
        queue.start();

        return queue;
    }


}
