/*
 * Downloads a URL with GET and saves the whole response body to a local file. parseNetworkResponse
 * keeps the headers, writes the bytes, then returns either an error wrapping the write failure or
 * those same bytes, which deliverResponse hands to the listener. onDownload passes progress counts
 * to the same listener.
 */
package com.android.atcc.volley;

import com.android.atcc.volley.exception.InputFileErrorListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class VolleyDownloadRequest extends Request<byte[]> {
    public Map<String, String> responseHeaders;
    private final DownloadListener<byte[]> mListener;
    private final Response.ErrorListener mErrorListsner;
    private final File mSrc;

    public VolleyDownloadRequest(String url, File file, DownloadListener<byte[]> listener, Response.ErrorListener errorListsner) {
        // 0 is the GET request method
        super(0, url, errorListsner);
        // Response caching is turned off for this request.
        setShouldCache(false);

        mListener = listener;
        mErrorListsner = errorListsner;
        mSrc = file;
    }

    public VolleyDownloadRequest(String url, String path, DownloadListener<byte[]> listener, Response.ErrorListener errorListsner) {
        this(url, new File(path), listener, errorListsner);
    }


    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    public void onDownload(long transferredBityes, long totalSize) {
        mListener.onDownload(transferredBityes, totalSize);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        this.responseHeaders = response.headers;

        IOException error = null;
        try {
            // FileOutputStream truncates an existing file, so afterwards the file holds exactly
            // response.data; try-with-resources closes the stream even when write throws.
            try (FileOutputStream output = new FileOutputStream(mSrc)) {
                output.write(response.data);
                output.flush();
            }
        } catch (FileNotFoundException e) {
            error = e;
        } catch (IOException e) {
            error = e;
        }

        // Any write failure, including a missing parent directory (FileNotFoundException), becomes
        // an error response that wraps the exception.
        if (error != null) {
            return Response.error(new InputFileErrorListener(error));
        }

        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
