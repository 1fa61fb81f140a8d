/*
 * Opens or creates "dictionary_copy.db" at version DataBaseProperty.DB_Vers; onCreate and
 * onUpgrade are empty, so this helper itself creates no tables and a version change alters
 * nothing.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A plain database that DataBaseHelper copies rebuilt dictionary tables into.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dictionary_copy.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DataBaseProperty.DB_Vers);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
