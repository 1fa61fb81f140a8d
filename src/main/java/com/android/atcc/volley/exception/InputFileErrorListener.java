package com.android.atcc.volley.exception;

import java.io.File;

/**
 * Indicates that a downloaded file could not be written or loaded.
 */
public class InputFileErrorListener extends VolleyError {
    /**
     * Same as the two-argument form with no extra message.
     */
    public InputFileErrorListener(File f) {
        this(f, null);
    }

    public InputFileErrorListener(File f, String msg) {
        super("Can nod load file " + f + (msg != null ? msg : ""));
    }

    /**
     * Wraps an I/O failure so it reaches the error listener as a VolleyError.
     */
    public InputFileErrorListener(Throwable cause) {
        super(cause);
    }
}
