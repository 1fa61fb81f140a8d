/*
 * One worker thread runs requests in order, unlike Volley's cache thread and four network threads.
 * Cached entries never expire, and add before start throws here, where Volley queues.
 */
package com.android.atcc.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.atcc.volley.exception.VolleyError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the volley fork's core (not served): runs the added requests on a worker thread
 * and hands their answers to the main thread.
 */
public class RequestQueue {
    private final Cache cache;
    private final Network network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public RequestQueue(Cache cache, Network network) {
        this.cache = cache;
        this.network = network;
    }

    public void start() {
        executor = Executors.newSingleThreadExecutor();
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> {
            Response<T> response;
            Cache.Entry cached = request.shouldCache() ? cache.get(request.getUrl()) : null;
            try {
                NetworkResponse answer = cached != null ? new NetworkResponse(200, cached.data, cached.responseHeaders)
                        : network.performRequest(request);
                response = request.parseNetworkResponse(answer);
            } catch (VolleyError error) {
                response = Response.error(error);
            }
            if (response.isSuccess() && request.shouldCache() && cached == null && response.cacheEntry != null) {
                cache.put(request.getUrl(), response.cacheEntry);
            }
            final Response<T> delivered = response;
            mainHandler.post(() -> {
                if (delivered.isSuccess()) {
                    request.deliverResponse(delivered.result);
                } else {
                    request.deliverError(delivered.error);
                }
            });
        });
        return request;
    }
}
