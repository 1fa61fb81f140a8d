/*
 * Immutable record for one banner card: three texts, a package name, and one image source, either
 * a drawable resource id or a Uri. The private constructor fills the shared fields, and each
 * public one adds one image source, leaving the other at null or 0.
 */
package com.eltefen.codebhak.slider;

import android.net.Uri;

public class DataModel {
    private String header;
    private String description;
    private String footer;
    private Uri urlImage;
    private int resImage;
    private String packageName;


    /**
     * Arguments run header, footer, description, which differs from the field order, so callers
     * must pass them in this order.
     */
    private DataModel(String header, String footer, String description, String packageName) {
        this.header = header;
        this.footer = footer;
        this.description = description;
        this.packageName = packageName;
    }

    public DataModel(String header, String footer, String description, String packageName, int resImage) {
        this(header, footer, description, packageName);
        this.resImage = resImage;
    }

    public DataModel(String header, String footer, String description, String packageName, Uri urlImage) {
        this(header, footer, description, packageName);
        this.urlImage = urlImage;
    }

    public String getDescription() {
        return description;
    }

    public String getFooter() {
        return footer;
    }

    public String getHeader() {
        return header;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getResImage() {
        return resImage;
    }

    public Uri getUrlImage() {
        return urlImage;
    }
}
