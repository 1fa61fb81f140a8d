/*
 * Fetches the "phrase" column of the rows in PhraseContract.CONTENT_URI_T whose id is one of the
 * given ids. The constructor joins one "`id` = ?" per id with OR and binds the ids in the same
 * order; an empty list falls back to the "0" filter. run() queries on the calling thread and gives
 * the phrases to the callback.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.eltefen.codebhak.data.phrase.PhraseContract;

import java.util.ArrayList;
import java.util.List;

public class LoadTranslation {
    private String TAG = "LoadMeaningId";
    private Activity mActivity;
    private OnTranslationCallBack mOnTranslationCallBack;
    private Uri uri;
    private String[] projection, selectionArgs;
    private String where;
    private static Thread mThread;

    public LoadTranslation(Activity activity, List<String> ids) {
        mActivity = activity;
        mOnTranslationCallBack = null;

        projection = new String[]{"phrase"};
        where = "`id` = ? ";
        StringBuilder builder = new StringBuilder();
        selectionArgs = new String[ids.size()];

        // Placeholders and arguments grow together. For ids "10" and "11" the filter is "`id` = ?
        // OR `id` = ?  " with arguments {"10", "11"}.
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

        uri = PhraseContract.CONTENT_URI_T;

    }

    public void run() {

            List<String> list = new ArrayList<>();
            // No sort order is given, so the phrases need not come back in the order of ids.
            Cursor cursor = mActivity.getContentResolver().query(uri, projection,  where, selectionArgs, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                list.add(cursor.getString(cursor.getColumnIndex(projection[0])));
                cursor.moveToNext();

            }

            cursor.close();

            // call the callback method
            mOnTranslationCallBack.onTranslationCallback(list);

    }

    public interface OnTranslationCallBack {
        void onTranslationCallback(List<String> text);
    }

    /**
     * Must be called before run(), which invokes the callback directly.
     */
    public void setTranslationCallBack(OnTranslationCallBack translationCallBack) {
        mOnTranslationCallBack = translationCallBack;
    }
}
