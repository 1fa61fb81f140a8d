package com.android.atcc.volley.exception;

import com.android.atcc.volley.NetworkResponse;

/**
 * Indicates that there was an error with the server.
 */
public class ServerError extends VolleyError {
    public ServerError() {
    }

    /**
     * The no-argument form leaves networkResponse null.
     */
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
