/*
 * Reads the "textA" column of every row under MeaningContact.CONTENT_URI_G for the first id given
 * and passes the texts to the callback. run() works on the calling thread and needs the callback
 * set beforehand.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.data.meaning.MeaningContact;

import java.util.ArrayList;
import java.util.List;

public class LoadGrammarWord {
    private Activity mActivity;
    private OnGrammarWordCallBack mOnGrammarWordCallBack;
    private Uri uri;
    private static Thread mThread;

    public LoadGrammarWord(Activity activity, List<String> ids) {
        mActivity = activity;
        mOnGrammarWordCallBack = null;


        // Only ids.get(0) forms the uri: further ids are ignored, and an empty list throws here.
        uri = Uri.parse(MeaningContact.CONTENT_URI_G + "/" + Uri.parse(ids.get(0)));
    }

    public void run() {

            List<String> list = new ArrayList<>();
            Cursor cursor = mActivity.getContentResolver().query(uri, null,  null, null, null);
            // An empty cursor ends the loop at once, so the callback then receives an empty list.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                list.add(cursor.getString(cursor.getColumnIndex("textA")));
                cursor.moveToNext();

            }

            cursor.close();

            // call the callback method
            mOnGrammarWordCallBack.onGrammarWordCallback(list);
    }

    public interface OnGrammarWordCallBack {
        void onGrammarWordCallback(List<String> text);
    }

    public void setOnGrammarWordCallBack(OnGrammarWordCallBack OnGrammarWordCallBack) {
        mOnGrammarWordCallBack = OnGrammarWordCallBack;
    }
}
