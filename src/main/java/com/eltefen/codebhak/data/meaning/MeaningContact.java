/*
 * Names the meaning table and its text column, and exposes the provider's three content URIs as
 * constants.
 */
package com.eltefen.codebhak.data.meaning;

import android.net.Uri;
import android.provider.BaseColumns;

public class MeaningContact implements BaseColumns{
    /**
     * Each of these calls builds a new provider whose Instance() rewrites the static URIs from the
     * stored package name.
     */
    public final static Uri CONTENT_URI= MeaningProvider.Instance().CONTENT_URI;
    public final static Uri CONTENT_URI_I= MeaningProvider.Instance().CONTENT_URI_I;
    public final static Uri CONTENT_URI_G= MeaningProvider.Instance().CONTENT_URI_G;

    public static final String TABLE_NAME = "meaning";
    public static final String COLUMN_TEXTA = "textA";


}
