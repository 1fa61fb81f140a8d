/*
 * Serves read-only queries over the meaning table through a content provider, opening a SQLCipher
 * database chosen from the current language mode in Settings. Instance() derives the authority
 * from the package name that onCreate stored, then rebuilds the shared static URIs and matcher.
 * query() dispatches on the match code to a helper that first swaps mDatabase for the mode's main,
 * index or grammar database and then runs a SQLiteQueryBuilder query against it. Insert, update
 * and delete always throw.
 */
package com.eltefen.codebhak.data.meaning;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.DataBaseHelper;
import com.eltefen.codebhak.data.DataBaseObjects;
import com.eltefen.codebhak.data.Mode.ModeDataBase;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Database access layer. A content provider to enable database access
 */


public class MeaningProvider extends ContentProvider {

    public static final String WORDS_MIME_TYPE = "vnd.android.cursor.dir/vnd.codebhak.dictionarypro";

    public static final String ENTRY_MIME_TYPE = "vnd.android.cursor.item/vnd.codebhak.dictionarypro";
    private static final String LIMIT = "20";

    /**
     * Match codes produced by sMatcher and switched on in query() and getType().
     */
    private static final int SEARCH = 0; //text seelction Main
    private static final int SEARCH_SUGGEST = 1;
    private static final int GET_WORD = 2;
    private static final int TRANSCRIPTION_GET_WORD = 3; //id getting Main for Transcription
    private static final int GRAMMAR_GET_WORD = 4; //id getting Main for grammar
    private static UriMatcher sMatcher;
    public static String AUTHORITY;
    public static Uri CONTENT_URI;
    public static Uri CONTENT_URI_I;
    public static Uri CONTENT_URI_G;

    private SQLiteDatabase mDatabase = null;

    private String mDefaultDb;
    private DataBaseHelper mHelper;
    private boolean mReverse = false;

    private static String mPackageName;
    public  static MeaningProvider Instance() {

        MeaningProvider instance= new MeaningProvider();
        AUTHORITY = mPackageName+".meaning.MeaningProvider";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY+"/Meaning");
        CONTENT_URI_I = Uri.parse("content://" + AUTHORITY+"/Transcription");
        CONTENT_URI_G = Uri.parse("content://" + AUTHORITY+"/Grammar");
        sMatcher = instance.buildUriMatcher(AUTHORITY);
        return  instance;
    }



    /**
     * The # wildcard matches only a numeric segment and * matches any one segment, so Meaning/42
     * maps to GET_WORD while Meaning/abc matches nothing and query() throws. Suggestion URIs match
     * with or without a trailing query segment.
     */
    private UriMatcher buildUriMatcher(String authority) {

        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, "Meaning", SEARCH);
        matcher.addURI(authority, "Meaning/#", GET_WORD);
        matcher.addURI(authority, "Transcription/#", TRANSCRIPTION_GET_WORD);
        matcher.addURI(authority, "Grammar/#", GRAMMAR_GET_WORD);
        //to get suggestions...
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        return matcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only suggestion, search and single-entry codes have a MIME type; the Transcription and
     * Grammar codes and unmatched URIs reach the default and throw.
     */
    @Override
    public String getType(Uri uri) {
        switch (sMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case SEARCH:
                return WORDS_MIME_TYPE;
            case GET_WORD:
                return ENTRY_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {

        mPackageName = getContext().getPackageName();
        return true;
    }

    /**
     * Synchronized because each helper first replaces the shared mDatabase and then queries it;
     * without the lock a concurrent call could swap the database between those two steps. SEARCH
     * and SEARCH_SUGGEST require selectionArgs and throw when it is null.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sMatcher.match(uri)) {
            case SEARCH:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the URI: " + uri);
                }
                return search(uri, projection, selection, selectionArgs, sortOrder);

            case SEARCH_SUGGEST:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the URI: " + uri);
                }
                return getSuggestions(selectionArgs[0]);

            case GET_WORD:
                return getWord(uri);
            case TRANSCRIPTION_GET_WORD:
                return getMeaningWord(uri);
            case GRAMMAR_GET_WORD:
                return getGrammarWord(uri);

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Passes the caller's projection, selection, arguments and sort order unchanged to the meaning
     * table of the main database. The notification URI lets observers of uri be told of changes
     * through the content resolver.
     */
    private Cursor search(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        getReadableDatabase(Settings.sharedInstance().mModeLanguage.getmMain());

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MeaningContact.TABLE_NAME);

        Cursor cursor = builder.query(mDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    // Suggestions are not supported
    private Cursor getSuggestions(String query) {


        // Every suggestion URI therefore yields a null cursor.
        return null;
    }
    /**
     * The last path segment is bound as a selection argument rather than concatenated into the
     * SQL; Meaning/42 returns _id and textA of the row whose _id is 42 in the main database.
     */
    private Cursor getWord(Uri uri) {
        getReadableDatabase(Settings.sharedInstance().mModeLanguage.getmMain());

        String rowId = uri.getLastPathSegment();
        String []columns=new String[] {BaseColumns._ID, MeaningContact.COLUMN_TEXTA};
        String[] selectionArgs = new String[] {rowId};
        String where = BaseColumns._ID + " = ?";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MeaningContact.TABLE_NAME);

        Cursor cursor = builder.query(mDatabase, columns, where, selectionArgs, null, null, null);

        return cursor;
    }

    /**
     * The same lookup against the mode's index database, but filtered on a column named id instead
     * of _id and returning only textA; Transcription/7 gives textA where id is 7.
     */
    private Cursor getMeaningWord(Uri uri) {
        getReadableDatabase(Settings.sharedInstance().mModeLanguage.getmIndex());

        String rowId = uri.getLastPathSegment();
        String []columns=new String[] { MeaningContact.COLUMN_TEXTA};
        String[] selectionArgs = new String[] {rowId};
        String where = " id = ? ";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MeaningContact.TABLE_NAME);

        Cursor cursor = builder.query(mDatabase, columns, where, selectionArgs, null, null, null);

        return cursor;
    }
    /**
     * Identical to getMeaningWord except that the mode's grammar database is opened.
     */
    private Cursor getGrammarWord(Uri uri) {
        getReadableDatabase(Settings.sharedInstance().mModeLanguage.getmGrammar());

        String rowId = uri.getLastPathSegment();
        String []columns=new String[] { MeaningContact.COLUMN_TEXTA};
        String[] selectionArgs = new String[] {rowId};
        String where = " id = ? ";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MeaningContact.TABLE_NAME);

        Cursor cursor = builder.query(mDatabase, columns, where, selectionArgs, null, null, null);

        return cursor;
    }


    /**
     * Builds a new DataBaseObjects on every call and replaces mDatabase with the database it
     * returns for the given mode, so whichever helper ran last decides what the field holds.
     */
    private void getReadableDatabase( ModeDataBase modeDataBase) {

        DataBaseObjects dataBaseObjects= new DataBaseObjects(getContext(),mPackageName,mHelper);
        mDatabase=dataBaseObjects.loadAndSaveDataBaseObjects(modeDataBase);
    }

}
