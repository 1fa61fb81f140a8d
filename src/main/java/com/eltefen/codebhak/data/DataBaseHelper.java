/*
 * Opens an SQLCipher database file with a password, and holds helpers that rebuild its tables and
 * unpack a database from the app's assets. The constructor resolves the file location from the
 * storage preference, then opens the file once with the given key and closes it; DataBaseObjects
 * then calls getReadableDatabase with the same key. Table rebuilding takes a table-to-column-type
 * map, rebuilds each table in place, then recreates it in a database from DBHelper and copies its
 * rows there. Asset unpacking tries a plain name, then .zip and .gz names, and extracts zip
 * entries into the database folder.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Manipulating with database
 * 
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	
	  private static final String TAG = "DBHelper";
	  private static final String ASSET_DB_PATH = "databases";
	  private Context mContext;
	  private String mPackageName;
	  private String mSdStorage;
	  private String mDatabasePath;
	  private String mUpgradePathFormat;
	  private String mDbName;
	  private int mVersion;
	  private SharedPreferences sharedPreferences;
	  private String mFileName;
      private DataBaseHelper dataBaseHelper;
      private String mAssetPath;
	  
	  private DBHelper dbHelper;
	  SQLiteDatabase database;

	  /**
	   * When the storage preference is "sd", dbName is used as a full path; otherwise
	   * getDatabasePath places the bare name in the app's default database folder.
	   */
	  public DataBaseHelper(Context context, String dbName, String password) {
	    super(context,dbName,null,DataBaseProperty.DB_Vers);
	    mContext = context;
	    mPackageName = context.getPackageName();
	    mDbName = dbName;
	    mVersion = DataBaseProperty.DB_Vers;
	    // The SQLCipher native libraries must be loaded before any database is opened, so this
	    // call has to stay ahead of openDatabase.
	    SQLiteDatabase.loadLibs(mContext);
	    
	    SharedPreferences sharedpreferences = mContext.getSharedPreferences(DataBaseProperty.PREF_DB_KEY,Context.MODE_PRIVATE);
	    String dbStorage = sharedpreferences.getString(DataBaseProperty.PREF_DB_Storage, "");
	    
	    StringBuilder dbPath = new StringBuilder();
	    
	    if (dbStorage.equals("sd")) {
	    	dbPath.append(mDbName);
	    } else {
	    	dbPath.append(mContext.getDatabasePath(mDbName));
	    }
	    
	    // open the database with the given key and close it again
	    database = SQLiteDatabase.openDatabase(dbPath.toString(), password, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    
	    // If the key cannot open the file, openDatabase throws and the constructor fails.
	    database.close();
	    
	  }
	  
	  @Override
	  public void onCreate(SQLiteDatabase db) {}
	  
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	  /**
	   * Base64 of the SHA hash of the first app signature
	   * @param context
	   * @return encoded hash, or an empty string if it can not be read
	   */
	  public String setImageView(final Context context) {
		  // Only the first signature is hashed; an empty signature array or any exception gives
		  // the empty string.
		  try {
			   Signature[] signatures = context.getPackageManager().getPackageInfo(
			     context.getPackageName(),
			     PackageManager.GET_SIGNATURES).signatures;
				   if (signatures.length > 0) {
				    Signature signature = signatures[0];
				    MessageDigest md = MessageDigest.getInstance("SHA");
				    md.update(signature.toByteArray());
				    
				    return Base64.encodeToString(md.digest(), Base64.DEFAULT);
				   }
			  } catch (Exception e) {}
				  
		  return "";
	  }
	  
	  public void setSdCardDataBasePath() {}
	  
	  private void openOrCreateDatabase() {}
	  
	  /**
	   * Rebuilds every table except android_metadata
	   */
	  private void chageDb(HashMap<String, HashMap<String, String>> tables) {
		  // Tables are rebuilt one at a time, and android_metadata is left as it is.
		  for (String tableName : tables.keySet()) {
			  HashMap<String, String> columns = tables.get(tableName);
			  if (!tableName.equals("android_metadata")) {
				  creteQuery(tableName, columns);
			  }
		  }
	  }
	  
	  private void creteQuery(String tableName, HashMap<String, String> columns) {
		  // Example for table words with columns id and term of type text: ALTER TABLE words
		  // RENAME TO `wordsOld`, CREATE TABLE words(_id INTEGER PRIMARY KEY , `term`  text ),
		  // INSERT INTO words(_id , `term` ) SELECT id , term FROM wordsOld, then DROP TABLE
		  // wordsOld. The three column lists come from one loop, so they share the map's order.
		  String renameQuery = "ALTER TABLE " + tableName + " RENAME TO `" + tableName + "Old`";
		  String createQuery = "CREATE TABLE " + tableName + "(";
		  String insertQuery = "INSERT INTO " + tableName + "(";
		  String dropQuery = "DROP TABLE " + tableName + "Old";
		  String selectQuery = "SELECT ";
		  
		  for (String column : columns.keySet()) {
			  String type = columns.get(column);
			  if (column.equals("id")) {
				  createQuery = createQuery + "_id INTEGER PRIMARY KEY , ";
				  insertQuery = insertQuery + "_id , ";
			  } else {
				  createQuery = createQuery + "`" + column + "`  " + type + " , ";
				  insertQuery = insertQuery + "`" + column + "` , ";
			  }
			  selectQuery = selectQuery + column + " , ";
		  }
		  
		  // Cutting two characters removes the trailing ", ", so the column map must not be empty.
		  createQuery = createQuery.substring(0, createQuery.length() - 2) + ")";
		  selectQuery = selectQuery.substring(0, selectQuery.length() - 2) + " FROM " + tableName + "Old";
		  
		  exequteDatabase(renameQuery, createQuery, insertQuery.substring(0, insertQuery.length() - 2) + ") " + selectQuery, dropQuery, createQuery);
		  creteNewDatabase(createQuery, selectQuery, tableName, columns);
	  }
	  
	  private void exequteDatabase(String renameQuery, String createQuery, String copyQuery, String dropQuery, String newTableQuery) {
		  // The rename must come first so the new table can take the original name, and the drop
		  // must come last so the old rows still exist when they are copied.
		  database.execSQL(renameQuery);
		  database.execSQL(createQuery);
		  database.execSQL(copyQuery);
		  database.execSQL(dropQuery);
	  }
	  
	  private void creteNewDatabase(String createQuery, String selectQuery, String tableName, HashMap<String, String> columns) {
		  dbHelper = new DBHelper(mContext);
		  android.database.sqlite.SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
		  writableDatabase.execSQL(createQuery);
		  Log.w(TAG, createQuery);
		  
		  // drop the trailing "Old" so rows are read from the rebuilt table
		  Cursor cursor = database.rawQuery(selectQuery.substring(0, selectQuery.length() - 3), null);
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
			  String columnNames = "";
			  String values = "";
			  for (String column : columns.keySet()) {
				  String value = cursor.getString(cursor.getColumnIndex(column));
				  columnNames = columnNames + column + ", ";
				  // sqlEscapeString wraps each value in single quotes and doubles any quotes
				  // inside it, so every column is inserted as a string literal.
				  values = values + DatabaseUtils.sqlEscapeString("" + value) + ", ";
			  }
			  // One INSERT is run per row, for example INSERT INTO words ( term ) VALUES ( 'it''s'
			  // ).
			  String insertQuery = "INSERT INTO " + tableName + " ( " + columnNames.substring(0, columnNames.length() - 2) + " )";
			  String valuesQuery = " VALUES ( " + values.substring(0, values.length() - 2) + " )";
			  writableDatabase.execSQL(insertQuery + valuesQuery);
			  cursor.moveToNext();
		  }
		  Log.w(TAG, "INSERT FINISH");
		  cursor.close();
	  }
	  
	  private void copyDatabaseFromAssets() {
		    Log.w(TAG, "copying database from assets..." + mDbName);
		    // mAssetPath and mDatabasePath are set by setAssetAndDataBasePath, so that method must
		    // run first.
		    String path = mAssetPath;
		    InputStream dbPathStream;
		 
		    boolean isZip = false;
		 
		    try {
		      // try uncompressed
		      dbPathStream = mContext.getAssets().open(path);
		    } catch (IOException e) {
		      try {
		    	// try zip
		    	dbPathStream = mContext.getAssets().open(path + ".zip");
		        isZip = true;
		      } catch (IOException e2) {
		        // try gzip
		        try {
		          dbPathStream = mContext.getAssets().open(path + ".gz");
		        } catch (IOException e3) {
		          // Only when the plain, .zip and .gz names all fail is an SQLiteException thrown,
		          // and it carries the last lookup's stack trace.
		          SQLiteException se =  new SQLiteException("Missing " + mAssetPath + " file (or .zip, .gz archive) in assets, or target folder not writable");
		          se.setStackTrace(e3.getStackTrace());
		          throw se;
		        }
		      }
		    }
		 
		    try {
		      File directory = new File(this.mDatabasePath + "/");
		      if (!directory.exists()) {
		          // mkdir creates only the last folder, so the parent must already exist.
		          directory.mkdir();
		      }
		      if (isZip) getFileFromZip(dbPathStream,this.mDatabasePath);
		    } catch (RuntimeException e) {
		      // Runtime exceptions pass through unchanged; any other exception is wrapped in an
		      // SQLiteException that names the target path.
		      throw e;
		    } catch (Exception e) {
		      // getFileFromZip passes its IOException on unchecked
		      SQLiteException se =  new SQLiteException("Unable to write " + mDatabasePath + " to data directory");
		      se.setStackTrace(e.getStackTrace());
		      throw se;
		    }
		  }
	
	  private native String getimageview(String pkg);
	  
	  /**
	   * Checks the version and name, then derives the asset path and the target path from the file
	   * name saved under the "fileName" preference.
	   */
	  private void setAssetAndDataBasePath(String dbPath) {
		  
		    if (mVersion < 1) {
		        throw new IllegalArgumentException("Version must be >= 1, was " + mVersion);
		    }
		    if (mDbName == null) {
		        throw new IllegalArgumentException("Database name cannot be null");
		    }
		    
		    sharedPreferences = mContext.getSharedPreferences("fileName", Context.MODE_PRIVATE);
			mFileName = sharedPreferences.getString("fileName", "");
			
			// get path to assets
			mAssetPath = ASSET_DB_PATH + "/" + mFileName;
	        
	        // A null dbPath falls back to the databases folder inside the app's data directory.
	        mDatabasePath = dbPath == null 
	                ? (mContext.getApplicationInfo().dataDir + "/databases")
	                : dbPath;
	      
	        // The two %s slots take version numbers: with file name x.db and versions 2 and 3, the
	        // result is databases/x.db_upgrade_2-3.sql.
	        mUpgradePathFormat = ASSET_DB_PATH + "/" + mFileName + "_upgrade_%s-%s.sql";
	  }
	  
	  
	  /**
	   * Copies in 4096-byte chunks until read returns zero or less, then flushes and closes both
	   * streams, so callers must not use either stream afterwards.
	   */
	  public static void writeExtractedFileToDisk(InputStream in, OutputStream outs) throws IOException {
	        byte[] buffer = new byte[4096];
	        int length;
	        while ((length = in.read(buffer)) > 0){
	           outs.write(buffer, 0, length);
	        }
	 
	        outs.flush();
	        outs.close();
	        in.close();
	  }
	  
	  /**
	   * Writes each zip entry to dstFolder under the entry's own name, then sets a true "copy"
	   * flag in the "isCopyFinished" preferences.
	   */
	  public void getFileFromZip(InputStream zipFileStream, String dstFolder) {
		  
		  try {
 		   String filename;
 		   byte[] buffer = new byte[4096];
 		   int count;
 		   
 		   ZipInputStream zis = new ZipInputStream(zipFileStream);
 		   ZipEntry ze;
 	     
 		   while ((ze = zis.getNextEntry()) != null) {
 			  filename = ze.getName();
 			  File newFile = new File(dstFolder + File.separator + filename);
 			  
 			  // Existing files are never overwritten, so running this again leaves earlier files
 			  // as they are.
 			  if (!newFile.getAbsoluteFile().exists())
 			  {
 				Log.w(TAG, "DataBase file " + filename +" created");
 				  
 				// create all non exists folders
 				new File(newFile.getParent()).mkdirs();
 				FileOutputStream fout = new FileOutputStream(newFile);
 				while ((count = zis.read(buffer)) > 0) {
 	                  fout.write(buffer, 0, count);
 				}
 				fout.close();
 			  }
 			  else
 			  {
 				Log.w(TAG, "DataBase file " + filename +" already exist");
 			  }
 		   }
 	        
 		   zis.closeEntry();
 		   zis.close();
 		   
 		   // The flag is written only after every entry has been processed without an IOException,
 		   // and commit stores it before the method returns.
 		   SharedPreferences sharedpreferences = mContext.getSharedPreferences("isCopyFinished", Context.MODE_PRIVATE);
 		   SharedPreferences.Editor editor = sharedpreferences.edit();
 		   editor.putBoolean("copy", true);
 		   editor.commit();

 		   System.out.println("Done");
 		  
 	   } catch(IOException ex){
 	      throw sneakyThrow(ex);
 	   } 
 	  }
	  
	  // rethrows a checked exception without declaring it
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		  // The unchecked cast to T is erased, so the original checked exception is thrown
		  // unchanged. The RuntimeException return type only lets callers write throw
		  // sneakyThrow(ex).
		  throw (T) thrown;
	  }
	 
}
