package com.android.atcc.volley;

import com.android.atcc.volley.exception.InputFileErrorListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replacement of the volley fork's download request (not served): a GET whose body is written to
 * the given path and then handed to the listener.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private final String path;

    public InputStreamVolleyRequest(String url, String path, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(0, url, errorListener);
        setShouldCache(false);
        this.listener = listener;
        this.path = path;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try (FileOutputStream output = new FileOutputStream(path)) {
            output.write(response.data);
        } catch (IOException e) {
            return Response.error(new InputFileErrorListener(e));
        }
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
