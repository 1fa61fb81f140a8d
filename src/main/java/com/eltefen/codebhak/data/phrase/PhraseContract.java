/*
 * Holds the phrase table and column names and the content URIs, which are copied from
 * PhraseProvider's static fields when this class loads.
 */
package com.eltefen.codebhak.data.phrase;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PhraseContract implements BaseColumns {
	
    private PhraseContract() {}
    /**
     * Each of these four initializers calls Instance() again, so the provider's static URIs and
     * matcher are rebuilt four times during class loading.
     */
    public static final Uri CONTENT_URI = PhraseProvider.Instance().CONTENT_URI;
    public static final Uri CONTENT_URI_T = PhraseProvider.Instance().CONTENT_URI_T;
    public static final Uri CONTENT_URI_G = PhraseProvider.Instance().CONTENT_URI_G;
    public static final Uri CONTENT_URI_I = PhraseProvider.Instance().CONTENT_URI_I;



	public static final String COLUMN_PHRASE = "phrase";
    public static final String COLUMN_ID = "id";
    public static final String TABLE_NAME = "phrase";
}
