package net.sqlcipher.database;

import android.database.Cursor;

/**
 * Replacement of SQLCipher's SQLiteDatabase (its native code does not load on this JVM), over
 * android.database.sqlite. An empty key opens a plain database, as SQLCipher does; this
 * replacement decrypts nothing, so any other key is refused.
 */
public class SQLiteDatabase {

    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(android.content.Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        if (password != null && !password.isEmpty()) {
            throw new SQLiteException("file is not a database: " + path);
        }
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                    flags | android.database.sqlite.SQLiteDatabase.OPEN_READWRITE));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage());
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }
}
