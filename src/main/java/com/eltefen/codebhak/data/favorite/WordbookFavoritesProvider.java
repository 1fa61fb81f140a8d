/*
 * Serves the favourites table of app_data.db through the ContentResolver. onCreate builds
 * CONTENT_URI from the package name and opens one writable database that the provider keeps for
 * its life. query, insert and delete pass the selection and its arguments straight to SQLite,
 * whatever path the URI has, and notify observers of the calling URI. Update is not supported and
 * throws.
 */
package com.eltefen.codebhak.data.favorite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.eltefen.codebhak.data.appdata.AppDataContract;
import com.eltefen.codebhak.data.appdata.AppDataDbHelper;

/**
 * Content provider over the "wordbook_favorites" table. CONTENT_URI is set when the provider
 * starts, which Android does before the application and its screens.
 */
public class WordbookFavoritesProvider extends ContentProvider {
    /**
     * Static so other classes can read it; it holds null until onCreate has run.
     */
    public static Uri CONTENT_URI;
    private static final String TABLE = AppDataContract.WordbookFavorites.TABLE_NAME;
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        // The authority is the package name plus ".favorite.WordbookFavoritesProvider", so it
        // follows the package name.
        CONTENT_URI = Uri.parse("content://" + getContext().getPackageName() + ".favorite.WordbookFavoritesProvider/favorites");
        mDatabase = new AppDataDbHelper(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The notification URI lets a cursor holder re-query when insert or delete notify the same
        // URI.
        Cursor cursor = mDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // "wordbookID" as the null-column hack lets empty values still insert a row;
        // SQLiteDatabase.insert returns -1 on failure, which ends up as the appended id.
        Uri wordUri = ContentUris.withAppendedId(CONTENT_URI, mDatabase.insert(TABLE, "wordbookID", values));
        getContext().getContentResolver().notifyChange(uri, null);
        return wordUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the number of rows removed is returned.
        int count = mDatabase.delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // The same directory type is returned for any URI.
        return "vnd.android.cursor.dir/vnd.codebhak.favorites";
    }
}
