package com.android.atcc.volley;

import java.util.Map;

/**
 * Replacement of the volley fork's core (not served): the raw answer of the network.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
