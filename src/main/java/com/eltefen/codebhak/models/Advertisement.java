package com.eltefen.codebhak.models;

import android.graphics.Bitmap;

/**
 * A native ad that has been shown once, kept as a picture to show again.
 */
public class Advertisement {
    public Bitmap bitmap;
}
