/*
 * Finds the "id" of each row in PhraseContract.CONTENT_URI_G whose phrase equals the given text
 * and passes those ids to the callback. run() does this on the calling thread, and the callback
 * must be set first.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.data.phrase.PhraseContract;

import java.util.ArrayList;
import java.util.List;

public class LoadGrammarPhraseId {
    private Activity mActivity;
    private OnGrammarPhraseIdCallBack mOnGrammarPhraseIdCallBack;
    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;
    private static Thread mThread;

    public LoadGrammarPhraseId(Activity activity, String phrase) {
        mActivity = activity;
        mOnGrammarPhraseIdCallBack = null;

        projection = new String[]{"id"};
        where = "`phrase` = ? ";
        // The phrase is bound to the "?" rather than pasted into the filter, so quotes in it need
        // no escaping.
        selectionArgs = new String[]{phrase};


        uri = PhraseContract.CONTENT_URI_G;
    }

    public void run() {

            List<String> list = new ArrayList<>();
            Cursor cursor = mActivity.getContentResolver().query(uri, projection,  where, selectionArgs, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                // projection has one column, so its name also names the column read from each row.
                // An empty result gives an empty list.
                list.add(cursor.getString(cursor.getColumnIndex(projection[0])));
                cursor.moveToNext();

            }

            cursor.close();

            // call the callback method
            mOnGrammarPhraseIdCallBack.onGrammarPhraseIdCallback(list);
    }

    public interface OnGrammarPhraseIdCallBack {
        void onGrammarPhraseIdCallback(List<String> text);
    }

    public void setOnGrammarPhraseIdCallBack(OnGrammarPhraseIdCallBack onGrammarPhraseIdCallBack) {
        mOnGrammarPhraseIdCallBack = onGrammarPhraseIdCallBack;
    }
}
