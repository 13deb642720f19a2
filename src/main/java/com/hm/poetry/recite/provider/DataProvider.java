/*
 * Serves three SQLite tables, for poems, authors and sentences, from one database, choosing the
 * table by the URI path. onCreate opens a writable database and, on success, stores itself in the
 * static pThis so DataManager can start and end transactions on that same database around its
 * batch inserts. Queries default to newest-first order. Inserts and deletes notify observers;
 * updates do not. DBOpenHelper creates the schema the first time the database is opened.
 */
package com.hm.poetry.recite.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DataProvider extends ContentProvider {

	private static final String TAG = "poetry_db";

	private static final String DATABASE_NAME = "TANGPOETRYDB";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Set only once onCreate has obtained a database; stays null before that, and callers test it
	 * before using the transaction methods.
	 */
	public static DataProvider pThis = null;

	private SQLiteDatabase db;
	private static final UriMatcher uriMatcher;
	/**
	 * Codes returned by uriMatcher.match; each maps one URI path to one table in query, getType,
	 * insert, update and delete.
	 */
	private static final int POETRYDATA = 0;
	private static final int AUTHORDATA = 1;
	private static final int SENTENCEDATA = 2;

	static {
	    // Only these exact paths match. A URI with an id appended, such as the one insert returns,
	    // matches nothing, and query, insert, update and delete throw on it.
	    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	    uriMatcher.addURI("com.hm.poetry.recite.provider", "peotrys", POETRYDATA);
	    uriMatcher.addURI("com.hm.poetry.recite.provider", "authors", AUTHORDATA);
	    uriMatcher.addURI("com.hm.poetry.recite.provider", "sentences", SENTENCEDATA);
	}
	
	protected DBOpenHelper mDBOpenHelper;

	// ===========================================
	// ContentProvider
	// ===========================================

	@Override
	public boolean onCreate() {
		mDBOpenHelper = new DBOpenHelper(getContext());
		// On first use this runs DBOpenHelper.onCreate, which creates the three tables.
		db = mDBOpenHelper.getWritableDatabase();
		Log.d(TAG, "=========================>DBOpenHelper onCreate()");

		boolean result;
		if (db == null) {
			result = false;
		} else {
			result = true;
			DataProvider.pThis = this;
		}

		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

	    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		
		// Each known path selects one table and falls back to _ID DESC when no sort order is
		// given; DataManager always passes _ID ASC.
		switch (uriMatcher.match(uri)) {
	    		case AUTHORDATA:
			    qb.setTables("author_table");
			    if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_ID DESC";
			    } else {
				orderBy = sortOrder;
			    }
			    break;
	    		case POETRYDATA:
	    	            qb.setTables("peotry_table");
	    	            if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_ID DESC";
	    	            } else {
				orderBy = sortOrder;
	    	            }
	    	            break;
	    		case SENTENCEDATA:
	    	            qb.setTables("sentence_table");
	    	            if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "_ID DESC";
	    	            } else {
				orderBy = sortOrder;
	    	            }
	    	            break;
	    	        default:
		    	    	throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// No grouping or having clause; selection and selectionArgs go to SQLite exactly as given.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Ties the cursor to this URI so observers registered on the cursor hear about changes
		// reported for that URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		String type;
	    	switch (uriMatcher.match(uri)) {
	    		case AUTHORDATA:
	    	            type = "vnd.android.cursor.dir/authoritem";
	    	            break;
	    		case POETRYDATA:
	    	            type = "vnd.android.cursor.dir/peotryitem";
	    	            break;
	    		case SENTENCEDATA:
	    	            type = "vnd.android.cursor.dir/sentenceitem";
	    	            break;
	    	        default:
	    	    	throw new IllegalArgumentException("Unknown URI " + uri);
	    	}
		
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
	    	ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowId;
		Uri myUri = null;
		switch (uriMatcher.match(uri)) {
        		case AUTHORDATA:
        	            // The nullColumnHack lets an empty ContentValues still insert a row, with
        	            // name left NULL.
        	            rowId = db.insert("author_table", "name", values);
        	            // SQLiteDatabase.insert returns -1 on failure, so myUri stays null and
        	            // DataManager treats the insert as failed.
        	            if (rowId > 0) {
        	                myUri = ContentUris
        				.withAppendedId(
        						DataTables.AuthorColumns.CONTENT_URI,
        						rowId);
        	                getContext().getContentResolver().notifyChange(myUri, null);
        	            }
		    break;
        		case POETRYDATA:
        	            rowId = db.insert("peotry_table", "poetryid", values);
        	            if (rowId > 0) {
        	                myUri = ContentUris
        				.withAppendedId(
        						DataTables.DataColumns.CONTENT_URI,
        						rowId);
        	                getContext().getContentResolver().notifyChange(myUri, null);
        	            }
		    break;
        		case SENTENCEDATA:
        	            rowId = db.insert("sentence_table", "content", values);
        	            if (rowId > 0) {
        	                myUri = ContentUris
        				.withAppendedId(
        						DataTables.SentenceColumns.CONTENT_URI,
        						rowId);
        	                getContext().getContentResolver().notifyChange(myUri, null);
        	            }
		    break;
        	        default:
		    throw new IllegalArgumentException(
			    "Unknown URI " + uri);
		}

		return myUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;
		switch (uriMatcher.match(uri)) {
    		case AUTHORDATA:
    	            count = db.delete("author_table", where, whereArgs);
		    break;
    		case POETRYDATA:
    	            count = db.delete("peotry_table", where, whereArgs);
		    break;
    		case SENTENCEDATA:
    	            count = db.delete("sentence_table", where, whereArgs);
		    break;
	        default:
	    	    throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the collection URI are notified after every delete, even when no row was
		// removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count;
		
		switch (uriMatcher.match(uri)) {
    		case AUTHORDATA:
    	            count = db.update("author_table", values, where, whereArgs);
		    break;
    		case POETRYDATA:
    	            count = db.update("peotry_table", values, where, whereArgs);
		    break;
    		case SENTENCEDATA:
    	            count = db.update("sentence_table", values, where, whereArgs);
		    break;
	        default:
	    	    throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// No change notification is sent, so cursors watching the table are not told about updated
		// collected flags.
		return count;
	}
	
    	/**
    	 * Callers must pair beginTransaction with endTransaction and call setTransactionSuccessful
    	 * in between to commit; otherwise SQLiteDatabase rolls the work back. All three methods do
    	 * nothing while db is null.
    	 */
    	public void beginTransaction(){
    	    if(db != null){
    	       db.beginTransaction();
    	    }
    	}
    	
    	public void endTransaction(){
    	    if(db != null){
    		db.endTransaction();
    	    }
    	}
    	
    	public void setTransactionSuccessful(){
    	    if(db != null){
    		db.setTransactionSuccessful();
    	    }
    	}
    	
	// ===========================================
	// DBOpenHelper
	// ===========================================

	public static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			// Opens the TANGPOETRYDB file at schema version 1 with the default cursor factory.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		    	createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
		        // Moving to a newer version drops all three tables and recreates them, so every
		        // stored poem, author and sentence is lost.
		        if(oldVersion < newVersion){
		            try{
		        	db.execSQL("DROP TABLE IF EXISTS peotry_table");
		        	db.execSQL("DROP TABLE IF EXISTS author_table");
		        	db.execSQL("DROP TABLE IF EXISTS sentence_table");
		        	createTable(db);
		            }catch(SQLException e){
		        	e.printStackTrace();
		            }
		        }

		        onCreate(db);
		}
		
		/**
		 * Creates the three tables in order; an SQLException from any statement is caught and
		 * logged, and the statements after it are not run.
		 */
		private void createTable(SQLiteDatabase db){
		    try {
            // _id is SQLite's row id alias and is separate from poetryid, the id DataManager looks
            // poems up by; reserve1 holds the author's pinyin.
            db.execSQL("CREATE TABLE peotry_table ("
            		+ "_id INTEGER PRIMARY KEY,"
            		+ "poetryid INTEGER,"
            		+ "type INTEGER,"
            		+ "title TEXT,"
            		+ "author TEXT,"
            		+ "content TEXT,"
            		+ "comment TEXT,"
            		+ "rhyme TEXT,"
            		+ "appreciation TEXT,"
            		+ "collected INTEGER,"
            		+ "reserve1 TEXT,"
            		+ "reserve2 TEXT);");
        
            db.execSQL("CREATE TABLE author_table ("
                          + "_id INTEGER PRIMARY KEY,"
                          + "name TEXT,"
                          + "content TEXT,"
                          + "reserve1 TEXT,"
                          + "reserve2 TEXT);");
            
            // SQLite column names are case-insensitive, so the uppercase TYPE and SENTENCEFROM
            // match however DataManager spells them.
            db.execSQL("CREATE TABLE sentence_table ("
                          + "_id INTEGER PRIMARY KEY,"
                          + "content TEXT,"
                          + "SENTENCEFROM TEXT,"
                          + "TYPE INTEGER,"
                          + "reserve1 TEXT,"
                          + "reserve2 TEXT);");
            
            Log.e(TAG, "Creating db");
        } catch (SQLException e) {
            e.printStackTrace();

            Log.e(TAG, "Creating error");
        }
		}
	}
}
