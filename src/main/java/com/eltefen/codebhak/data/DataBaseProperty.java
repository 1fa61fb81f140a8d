/*
 * Holds database file names, preference keys and the schema version shared by the helper classes,
 * plus a check for whether a name is listed in DATABASES_SPECIALS.
 */
package com.eltefen.codebhak.data;

/**
 * Property of database
 * 
 */
public final class DataBaseProperty {

	public static String DATABASE_FILE_PREFIX;   
	/**
	 * The order must match the ModeDataBase ordinals that index this array.
	 */
	public static final String[] DATABASES_NAMES = { "_translate_ab.db", "_translate_ba.db", "_index_ab.db", "_grammar_ba.db", "_grammar_ab.db"};
	public static final String[] DATABASES_SPECIALS = { "_grammar_ba.db"};
	
	public static String DATABASE_FILE_MAIN_PATH;
	public static String DATABASE_FILE_ANOTHER_PATH;
	
	/*
	 *  database version
	 */
	public static final int DB_Vers = 3;
	public static final String PREF_DB_KEY = "preferences_db_storage";
	public static final String PREF_DB_PATH = "db_name";
	public static final String PREF_DB_Storage = "db_storage";
	
	/**
	 * True only for an exact match with an entry of DATABASES_SPECIALS.
	 */
	public static boolean IS_DATABASES_MAIN(String databaseName) {
		
		for (String database : DATABASES_SPECIALS) {
			if (databaseName.equals(database))
				return true;
		}
		
		return false;
	}
}
