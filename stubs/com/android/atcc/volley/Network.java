package com.android.atcc.volley;

import com.android.atcc.volley.exception.VolleyError;

/**
 * Replacement of the volley fork's core (not served): performs a request.
 */
public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
