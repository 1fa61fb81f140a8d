package net.sqlcipher.database;

/**
 * Replacement of SQLCipher's SQLiteException (see SQLiteDatabase in this folder).
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String error) {
        super(error);
    }
}
