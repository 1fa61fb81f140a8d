/*
 * Serves read-only queries over the phrase_meaning table, choosing the main, index or grammar
 * database from the language mode in Settings before each query. Instance() rebuilds the shared
 * static authority, URIs and matcher from the package name stored by onCreate. query() dispatches
 * on the match code to helpers that reload mDatabase and then run a SQLiteQueryBuilder query. Id
 * lookups on the transcription and grammar paths map a numeric phrase segment to its meaningId,
 * and insert, update and delete always throw.
 */
package com.eltefen.codebhak.data.meaning_phrase;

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


public class MeaningPhraseProvider extends ContentProvider {

    public static final String WORDS_MIME_TYPE = "vnd.android.cursor.dir/vnd.codebhak.dictionarypro";

    public static final String ENTRY_MIME_TYPE = "vnd.android.cursor.item/vnd.codebhak.dictionarypro";
    private static final String LIMIT = "20";

    /**
     * Match codes produced by sMatcher and switched on in query() and getType().
     */
    private static final int SEARCH = 0; //text seelction Main
    private static final int SEARCH_SUGGEST = 1;
    private static final int GET_WORD = 2;
    private static final int TRANSCRIPTION_SEARCH = 3; //text seelction  Main for Transcription
    private static final int TRANSCRIPTION_GET_WORD = 4; //id getting Main for Transcription
    private static final int GRAMMMAR_SEARCH = 5;       //text seelction  Main for grammar
    private static final int GRAMMAR_GET_WORD = 6; //id getting Main for grammar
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
    public  static MeaningPhraseProvider Instance() {

        MeaningPhraseProvider instance= new MeaningPhraseProvider();
        AUTHORITY = mPackageName+".meaning_phrase.MeaningPhraseProvider";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY+"/meaningPhrase");
        CONTENT_URI_I = Uri.parse("content://" + AUTHORITY+"/transcriptionMeaningPhrase");
        CONTENT_URI_G = Uri.parse("content://" + AUTHORITY+"/grammarMeaningPhrase");
        sMatcher = instance.buildUriMatcher(AUTHORITY);
        return  instance;
    }



    /**
     * Each base path is registered both bare and with a numeric # segment;
     * transcriptionMeaningPhrase/5 yields TRANSCRIPTION_GET_WORD, while a non-numeric last segment
     * matches nothing.
     */
    private UriMatcher buildUriMatcher(String authority) {

        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, "meaningPhrase", SEARCH);
        matcher.addURI(authority, "meaningPhrase/#", GET_WORD);
        matcher.addURI(authority, "transcriptionMeaningPhrase", TRANSCRIPTION_SEARCH);
        matcher.addURI(authority, "transcriptionMeaningPhrase/#", TRANSCRIPTION_GET_WORD);
        matcher.addURI(authority, "grammarMeaningPhrase", GRAMMMAR_SEARCH);
        matcher.addURI(authority, "grammarMeaningPhrase/#", GRAMMAR_GET_WORD);
        //to get suggestions...
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        return matcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Only suggestion, search and single-entry codes have a MIME type; every other code
        // throws.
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
     * Synchronized because each helper replaces the shared mDatabase before querying it, and the
     * lock keeps another call from swapping it in between. SEARCH and SEARCH_SUGGEST throw when
     * selectionArgs is null.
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
                return getMeaningId(uri);
            case GRAMMAR_GET_WORD:
                return getGrammarId(uri);

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Hands the caller's arguments unchanged to phrase_meaning in the main database and registers
     * uri for change notifications.
     */
    private Cursor search(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        getReadableDatabase(Settings.sharedInstance().mModeLanguage.getmMain());

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MeaningPhraseContact.TABLE_NAME);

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
     * Returns _id, phraseA and meaningId of the row whose _id equals the numeric last segment,
     * from the main database; meaningPhrase/12 selects _id 12.
     */
    private Cursor getWord(Uri uri) {
        getReadableDatabase(Settings.sharedInstance().mModeLanguage.getmMain());

        String rowId = uri.getLastPathSegment();
        String []columns=new String[] {BaseColumns._ID, MeaningPhraseContact.COLUMN_PHRASE_A, MeaningPhraseContact.COLUMN_MEANING_ID};
        String[] selectionArgs = new String[] {rowId};
        String where = BaseColumns._ID + " = ?";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MeaningPhraseContact.TABLE_NAME);

        Cursor cursor = builder.query(mDatabase, columns, where, selectionArgs, null, null, null);

        return cursor;
    }
    /**
     * The last segment, held in rowId, is compared with phraseA in the index database, and only
     * meaningId is returned. transcriptionMeaningPhrase/7 gives the meaningId of every row whose
     * phraseA is "7", so the cursor may hold several rows or none.
     */
    private Cursor getMeaningId(Uri uri) {

        getReadableDatabase(Settings.sharedInstance().mModeLanguage.getmIndex());

        String rowId = uri.getLastPathSegment();
        String []columns=new String[] {MeaningPhraseContact.COLUMN_MEANING_ID};
        String[] selectionArgs = new String[] {rowId};
        String where = MeaningPhraseContact.COLUMN_PHRASE_A + " = ?";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MeaningPhraseContact.TABLE_NAME);

        Cursor cursor = builder.query(mDatabase, columns, where, selectionArgs, null, null, null);

        return cursor;
    }

    /**
     * The same phraseA-to-meaningId lookup as getMeaningId, but in the mode's grammar database.
     */
    private Cursor getGrammarId( Uri uri) {
        getReadableDatabase(Settings.sharedInstance().mModeLanguage.getmGrammar());

        String rowId = uri.getLastPathSegment();
        String []columns=new String[] {MeaningPhraseContact.COLUMN_MEANING_ID};
        String[] selectionArgs = new String[] {rowId};
        String where = MeaningPhraseContact.COLUMN_PHRASE_A + " = ? ";

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(MeaningPhraseContact.TABLE_NAME);

        Cursor cursor = builder.query(mDatabase, columns, where, selectionArgs, null, null, null);

        return cursor;
    }

    /**
     * Builds a new DataBaseObjects on every call and replaces mDatabase with the database it
     * returns for the given mode, so the most recent helper decides which database the field
     * holds.
     */
    private void getReadableDatabase( ModeDataBase modeDataBase) {

        DataBaseObjects dataBaseObjects= new DataBaseObjects(getContext(),mPackageName,mHelper);
        mDatabase=dataBaseObjects.loadAndSaveDataBaseObjects(modeDataBase);
    }

}
