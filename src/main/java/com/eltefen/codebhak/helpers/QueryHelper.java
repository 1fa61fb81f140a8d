package com.eltefen.codebhak.helpers;

import android.app.Activity;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.eltefen.codebhak.data.phrase.PhraseContract;

/**
 * The word list of the main screen: phrases of the current language that begin with the typed
 * text, in alphabetical order.
 */
public class QueryHelper {

    public static Cursor getCoursorFromQuery(Activity activity, String word) {
        String[] projection = {PhraseContract.COLUMN_ID + " AS " + BaseColumns._ID, PhraseContract.COLUMN_PHRASE};
        return activity.getContentResolver().query(PhraseContract.CONTENT_URI, projection,
                PhraseContract.COLUMN_PHRASE + " LIKE ?", new String[]{word.trim() + "%"}, PhraseContract.COLUMN_PHRASE);
    }
}
