package com.android.atcc.volley;

/**
 * Replacement of the volley fork's core (not served): the answer of a download and its progress.
 */
public interface DownloadListener<T> {
    void onResponse(T response);

    void onDownload(long transferred, long totalSize);
}
