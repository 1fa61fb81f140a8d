/*
 * Exposes the wordbook_history table of the app-data database through a content provider with two
 * URI forms: "appData" for the whole table and "appData/<number>" for one id. onCreate stores the
 * package name and opens the database. Instance() then builds the authority, CONTENT_URI and the
 * shared matcher from that name, so it must run after onCreate. query, delete and getType route
 * through that matcher and need Instance() to have run first. insert writes without matching, and
 * update is refused.
 */
package com.eltefen.codebhak.data.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.eltefen.codebhak.data.appdata.AppDataDbHelper;

import org.jetbrains.annotations.NotNull;

public class WordbookHistoryProvider extends ContentProvider {

    /**
     * Match codes returned by sMatcher: WORDS for the table uri, WORD_ID for the table uri
     * followed by a numeric id.
     */
    private static final int WORDS = 0;
    private static final int WORD_ID = 1;
    public static final String LIMIT = "50";
    /**
     * Shared by all instances and set only by Instance(). Until that call, query, delete and
     * getType have no matcher to route with.
     */
    private static UriMatcher sMatcher;
    private SQLiteDatabase mDatabase;
    /**
     * Static so that the static Instance() can build the authority from the package name that
     * onCreate stored.
     */
    private static String mPackageName;
    public static String AUTHORITY;
    public static Uri CONTENT_URI;

    // MIME types used for getting a pointer to 1, or many words
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.codebhak.dictionarypro";
    public static final String CONTENT_WORD_TYPE = "vnd.android.cursor.item/"
            + "vnd.codebhak.dictionarypro";

    public static WordbookHistoryProvider Instance() {

        WordbookHistoryProvider instance =  new WordbookHistoryProvider();
        AUTHORITY = mPackageName + ".history.WordbookHistoryProvider";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/appData");

        sMatcher = instance.buildUriMatcher(AUTHORITY);

        return instance;
    }


    /**
     * Registers the patterns under the static AUTHORITY, which Instance() assigns just before
     * calling this. "#" matches only a numeric last segment, so "appData/abc" gives NO_MATCH.
     */
    private UriMatcher buildUriMatcher(String authority) {

        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(AUTHORITY, "appData", WORDS);
        uriMatcher.addURI(AUTHORITY, "appData/#", WORD_ID);

        return uriMatcher;
    }

    /**
     * Treats the last path segment as a wordbookID, not a row _id, so "appData/5" returns every
     * history row of wordbook 5 with a fixed projection. The caller's projection, selection and
     * order are not used.
     */
    private Cursor getWord(Uri uri) {
        String id = uri.getLastPathSegment();

        String[] projection = new String[]{
                "_id",
                "wordbookID",
                "word"
        };

        String where = "wordbookID = ?";
        String[] selectionArgs = new String[]{ id };

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("wordbook_history");
        Cursor cursor = builder.query(mDatabase,projection, where, selectionArgs, null, null, null);
        // Registering the uri lets observers of it learn of the notifyChange calls that insert and
        // delete make.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    private Cursor searchWords(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("wordbook_history");
        Cursor cursor = builder.query(mDatabase,projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db;
        switch (sMatcher.match(uri)) {
            case WORDS:
                db = mDatabase;
                break;
            case WORD_ID:
                long id = ContentUris.parseId(uri);
                db = mDatabase;
                // The id is ANDed with the caller's filter, which is parenthesised so that an OR
                // inside it cannot widen the match. For example, ".../appData/7" with "word = ?"
                // becomes "_id=7 AND (word = ?)". Here the id matches _id, while query matches it
                // against wordbookID.
                selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        int count = db.delete("wordbook_history", selection, selectionArgs);
        // Observers of the given uri are told after the delete, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {

        switch (sMatcher.match(uri)) {
            case WORDS:
                return CONTENT_TYPE;
            case WORD_ID:
                return CONTENT_WORD_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any uri is accepted here without matching. "wordbookID" is the null-column hack, so
        // empty values still insert a row with that column NULL. A failed insert returns -1, which
        // gives a uri ending in "/-1".
        long id = mDatabase.insert("wordbook_history", "wordbookID", values);
        Uri wordUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(wordUri, null);
        return wordUri;
    }


    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Without a context there is no package name and no database, so the provider reports that
        // it failed to start.
        if (context == null) return false;

        mPackageName = context.getPackageName();

        AppDataDbHelper dbHelper = new AppDataDbHelper(getContext());
        // This writable handle stays open for the provider's lifetime and is shared by every
        // operation.
        mDatabase = dbHelper.getWritableDatabase();
        return true;
    }


    @Override
    public Cursor query(@NotNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        switch (sMatcher.match(uri)) {
            case WORDS:
                return searchWords(uri, projection, selection, selectionArgs, sortOrder);
            case WORD_ID:
                return getWord(uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        // Updates are not offered; history rows are only added or removed.
        throw new UnsupportedOperationException();

    }
}
