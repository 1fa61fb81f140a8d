/*
 * Collects the "meaningId" of every row in MeaningPhraseContact.CONTENT_URI whose phraseA equals
 * any of the given ids. The constructor turns the id list into one "?" per id joined by OR, with
 * the ids as bound arguments in the same order. run() sends that query on the calling thread and
 * hands the list to the callback, which must be set first.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.eltefen.codebhak.data.meaning_phrase.MeaningPhraseContact;

import java.util.ArrayList;
import java.util.List;

public class LoadMeaningId {
    private String TAG = "LoadMeaningId";
    private Activity mActivity;
    private OnMeaningIdCallBack mOnMeaningIdCallBack;
    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;

    public LoadMeaningId(Activity activity, List<String> ids) {
        mActivity = activity;
        mOnMeaningIdCallBack = null;

        // where starts as one term to repeat and is later replaced by the joined filter.
        projection = new String[]{"meaningId"};
        where = "`phraseA` = ? ";
        StringBuilder builder = new StringBuilder();
        selectionArgs = new String[ids.size()];

        // Each id adds one placeholder, so placeholders and arguments stay equal in number. For
        // ids "4" and "9" the filter becomes "`phraseA` = ?  OR `phraseA` = ?  " with arguments
        // {"4", "9"}.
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

        uri = MeaningPhraseContact.CONTENT_URI;
    }

    public void run() {

            List<String> list = new ArrayList<>();
            Cursor cursor = mActivity.getContentResolver().query(uri, projection,  where, selectionArgs, null);
            // An empty cursor, such as the "0" filter yields, leaves the callback an empty list.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                list.add(cursor.getString(cursor.getColumnIndex(projection[0])));
                cursor.moveToNext();

            }

            cursor.close();

            // call the callback method
            mOnMeaningIdCallBack.onMeaningIdCallback(list);
    }

    public interface OnMeaningIdCallBack {
        void onMeaningIdCallback(List<String> text);
    }

    public void setOnMeaningIdCallBack(OnMeaningIdCallBack onMeaningIdCallBack) {
        mOnMeaningIdCallBack = onMeaningIdCallBack;
    }
}
