/*
 * Hands out SQLCipher databases by mode, opening each of five files on first use and caching the
 * handles in static fields that all instances share. loadAndSaveDataBaseObjects holds the Lock
 * monitor and uses mReverse to choose a mapping. The reversed mapping swaps each A-to-B mode with
 * its B-to-A partner and leaves the index mode as it is. openOnceDatabase builds the file name,
 * applies the storage preference, and asks DataBaseHelper for a readable database keyed by
 * getRequiredImage.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Mode.Mode;
import com.eltefen.codebhak.data.Mode.ModeDataBase;
import com.eltefen.codebhak.data.Mode.ModeState;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * SQLLite database objects
 * 
 */
public class DataBaseObjects {

	private String TAG = "DataBaseObjects";
	
	private String mPackageName;
	
	// database objects
	private SQLiteDatabase mDatabase;
	
	private DataBaseHelper mHelper;
	
	/**
	 * One cached handle per file, kept for the life of the process; null means the file has not
	 * been opened yet.
	 */
	private static SQLiteDatabase DATABASE_TRANSCRIPTION = null;
	private static SQLiteDatabase DATABASE_GRAMMAR_B_TO_A = null;
	private static SQLiteDatabase DATABASE_GRAMMAR_A_TO_B = null;
	private static SQLiteDatabase DATABASE_TRANSLATE_A_TO_B = null;
	private static SQLiteDatabase DATABASE_TRANSLATE_B_TO_A = null;
	
	// synchronize for manipulating with thread loading tasks
	private static String Lock = "dblock";
	/**
	 * Changed only by catchReverse; while it is false, each mode maps to its own database.
	 */
	private boolean mReverse = false;
	
	// application context
	private Context mContext;
	public static String mSpecialTranslation;
	
	public static int mUriKey;
	
	public DataBaseObjects(Context context,String packageName, DataBaseHelper helper) {
		
		mContext = context;
		mHelper = helper;
		mPackageName = packageName;
		
	}
	
	public SQLiteDatabase loadAndSaveDataBaseObjects(ModeDataBase mode) {
		
		// Holding the lock across the null check and the open stops two threads from opening the
		// same file twice through this method.
		synchronized(Lock) {
			if (mReverse) {
				return getReverseDataBaseObjects(mode);
			} else {
				return getDataBaseObjects(mode);
			}
		}
	}
	
	public SQLiteDatabase getReverseDataBaseObjects(ModeDataBase mode) {
		
		switch (mode) {
		
			// In reverse mode the opposite-direction file answers, so TRANSLATE_A_TO_B returns the
			// B-to-A database.
			case TRANSLATE_A_TO_B: {
			
				if (DATABASE_TRANSLATE_B_TO_A == null) {
					DATABASE_TRANSLATE_B_TO_A = openOnceDatabase(ModeDataBase.TRANSLATE_B_TO_A);
				}
				
				mDatabase = DATABASE_TRANSLATE_B_TO_A;
				
				break;
			}
			
			case TRANSLATE_B_TO_A: {
				
				if (DATABASE_TRANSLATE_A_TO_B == null) {
					DATABASE_TRANSLATE_A_TO_B = openOnceDatabase(ModeDataBase.TRANSLATE_A_TO_B);
				}
				
				mDatabase = DATABASE_TRANSLATE_A_TO_B;
				
				break;
			}
			
			case TRANSLATE_GRAMMAR_A_TO_B: {
				
				if (DATABASE_GRAMMAR_B_TO_A == null) {
					DATABASE_GRAMMAR_B_TO_A = openOnceDatabase(ModeDataBase.TRANSLATE_GRAMMAR_B_TO_A);
				}
				
				mDatabase = DATABASE_GRAMMAR_B_TO_A;
				
				break;
			}
			
			case TRANSLATE_GRAMMAR_B_TO_A: {
				
				if (DATABASE_GRAMMAR_A_TO_B == null) {
					DATABASE_GRAMMAR_A_TO_B = openOnceDatabase(ModeDataBase.TRANSLATE_GRAMMAR_A_TO_B);
				}
				
				mDatabase = DATABASE_GRAMMAR_A_TO_B;
				
				break;
			}
			
			case TRANSLATE_INDEX: {
				
				if (DATABASE_TRANSCRIPTION == null) {
					DATABASE_TRANSCRIPTION = openOnceDatabase(ModeDataBase.TRANSLATE_INDEX);
				}
				
				mDatabase = DATABASE_TRANSCRIPTION;
				
				break;
			}
		
		}
		
		// A mode not handled by the switch leaves mDatabase at its previous value.
		return mDatabase;
	}
	
	private SQLiteDatabase getDataBaseObjects(ModeDataBase mode) {
		
		switch (mode) {
		
			case TRANSLATE_A_TO_B: {
			
				if (DATABASE_TRANSLATE_A_TO_B == null) {
					DATABASE_TRANSLATE_A_TO_B = openOnceDatabase(ModeDataBase.TRANSLATE_A_TO_B);
				}
				
				mDatabase = DATABASE_TRANSLATE_A_TO_B;
				
				break;
			}
			
			case TRANSLATE_B_TO_A: {
				
				if (DATABASE_TRANSLATE_B_TO_A == null) {
					DATABASE_TRANSLATE_B_TO_A = openOnceDatabase(ModeDataBase.TRANSLATE_B_TO_A);
				}
				
				mDatabase = DATABASE_TRANSLATE_B_TO_A;
				
				break;
			}
			
			case TRANSLATE_GRAMMAR_A_TO_B: {
				
				if (DATABASE_GRAMMAR_A_TO_B == null) {
					DATABASE_GRAMMAR_A_TO_B = openOnceDatabase(ModeDataBase.TRANSLATE_GRAMMAR_A_TO_B);
				}
				
				mDatabase = DATABASE_GRAMMAR_A_TO_B;
				
				break;
			}
			
			case TRANSLATE_GRAMMAR_B_TO_A: {
				
				if (DATABASE_GRAMMAR_B_TO_A == null) {
					DATABASE_GRAMMAR_B_TO_A = openOnceDatabase(ModeDataBase.TRANSLATE_GRAMMAR_B_TO_A);
				}
				
				mDatabase = DATABASE_GRAMMAR_B_TO_A;
				
				break;
			}
			
			case TRANSLATE_INDEX: {
				
				if (DATABASE_TRANSCRIPTION == null) {
					DATABASE_TRANSCRIPTION = openOnceDatabase(ModeDataBase.TRANSLATE_INDEX);
				}
				
				mDatabase = DATABASE_TRANSCRIPTION;
				
				break;
			}
		
		}
		
		return mDatabase;
	}
	
	private void catchReverse() {
		
		// Only the two wordbook modes change mReverse. It becomes false when mSpecialTranslation
		// equals the current language name and true otherwise; a null value only logs an error.
		if (ModeState.mMode != null) {
			
			switch (ModeState.mMode) {
				
				/*
				 *  reverse workflow if is not search translate modes
				 */
				case WORDBOOK_HISTORY:
				case WORDBOOK_FAVORITES: {
					
					String currentTranslate = Settings.sharedInstance().mModeLanguage.getmName();
					
					if (mSpecialTranslation != null) {
						
						if (mSpecialTranslation.equals(currentTranslate)) {
							mReverse = false;
						} else {
							mReverse = true;
						}
					} else {
						Log.e(TAG,"mSpecialTranslation is null");
					}
					
					break;
				}
				
				default:
					break;
			}
			
		}
		
	}
	
	private SQLiteDatabase openOnceDatabase(ModeDataBase mode) {
		
		/*
		 *  get databases name
		 */
		String databaseName = DataBaseProperty.DATABASE_FILE_PREFIX + DataBaseProperty.DATABASES_NAMES[mode.ordinal()];
		
		// The special file ignores the prefix, so "_grammar_ba.db" becomes "en-en_grammar_ba.db".
		if (DataBaseProperty.IS_DATABASES_MAIN(DataBaseProperty.DATABASES_NAMES[mode.ordinal()])) {
			databaseName = "en-en" + DataBaseProperty.DATABASES_NAMES[mode.ordinal()];
		}
		
		// get shared preferences
	    SharedPreferences sharedpreferences = mContext.getSharedPreferences(DataBaseProperty.PREF_DB_KEY,Context.MODE_PRIVATE);
	    String dbStorage = sharedpreferences.getString(DataBaseProperty.PREF_DB_Storage, "");
	    String dbPath = sharedpreferences.getString(DataBaseProperty.PREF_DB_PATH, "");
	    
	    // check if sd card
	    if (dbStorage.equals("sd")) {
	    	// set path to databases files and names
	    	databaseName = dbPath + File.separator + databaseName;
	    }
	    
	    String requiredImage = getRequiredImage(DataBaseProperty.DATABASES_NAMES[mode.ordinal()]);
	    
		// Each call replaces mHelper with a new helper, and the constructor's test open uses the
		// same key as getReadableDatabase.
		mHelper = new DataBaseHelper(mContext, databaseName, requiredImage);
	    return mHelper.getReadableDatabase(requiredImage);
	}
	
	private String getRequiredImage(String databaseName) {
		
		String image;
		
		// Both grammar files use the first key; the translate and index files use the second.
		if (DataBaseProperty.IS_DATABASES_MAIN(databaseName) || databaseName.equals("_grammar_ab.db"))	{	
			image = ModeState.getCorrentImageName_one();
		} else {
			image = ModeState.getCorrentImageName_two();
		}
		
		return image;
	}
	
}
