/*
 * Runs one content-resolver query and gives a listener one string column from every returned row.
 * The constructor stores the query settings through setProviderSettings. Registering the listener
 * is what starts the query, so results arrive synchronously on the thread that registers it.
 */
package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UniLoaderBySelectionArg {
    private Activity mActivity;
    private String TAG="UniLoaderById";
    private String[] projection, selectionArgs;
    private String where;
    private OnSetOnLoaderListener onSetOnLoaderListener;
    private Uri uri;
    private String columnIndex;


    public UniLoaderBySelectionArg(Activity activity, Uri uri, String[] projection, String where, String[] selectionArgs, String columnIndex) {
        this.mActivity=activity;

        setProviderSettings( uri,  projection,  where,  selectionArgs,columnIndex);
    }

    /**
     * On an empty result moveToFirst leaves the cursor after the last row, so the loop is skipped
     * and the listener gets an empty list; the cursor is closed before the callback.
     */
    public void run(){
        List<String> textList=new ArrayList<>();
        Cursor cursor= mActivity.getContentResolver().query(uri,projection,where,selectionArgs,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            textList.add(cursor.getString(cursor.getColumnIndex(columnIndex)));
            cursor.moveToNext();
        }
        cursor.close();
        onSetOnLoaderListener.onLoaderListener(textList);
    }

    /**
     * Each call runs the query again right away, so registering a second listener queries a second
     * time.
     */
    public void setOnLoaderListener(OnSetOnLoaderListener onSetOnLoaderListener){
        this.onSetOnLoaderListener=onSetOnLoaderListener;
        run();
    }

    public interface OnSetOnLoaderListener{
        public void onLoaderListener(List<String> textList);
    }

    /**
     * A null columnIndex means the first projected column is read, e.g. projection {"textA"} reads
     * textA.
     */
    public void setProviderSettings(Uri uri, String[] projection, String where, String[] selectionArgs, String columnIndex) {
        this.projection=projection;
        this.where=where;
        this.selectionArgs=selectionArgs;
        this.uri=uri;

        if(columnIndex==null){
            this.columnIndex=projection[0];
        }else{
            this.columnIndex=columnIndex;
        }
    }
}
