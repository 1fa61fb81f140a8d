/*
 * Names the phrase_meaning table with its phrase and meaning-id columns, and exposes the phrase
 * provider's three content URIs.
 */
package com.eltefen.codebhak.data.meaning_phrase;

import android.net.Uri;
import android.provider.BaseColumns;

public class MeaningPhraseContact implements BaseColumns{
    /**
     * Each call creates a new MeaningPhraseProvider and recomputes its static URIs from the stored
     * package name.
     */
    public final static Uri CONTENT_URI= MeaningPhraseProvider.Instance().CONTENT_URI;
    public final static Uri CONTENT_URI_I= MeaningPhraseProvider.Instance().CONTENT_URI_I;
    public final static Uri CONTENT_URI_G= MeaningPhraseProvider.Instance().CONTENT_URI_G;

    public static final String TABLE_NAME = "phrase_meaning";
    public static final String COLUMN_PHRASE_A = "phraseA";
    public static final String COLUMN_MEANING_ID = "meaningId";

}
