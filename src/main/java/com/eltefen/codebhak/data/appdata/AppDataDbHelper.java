/*
 * Creates app_data.db with the history, favourites and category tables the first time it is
 * opened, then keeps them as they are, since onUpgrade does nothing.
 */
package com.eltefen.codebhak.data.appdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: history, favourites and categories.
 */
public class AppDataDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app_data.db";
    /**
     * Raising this number makes Android call onUpgrade, which is empty, so a schema change needs
     * code there.
     */
    private static final int DATABASE_VERSION = 1;

    public AppDataDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // History and favourites have the same columns: an autoincrement id, the wordbook id, the
        // word and its language name, so one ContentValues layout fits both tables.
        db.execSQL("CREATE TABLE " + AppDataContract.WordbookHistory.TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, wordbookID INTEGER, word TEXT, wordLanguage TEXT)");
        db.execSQL("CREATE TABLE " + AppDataContract.WordbookFavorites.TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, wordbookID INTEGER, word TEXT, wordLanguage TEXT)");
        db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
