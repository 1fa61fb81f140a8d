/*
 * Exposes only the name column of the category table through a content provider, reading from a
 * database opened once in onCreate; every query returns all names, while insert, delete and update
 * change nothing.
 */
package com.eltefen.codebhak.data.appdata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CategoryProvider extends ContentProvider {

    private SQLiteDatabase mDatabase;

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The database is opened once here and reused by every later query.
        mDatabase = new AppDataDbHelper(getContext()).getWritableDatabase();
        return true;
    }

    private Cursor getCat() {

        String[] projection = new String[]{
                "name"
        };
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("category");

        // With no selection, grouping, having or sort order, this yields every category row in
        // whatever order SQLite returns them.
        return builder.query(
                mDatabase,
                projection,
                null,
                null,
                null,
                null,
                null
        );
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // The Uri, projection, selection, selectionArgs and sortOrder are all ignored, so a caller
        // asking for other columns still gets only name.
        return getCat();

    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

}
