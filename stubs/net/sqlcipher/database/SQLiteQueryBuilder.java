/*
 * Forwards table names and queries to Android's own SQLiteQueryBuilder, run on the wrapped plain
 * database.
 */
package net.sqlcipher.database;

import android.database.Cursor;

/**
 * Replacement of SQLCipher's SQLiteQueryBuilder (see SQLiteDatabase in this folder).
 */
public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return builder.query(db.db, projection, selection, selectionArgs, groupBy, having, sortOrder);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        return builder.query(db.db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }
}
