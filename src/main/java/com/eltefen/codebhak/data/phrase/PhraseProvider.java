/*
 * A read-only content provider that answers phrase lookups from SQLCipher databases chosen by the
 * current language mode. query() matches the URI to a code, publishes that code in
 * DataBaseObjects.mUriKey, and dispatches to a helper. Each helper first loads the database for a
 * mode read from Settings into the shared mDatabase field, then runs a SQLiteQueryBuilder query on
 * the phrase table. The authority, URIs and matcher are static and shared by every instance; they
 * are built both by onCreate() and by each Instance() call. Inserts, updates and deletes always
 * throw.
 */
package com.eltefen.codebhak.data.phrase;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.DataBaseHelper;
import com.eltefen.codebhak.data.DataBaseObjects;
import com.eltefen.codebhak.data.Mode.ModeDataBase;
import com.eltefen.codebhak.data.appdata.AppDataDbHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteQueryBuilder;

public class PhraseProvider extends ContentProvider {

	public final String Tag = "PhraseProvider";
    private AppDataDbHelper dbHelper;
    /**
     * Built as package name + ".phrase." + the class's simple name, matching the authority that
     * onCreate gives the matcher.
     */
    private static String AUTHORITY;
	public static Uri CONTENT_URI; 
	public static Uri CONTENT_URI_T; 
	public static Uri CONTENT_URI_G; 
	public static Uri CONTENT_URI_I; 
	public static Uri CONTENT_URI_S;
	public static final String WORDS_MIME_TYPE = 
			"vnd.android.cursor.dir/vnd.codebhak.dictionarypro";
	
	public static final String ENTRY_MIME_TYPE = 
			"vnd.android.cursor.item/vnd.codebhak.dictionarypro";
	
	/**
	 * Static and shared, so whichever of onCreate() or Instance() ran last decides which authority
	 * query() and getType() accept.
	 */
	private static UriMatcher sMatcher;
	private static final int SEARCH = 0;
	private static final int SEARCH_SUGGEST = 1;
	private static final int GET_WORD = 2;
	private static final int GET_TRANCLATE_WORD = 3;
	private static final int GET_TRANSCRIPTION_WORD = 4;
	private static final int GET_GRAMMAR_WORD = 5;
	/**
	 * Kept as a String because the query builder takes the limit as text; getWord() is the only
	 * lookup that runs without it.
	 */
	private static final String LIMIT = "20";
	/**
	 * The app-data database opened in onCreate(); only the history and favorites suggestion
	 * queries read it.
	 */
	private SQLiteDatabase MainDatabase;
	/**
	 * Replaced by getReadableDatabase() at the start of each lookup; query() is synchronized, so
	 * on one instance a lookup cannot swap it while another lookup is using it.
	 */
	private net.sqlcipher.database.SQLiteDatabase mDatabase = null;
	private String mDefaultDb;

	private DataBaseHelper mHelper;

	/**
	 * Set in onCreate(); Instance() reads it, so the URIs that Instance() builds carry the real
	 * package name only after onCreate() has run.
	 */
	private static String mPackageName;
    
    public static PhraseProvider Instance(){

    	final PhraseProvider mContext = new PhraseProvider();
    	
    	AUTHORITY = mPackageName + ".phrase."+ mContext.getClass().getSimpleName();

		CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
    			+ PhraseContract.TABLE_NAME);
    		
    	CONTENT_URI_T = Uri.parse("content://" + AUTHORITY + '/' + "translate" );
    	
		CONTENT_URI_G = Uri.parse("content://" + AUTHORITY + '/' + "grammar" );
		
		CONTENT_URI_I = Uri.parse("content://" + AUTHORITY + '/' + "transcription" );
		
		CONTENT_URI_S = Uri.parse("content://" + AUTHORITY + '/' + SearchManager.SUGGEST_URI_PATH_QUERY);
		
		
		sMatcher = mContext.buildUriMatcher(AUTHORITY); 
    	
		return mContext;
    }

    /**
     * "phrase" maps to SEARCH and "phrase/<digits>" maps to GET_WORD, since "#" matches only
     * numbers. Three more fixed paths map to the other lookups, and the suggestion path maps with
     * or without a trailing segment, since "*" matches any text.
     */
    private UriMatcher buildUriMatcher(String authority) {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, PhraseContract.TABLE_NAME, SEARCH);
        matcher.addURI(authority, PhraseContract.TABLE_NAME + "/#", GET_WORD);
        matcher.addURI(authority, "translate", GET_TRANCLATE_WORD);
        matcher.addURI(authority, "grammar", GET_GRAMMAR_WORD);
        matcher.addURI(authority, "transcription", GET_TRANSCRIPTION_WORD);
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		matcher.addURI(authority,
				SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        return matcher;
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}

	@SuppressWarnings("deprecation")
	@Override
	public String getType(Uri uri) {
		
		// Only SEARCH, SEARCH_SUGGEST and GET_WORD map to a type; every other code, matched or
		// not, reaches the default branch and throws.
		switch (sMatcher.match(uri)) {

		case SEARCH:
			return WORDS_MIME_TYPE;

		case SEARCH_SUGGEST:
		    return SearchManager.SUGGEST_MIME_TYPE;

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
        // Stored statically because Instance() and getReadableDatabase() both need the package
        // name.
        mPackageName = this.getContext().getPackageName();
        // The search framework may query before any code has loaded the contract.
        sMatcher = buildUriMatcher(mPackageName + ".phrase." + getClass().getSimpleName());
        MainDatabase = new AppDataDbHelper(getContext()).getWritableDatabase();
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
    	   
		int URI_TYPE = sMatcher.match(uri);
		// Stored before the dispatch and before any database is loaded, even for an unmatched URI
		// (UriMatcher.NO_MATCH, -1) that then throws below.
		DataBaseObjects.mUriKey = URI_TYPE;
		switch(URI_TYPE) {

		case SEARCH_SUGGEST:
			if(selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the URI: " + uri);
			}
			// Only the first argument is read, so an empty array throws
			// ArrayIndexOutOfBoundsException here.
			return getSuggestions(selectionArgs[0]);
			
		case SEARCH:
			if(selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the URI: " + uri);
			}
			// The caller's selection, projection and sort order are passed through unchanged.
			return search(uri,projection,selection,selectionArgs,sortOrder);
			
			
		case GET_WORD:
    	   return getWord(uri);
    	   
		case GET_TRANCLATE_WORD:
	       return getTranslatedWord(projection,selection,selectionArgs);
	       
		case GET_GRAMMAR_WORD:
	       return getGrammarWord(projection,selection,selectionArgs);
	       
		case GET_TRANSCRIPTION_WORD:
	       return getTranscriptionWord(projection,selection,selectionArgs);
	       
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

	}

	/**
	 * Each call creates a new DataBaseObjects and replaces mDatabase with the database it loads
	 * for the given mode, so every lookup runs against the database for its own mode.
	 */
	private void getReadableDatabase(ModeDataBase db) {
		DataBaseObjects mDatabaseObjects = new DataBaseObjects(getContext(), mPackageName, mHelper);
		mDatabase = mDatabaseObjects.loadAndSaveDataBaseObjects(db);
	}
	
	/**
	 * A null or empty query returns a null cursor instead of throwing.
	 */
	private Cursor getSuggestions(String query) {

		query = query != null ? query.replaceAll("[']", "'") : query;
		if (query == null || query.isEmpty())
			return null;
		else
			return getDefaultSuggestion(query);
	}

	private Cursor getDefaultSuggestion(String query) {
		getReadableDatabase(Settings
				.sharedInstance().mModeLanguage.getmMain());
		// The unbalanced parentheses let a GROUP BY ride inside the WHERE clause
		String search_sql = "phrase >= ?" + " ) GROUP BY (phrase";
		String[] searchArgs = { query.toLowerCase() };
		Cursor cursor;
		// The aliases rename id to _id and to the suggestion intent data id, and rename phrase to
		// the suggestion text column, so the search UI can read the cursor directly.
		String[] projection = {
				PhraseContract.COLUMN_ID + " AS " + BaseColumns._ID,
				PhraseContract.COLUMN_PHRASE + " AS "
						+ SearchManager.SUGGEST_COLUMN_TEXT_1,
				PhraseContract.COLUMN_ID + " AS "
						+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
		SQLiteQueryBuilder mBuilder = new SQLiteQueryBuilder();
		mBuilder.setTables(PhraseContract.TABLE_NAME);
		
		List<Integer> asd = new ArrayList<Integer>();
		cursor = mBuilder.query(mDatabase, projection, search_sql, searchArgs,
				null, null, null, LIMIT);
		// The loop collects every id and leaves the cursor positioned after its last row, which is
		// where the caller receives it.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				asd.add(cursor.getInt(cursor
						.getColumnIndex(BaseColumns._ID)));
				cursor.moveToNext();
			}
		}
		Log.w(Tag, "Cursor getSuggestions");
		return cursor;
	}
	
	/**
	 * Unlike the phrase suggestions, this is a prefix match against wordbook_history in the
	 * app-data database: "ca" becomes the pattern "ca%". It uses the same parenthesis trick to
	 * group by word.
	 */
	private Cursor getHistorySuggestion(String query) {

		Cursor cursor;
		String[] projection = {
				"wordbookID" + " AS " + BaseColumns._ID,
				"word" + " AS "
						+ SearchManager.SUGGEST_COLUMN_TEXT_1,
				"wordbookID" + " AS "
						+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
		String search_sql = "word" + " LIKE ?" + " ) GROUP BY (" + "word";
		String[] searchArgs = { query.toLowerCase() + "%" };

		android.database.sqlite.SQLiteQueryBuilder mBuilder = new android.database.sqlite.SQLiteQueryBuilder();
		mBuilder.setTables("wordbook_history");

		List<Integer> asd = new ArrayList<Integer>();
		cursor = mBuilder.query(MainDatabase, projection, search_sql, searchArgs,
				null, null, null, LIMIT);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				asd.add(cursor.getInt(cursor
						.getColumnIndex(BaseColumns._ID)));
				cursor.moveToNext();
			}
		}
		Log.w(Tag, "Cursor getSuggestions");
		return cursor;
	}

	/**
	 * The same prefix-match query as the history suggestions, run against wordbook_favorites.
	 */
	private Cursor getFavoriteSuggestion(String query) {

		Cursor cursor;
		String[] projection = {
				"wordbookID" + " AS " + BaseColumns._ID,
				"word" + " AS "
						+ SearchManager.SUGGEST_COLUMN_TEXT_1,
				"wordbookID" + " AS "
						+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
		String search_sql = "word" + " LIKE ?" + " ) GROUP BY (" + "word";
		String[] searchArgs = { query.toLowerCase() + "%" };

		android.database.sqlite.SQLiteQueryBuilder mBuilder = new android.database.sqlite.SQLiteQueryBuilder();
		mBuilder.setTables("wordbook_favorites");
		
		List<Integer> asd = new ArrayList<Integer>();
		cursor = mBuilder.query(MainDatabase, projection, search_sql, searchArgs,
				null, null, null, LIMIT);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				asd.add(cursor.getInt(cursor
						.getColumnIndex(BaseColumns._ID)));
				cursor.moveToNext();
			}
		}
		Log.w(Tag, "Cursor getSuggestions");
		return cursor;
	}

	/**
	 * Runs an arbitrary selection on the phrase table of the main-mode database, capped at LIMIT.
	 * Any exception is printed and turned into a null cursor.
	 */
	private Cursor search(Uri uri,String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        
		getReadableDatabase(Settings
		    	.sharedInstance().mModeLanguage.getmMain());
		
		SQLiteQueryBuilder mBuilder = new SQLiteQueryBuilder();
		Cursor c;
		
		mBuilder.setTables(PhraseContract.TABLE_NAME);
		
		try {
			c = mBuilder.query(
					mDatabase, 
					projection, 
					selection, 
					selectionArgs, 
					null, 
					null,
					sortOrder,
					LIMIT);
			// Ties the cursor to the request URI so that change notifications sent on that URI
			// reach its observers.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			Log.w(Tag, "Cursor search");
			  return c;
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
		
	}

	private Cursor getTranslatedWord(String[] projection, String selection,
			String[] selectionArgs) {
		// Loads the opposite direction to the main mode: TRANSLATE_B_TO_A selects A_TO_B, and
		// every other main mode selects B_TO_A.
		if (Settings
				.sharedInstance().mModeLanguage.getmMain() == ModeDataBase.TRANSLATE_B_TO_A)
			getReadableDatabase(ModeDataBase.TRANSLATE_A_TO_B);
		else
			getReadableDatabase(ModeDataBase.TRANSLATE_B_TO_A);

		SQLiteQueryBuilder mBuilder = new SQLiteQueryBuilder();
		Cursor cursor;
		mBuilder.setTables(PhraseContract.TABLE_NAME);
		
		cursor = mBuilder.query(mDatabase, projection, selection,
				selectionArgs, null, null, null,LIMIT);
		Log.w(Tag, "Cursor getTranslatedWord");
		return cursor;
	}

	private Cursor getGrammarWord(String[] projection, String selection,
			String[] selectionArgs) {
		
		// Uses the grammar mode, not the main mode, so these rows come from a different database
		// than search().
		getReadableDatabase(Settings
				.sharedInstance().mModeLanguage.getmGrammar());
	
		SQLiteQueryBuilder mBuilder = new SQLiteQueryBuilder();
		Cursor cursor;
		mBuilder.setTables(PhraseContract.TABLE_NAME);
		
		cursor = mBuilder.query(mDatabase, projection, selection,
				selectionArgs, null, null, null,LIMIT);
		Log.w(Tag, "Cursor getGrammarWord");
		return cursor;
	}

	private Cursor getTranscriptionWord(String[] projection, String selection,
			String[] selectionArgs) {
		// Uses the index mode from Settings, so these rows come from a different database than
		// search().
		getReadableDatabase(Settings
				.sharedInstance().mModeLanguage.getmIndex());
	
		SQLiteQueryBuilder mBuilder = new SQLiteQueryBuilder();
		Cursor cursor;
		mBuilder.setTables(PhraseContract.TABLE_NAME);
		
		cursor = mBuilder.query(mDatabase, projection, selection,
				selectionArgs, null, null, null,LIMIT);
		Log.w(Tag, "Cursor getGrammarWord");
		return cursor;
	}
	
	
	private Cursor getWord(Uri uri) {
    	  
		getReadableDatabase(Settings
		    	.sharedInstance().mModeLanguage.getmMain());
		
    	  
		  // The matcher guarantees digits here; for ".../phrase/42", rowId is "42" and is bound as
		  // a parameter.
		  String rowId = uri.getLastPathSegment();
	      String[] columnsToReturn= { PhraseContract.COLUMN_ID, PhraseContract.COLUMN_PHRASE };
	        String[] selectionArgs = {rowId};
	        SQLiteQueryBuilder mBuilder = new SQLiteQueryBuilder();
	        Cursor cursor;
	        mBuilder.setTables(PhraseContract.TABLE_NAME);
	        // Returns id and phrase under their own names, without aliases, and without a row
	        // limit.
	        cursor = mBuilder.query(mDatabase, columnsToReturn, PhraseContract.COLUMN_ID + " = ?", selectionArgs, null, null, null);
	        Log.w(Tag, "Cursor getWord");
			return cursor;
	}
    
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
			// Writes are rejected, as in insert() and delete(), so data reaches these tables only
			// through other code.
			throw new UnsupportedOperationException();
		}

}
