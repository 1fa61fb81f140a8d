package com.android.atcc.volley.exception;

import com.android.atcc.volley.NetworkResponse;

/**
 * Indicates that the server reported an error caused by the request.
 */
public class ClientError extends ServerError {
    /**
     * Extends ServerError, so handlers for ServerError also receive it.
     */
    public ClientError() {
    }

    public ClientError(NetworkResponse response) {
        super(response);
    }
}
