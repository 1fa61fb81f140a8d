/*
 * Reads the rows under MeaningPhraseContact.CONTENT_URI_G for the first id given and hands each
 * row's "meaningId" to the callback. run() queries on whatever thread calls it, and the callback
 * must be set before then.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.data.meaning_phrase.MeaningPhraseContact;

import java.util.ArrayList;
import java.util.List;

public class LoadGrammarId {
    private Activity mActivity;
    private OnGrammarIdCallBack mOnGrammarIdCallBack;
    private Uri uri;
    private static Thread mThread;

    public LoadGrammarId(Activity activity, List<String> ids) {
        mActivity = activity;
        mOnGrammarIdCallBack = null;


        // Only the first id is used, and an empty list throws IndexOutOfBoundsException here.
        uri = Uri.parse(MeaningPhraseContact.CONTENT_URI_G + "/" + Uri.parse(ids.get(0)));
    }

    public void run() {

            List<String> list = new ArrayList<>();
            Cursor cursor = mActivity.getContentResolver().query(uri, null,  null, null, null);
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and the callback gets an empty list.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                list.add(cursor.getString(cursor.getColumnIndex("meaningId")));
                cursor.moveToNext();

            }

            cursor.close();

            // call the callback method
            mOnGrammarIdCallBack.onGrammarIdCallback(list);
    }

    public interface OnGrammarIdCallBack {
        void onGrammarIdCallback(List<String> text);
    }

    public void setOnGrammarIdCallBack(OnGrammarIdCallBack onGrammarIdCallBack) {
        mOnGrammarIdCallBack = onGrammarIdCallBack;
    }
}
