/*
 * Holds the constant contract for a content provider with three tables: poems, authors and
 * sentences. Each nested class gives its table name, URI paths, collection URI, cursor MIME types,
 * column names and sort orders, and inherits _ID and _COUNT from BaseColumns. Every CONTENT_URI is
 * built from the shared AUTHORITY plus that class's PATH_MULTIPLE, so changing AUTHORITY moves all
 * three.
 */
package com.hm.poetry.recite.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class DataTables 
{
	public static final String AUTHORITY = "com.hm.poetry.recite.provider"; 
	
	/**
	 * Poem table contract; the column constants below are the SQL column names used in
	 * peotry_table.
	 */
	public static final class DataColumns implements BaseColumns
	{
        public static final String TABLE_NAME = "peotry_table";
        /**
         * In UriMatcher pattern syntax '#' matches one numeric segment, so this form addresses a
         * single row by id; only the multiple path is turned into a Uri here.
         */
        public static final String PATH_SINGLE = "peotry/#";
        public static final String PATH_MULTIPLE = "peotrys";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE);
        /**
         * CURSOR_DIR_BASE_TYPE is vnd.android.cursor.dir, giving vnd.android.cursor.dir/peotryitem
         * for a set of rows; the item type below uses vnd.android.cursor.item for one row.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/peotryitem";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/peotryitem";
        
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String AUTHOR = "author";
        public static final String TYPE = "type";
        public static final String COMMENT = "comment";
        public static final String RHYME = "rhyme";
        public static final String APPRECIATION = "appreciation";
        public static final String COLLECTED = "collected";
        public static final String POETRYID = "poetryid";
        public static final String RESERVE1 = "reserve1";
        public static final String RESERVE2 = "reserve2";
        
        /**
         * Same suffix as the MIME types above, kept as its own constant.
         */
        public static final String MIME_ITEM = "peotryitem";
        /**
         * _ID here names the _id column from BaseColumns; SQLite matches identifiers without
         * regard to case, so this sorts by row id, highest first for DESC.
         */
        public static final String DEFAULT_SORT_ORDER = "_ID DESC";
        public static final String ASC_SORT_ORDER = "_ID ASC";
	}
	
	/**
	 * Author table contract, laid out like DataColumns but with name and content columns.
	 */
	public static final class AuthorColumns implements BaseColumns
	{
        public static final String TABLE_NAME = "author_table";
        public static final String PATH_SINGLE = "author/#";
        public static final String PATH_MULTIPLE = "authors";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE);
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/authoritem";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/authoritem";
        
        public static final String NAME = "name";
        /**
         * Same column name as DataColumns.CONTENT, but it lives in a different table.
         */
        public static final String CONTENT = "content";
        public static final String RESERVE1 = "reserve1";
        public static final String RESERVE2 = "reserve2";
        
        public static final String MIME_ITEM = "authoritem";
        public static final String DEFAULT_SORT_ORDER = "_ID DESC";
        public static final String ASC_SORT_ORDER = "_ID ASC";
        
	}
	
	
	public static final class SentenceColumns implements BaseColumns
	{
        public static final String TABLE_NAME = "sentence_table";
        public static final String PATH_SINGLE = "sentence/#";
        public static final String PATH_MULTIPLE = "sentences";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE);
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/sentenceitem";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/sentenceitem";
        
        /**
         * Upper-case column names; SQLite treats them the same as any other spelling of the same
         * letters in queries.
         */
        public static final String TYPE = "TYPE";
        public static final String SENTENCEFROM = "SENTENCEFROM";
        
        public static final String CONTENT = "content";
        public static final String RESERVE1 = "reserve1";
        public static final String RESERVE2 = "reserve2";
        
        public static final String MIME_ITEM = "sentenceitem";
        public static final String DEFAULT_SORT_ORDER = "_ID DESC";
        public static final String ASC_SORT_ORDER = "_ID ASC";
        
	}
	

}
