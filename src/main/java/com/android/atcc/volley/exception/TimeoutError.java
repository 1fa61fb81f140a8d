package com.android.atcc.volley.exception;

/**
 * Indicates that the server took to long to respond.
 */
public class TimeoutError extends VolleyError {
}
