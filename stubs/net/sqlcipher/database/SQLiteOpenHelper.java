package net.sqlcipher.database;

import android.content.Context;

/**
 * Replacement of SQLCipher's SQLiteOpenHelper (see SQLiteDatabase in this folder): opens the named
 * database with a key, and on first open runs onCreate and stores the version.
 */
public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getReadableDatabase(String password) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), password, null, 0);
        int current = db.getVersion();
        if (current != version) {
            if (current == 0) {
                onCreate(db);
            } else {
                onUpgrade(db, current, version);
            }
            db.setVersion(version);
        }
        return db;
    }
}
