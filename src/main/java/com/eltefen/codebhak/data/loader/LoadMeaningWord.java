/*
 * Looks up "textA" for the rows in MeaningContact.CONTENT_URI whose id is any of the given ids,
 * reading at most three rows. The constructor builds an OR of one "`id` = ?" per id, with the ids
 * bound in order. run() queries on the calling thread and passes the texts to the callback, which
 * must be set before.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.eltefen.codebhak.data.meaning.MeaningContact;

import java.util.ArrayList;
import java.util.List;

public class LoadMeaningWord {
    private String TAG = "LoadMeaningId";
    private Activity mActivity;
    private OnMeaningWordCallBack mOnMeaningWordCallBack;
    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;

    public LoadMeaningWord(Activity activity, List<String> ids) {
        mActivity = activity;
        mOnMeaningWordCallBack = null;


        projection = new String[]{"textA"};
        where = "`id` = ? ";
        StringBuilder builder = new StringBuilder();
        selectionArgs = new String[ids.size()];

        // One placeholder per id. For ids "2", "3" and "8" the filter is three "`id` = ?" terms
        // joined by OR, and the arguments are {"2", "3", "8"}.
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = ids.get(i);
            builder.append(where + " OR ");
        }

        String searchQuery = builder.toString();

        try {
            // Cuts the trailing "OR ". An empty list throws here and then matches nothing.
            searchQuery = searchQuery.substring(0, searchQuery.length() - 3);
        } catch (StringIndexOutOfBoundsException exception) {
            exception.printStackTrace();
            Log.d(TAG, exception.getMessage());
            // No id matches no row.
            searchQuery = "0";
        }

        where = searchQuery;

        uri = MeaningContact.CONTENT_URI;
    }

    public void run() {

            List<String> list = new ArrayList<>();
            // The limit rides in the sort string after "id", since this query() overload has no
            // separate limit argument.
            Cursor cursor = mActivity.getContentResolver().query(uri, projection,  where, selectionArgs, " id limit 3");
            cursor.moveToFirst();

            // Every row is read, up to the limit of 3.
            while (!cursor.isAfterLast()) {

                list.add(cursor.getString(cursor.getColumnIndex(projection[0])));
                cursor.moveToNext();

            }

            cursor.close();

            // call the callback method
            mOnMeaningWordCallBack.onMeaningWordCallback(list);
    }

    public interface OnMeaningWordCallBack {
        void onMeaningWordCallback(List<String> text);
    }

    public void setOnMeaningWordCallBack(OnMeaningWordCallBack onMeaningWordCallBack) {
        mOnMeaningWordCallBack = onMeaningWordCallBack;
    }
}
