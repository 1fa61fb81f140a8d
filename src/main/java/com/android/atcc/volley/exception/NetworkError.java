package com.android.atcc.volley.exception;

import com.android.atcc.volley.NetworkResponse;

/**
 * Indicates that there was a network error when performing a Volley request.
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    /**
     * Keeps the response so handlers can read it from networkResponse.
     */
    public NetworkError(NetworkResponse response) {
        super(response);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
