package com.android.atcc.volley;

import java.io.IOException;

/**
 * Replacement of the volley fork's core (not served): the HTTP client under a Network.
 */
public abstract class VolleyBaseHttpStack {
    public abstract NetworkResponse executeRequest(Request<?> request) throws IOException;
}
