/*
 * Reads the table names of an SQLCipher database from sqlite_master and maps each table to its
 * column names and value types, in the table-to-columns shape that chageDb takes. Instance creates
 * a new object bound to the given database and stores it in the static field, replacing any
 * earlier one.
 */
package com.eltefen.codebhak.data;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database table structure
 *  
 */
public class DataBaseTableStructure extends HashMap<String,HashMap<String,String>> {
	
	 private String TAG = "MyLog";
	 
	 private SQLiteDatabase mDatabase;
	 private HashMap<String,String> columnType; 
	 private HashMap<String,HashMap<String,String>> dataBaseMap;
	 public static DataBaseTableStructure dataBaseTableStructure;
	 private ArrayList<String> arrTblNames;
	 
	 public static DataBaseTableStructure Instance(SQLiteDatabase db) {
		 
		 dataBaseTableStructure = new DataBaseTableStructure();
		 dataBaseTableStructure.setUpDatabse(db);
		 return dataBaseTableStructure;
	 }
	 
	 private void setUpDatabse(SQLiteDatabase db) {
		 dataBaseMap = new HashMap<String, HashMap<String,String>>();
		 arrTblNames = new ArrayList<String>();
		 mDatabase = db; 
	 }
	 
	 public ArrayList<String> getAllTables() {
		 
		 Cursor c1 = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		  c1.moveToFirst();
		  while (!c1.isAfterLast()) {       
			     arrTblNames.add(c1.getString(c1.getColumnIndex("name")));
			     c1.moveToNext();
		  }
		  c1.close();
		  
		  return arrTblNames;
		 
	 }
	 
	 public HashMap<String, HashMap<String, String>> getDataBaseMap() {
		  
		  Cursor c1 = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		  c1.moveToFirst();
		  while (!c1.isAfterLast()) {       
			     arrTblNames.add(c1.getString(c1.getColumnIndex("name")));
			     c1.moveToNext();
		  }
		  c1.close();

		  for (int i = 0; i < arrTblNames.size(); i++) {
		      Cursor c2 = mDatabase.rawQuery("SELECT * FROM " + arrTblNames.get(i), null);
		      c2.moveToFirst();
		      
		      // Column names come from the result header, so they are known even for an empty
		      // table; this cursor is closed before the per-column queries.
		      String[] columnNames = c2.getColumnNames();
		      c2.close();		     
		      columnType = new HashMap<String, String>();
		    
		      for (String columnName : columnNames) {
		    	  
		    	  // typeof is read from the first row only, so the stored type is that row's
		    	  // storage class, such as integer or null, not the declared type. A table with no
		    	  // rows gets text for every column.
		    	  Cursor cursor = mDatabase.rawQuery("select typeof ("+ columnName +") from " + arrTblNames.get(i), null);
		    	  cursor.moveToFirst();     
		    	  
		    	  if (cursor.getCount()>0)
				    	  columnType.put(columnName, cursor.getString(0));
				  else
					  columnType.put(columnName, "text");
		    		  
		    	  cursor.close();
		      }
		      // A fresh column map for each table keeps tables from sharing entries.
		      dataBaseMap.put(arrTblNames.get(i), columnType);
		   }
		   
		   Log.w(TAG,"Database HashMap Creating Successfuly");
		  
		   return dataBaseMap;
	  }
 
}
