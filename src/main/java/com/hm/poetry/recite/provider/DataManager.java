/*
 * Reads and writes poems, author profiles and sentences through a ContentResolver, one DataTables
 * content URI per table. A poem's title, content, comment, rhyme and appreciation are stored as
 * XML strings built here by hand, and XmlParser turns them back into objects on read. One shared
 * instance is created from the first Context passed to getInstance. The batch inserts wrap their
 * row inserts in a transaction on DataProvider.pThis when that provider is set. Every query closes
 * its cursor before returning.
 */
package com.hm.poetry.recite.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.hm.poetry.recite.data.AuthorInfo;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.PinYinData;
import com.hm.poetry.recite.data.Poetry;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.data.Sentence;

import java.util.ArrayList;
import java.util.Random;

public class DataManager {
    private Context mContext = null;
    /**
     * Shared instance; once set it is never cleared, so each caller gets the same object.
     */
    private static DataManager pthis = null;
    private ContentResolver contentResolver;
    // Constructor of this class.
    private DataManager(Context ctx) {
        mContext = ctx;
        // Cached once; every query, insert, update and delete in this class goes through this
        // resolver.
        contentResolver = mContext.getContentResolver();
    }
    
    /**
     * Only the first call's ctx is used; later calls return the existing instance and ignore their
     * argument.
     */
    public static DataManager getInstance(Context ctx) {
        if (pthis == null) {
            pthis = new DataManager(ctx);
        }
        return pthis;
    }
    
    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static DataManager getInstance() {
	return pthis;
    }

    /**
     * Null where clauses remove every row of the poem, author and sentence tables; the three row
     * counts go only to the log.
     */
    public void deleteAllData() {
        int num1 = contentResolver.delete(DataTables.DataColumns.CONTENT_URI, null, null);
        int num2 = contentResolver.delete(DataTables.AuthorColumns.CONTENT_URI, null, null);
        int num3 = contentResolver.delete(DataTables.SentenceColumns.CONTENT_URI, null, null);
        Log.e("poetry_db", "deleteAllData num1="+num1+" num2="+num2+" num3="+num3);
    }
    
    /**
     * Returns every poem in _id order without body text, or null when the query fails or finds no
     * rows, because an empty cursor already reports isAfterLast.
     */
    public ArrayList<BasePoetry> getAllSubPoetry() {
        ArrayList<BasePoetry> basePoetryList = null;
        Cursor pCur = contentResolver.query(DataTables.DataColumns.CONTENT_URI, null, null, null, "_ID ASC");
        if (pCur != null) {
            if (!pCur.isAfterLast()) {
                basePoetryList = new ArrayList<BasePoetry>();
                // A fresh cursor sits before the first row, so the first moveToNext lands on row
                // one and the loop visits each row exactly once.
                while(pCur.moveToNext()) {
                    BasePoetry data = getBasePoetry(pCur);
                    if (data != null) {
                        basePoetryList.add(data);
                    }
                }
            }
        }

        if (pCur != null) {
            pCur.close();
        }

        return basePoetryList;
    }
    
    /**
     * Looks up by the poetryid column, not _id; the id is quoted as text and SQLite's integer
     * affinity still lets it match, e.g. id 12 gives poetryid = '12'.
     */
    public Poetry getPoetryById(int id) {
	Poetry p = null;
	String strQuery = new String("poetryid = '" + id+"'");
	Cursor pCur = contentResolver.query(DataTables.DataColumns.CONTENT_URI, null, strQuery, null, "_ID ASC");
	if (pCur != null) {
	    // Only the first matching row is read; null is returned when nothing matches or the query
	    // fails.
	    if (!pCur.isAfterLast() && pCur.moveToFirst()) {
		p = getPoetry(pCur);
	    }
	}

	if (pCur != null) {
	    pCur.close();
	}
	
	return p;
    }
    
    /**
     * Same pattern as getAllSubPoetry, filtered by type; returns null rather than an empty list
     * when no poem has that type.
     */
    public ArrayList<BasePoetry> getPoetry(int poetryType) {
        ArrayList<BasePoetry> basePoetryList = null;
        String strQuery = new String("type = '" + poetryType+"'");
        Cursor pCur = contentResolver.query(DataTables.DataColumns.CONTENT_URI, null, strQuery, null, "_ID ASC");
        if (pCur != null) {
            if (!pCur.isAfterLast()) {
                basePoetryList = new ArrayList<BasePoetry>();
                while(pCur.moveToNext()) {
                    BasePoetry data = getBasePoetry(pCur);
                    if (data != null) {
                        basePoetryList.add(data);
                    }
                }
            }
        }

        if (pCur != null) {
            pCur.close();
        }
        
        return basePoetryList;
    }
    
    /**
     * The author name goes through a bound argument, so quotes in it need no escaping;
     * String.valueOf turns a null name into the text "null".
     */
    public ArrayList<BasePoetry> getPoetry(String name) {
	ArrayList<BasePoetry> basePoetryList = null;
	String strQuery = new String("author = ?");
	String[] args = new String[] { String.valueOf(name) };
	Cursor pCur = contentResolver.query(DataTables.DataColumns.CONTENT_URI, null, strQuery, args, "_ID ASC");
	if (pCur != null) {
	    if (!pCur.isAfterLast()) {
		basePoetryList = new ArrayList<BasePoetry>();
		while(pCur.moveToNext()) {
		    BasePoetry data = getBasePoetry(pCur);
		    if (data != null) {
			basePoetryList.add(data);
		    }
		}
	    }
	}

	if (pCur != null) {
	    pCur.close();
	}
	
	return basePoetryList;
    }
    
    /**
     * Unlike the other list queries this starts with an empty list, so callers get an empty list,
     * never null, when nothing is collected.
     */
    public ArrayList<BasePoetry> getCollectPoetry() {
	ArrayList<BasePoetry> basePoetryList = new ArrayList<BasePoetry>();
	String strQuery = new String("collected = '1'");
	Cursor pCur = contentResolver.query(DataTables.DataColumns.CONTENT_URI, null, strQuery, null, "_ID ASC");
	if (pCur != null) {
	    if (!pCur.isAfterLast()) {
		while(pCur.moveToNext()) {
		    BasePoetry data = getBasePoetry(pCur);
		    if (data != null) {
			basePoetryList.add(data);
		    }
		}
	    }
	}

	if (pCur != null) {
	    pCur.close();
	}
	
	return basePoetryList;
    }
    
    /**
     * Builds a full Poetry from the current row: title and body columns are parsed from the stored
     * XML, and the author's pinyin comes from the reserve1 column, which insertPoetry fills.
     */
    private Poetry getPoetry(Cursor c) {
	Poetry data = null;
	if (c != null) {
	    if (!c.isAfterLast()) {
		data = new Poetry();
		data.id = c.getInt(c.getColumnIndex("poetryid"));
		data.type = c.getInt(c.getColumnIndex("type"));
		String tmp = c.getString(c.getColumnIndex("title"));
		data.title = XmlParser.parsePinYinDataXml(mContext, tmp);
		data.author = new PinYinData();
		data.author.data = c.getString(c.getColumnIndex("author"));
		data.author.pinyin = c.getString(c.getColumnIndex("reserve1"));
		tmp = c.getString(c.getColumnIndex("content"));
		data.contentList = XmlParser.parsePinYinListXml(mContext, tmp);
		tmp = c.getString(c.getColumnIndex("comment"));
		data.commentList = XmlParser.parseParagraphXml(mContext, tmp);
		tmp = c.getString(c.getColumnIndex("rhyme"));
		data.rhymeList = XmlParser.parseParagraphXml(mContext, tmp);
		tmp = c.getString(c.getColumnIndex("appreciation"));
		data.appreciationList = XmlParser.parseParagraphXml(mContext, tmp);
		// The column is written as 1 or 0 by insertPoetry and updateCollect; any value other than
		// 1 reads as not collected.
		data.isCollected = (c.getInt(c.getColumnIndex("collected")) == 1) ? true : false;
	    }
	}

	return data;
    }
    
    /**
     * Lighter read used by the list queries: it fills id, type, author, title and collected but
     * skips content, comment, rhyme and appreciation.
     */
    private BasePoetry getBasePoetry(Cursor c) {
        BasePoetry data = null;
        if (c != null) {
            if (!c.isAfterLast()) {
                data = new BasePoetry();
                data.id = c.getInt(c.getColumnIndex("poetryid"));
                data.type = c.getInt(c.getColumnIndex("type"));
                data.author = new PinYinData();
                data.author.data = c.getString(c.getColumnIndex("author"));
                data.author.pinyin = c.getString(c.getColumnIndex("reserve1"));
                String tmp = c.getString(c.getColumnIndex("title"));
                data.title = XmlParser.parsePinYinDataXml(mContext, tmp);
                data.isCollected = (c.getInt(c.getColumnIndex("collected")) == 1) ? true : false;
            }
        }

        return data;
    }

    /**
     * Overwrites the type field of every poem in the list before inserting it. The first failed
     * insert returns false, and endTransaction then runs without setTransactionSuccessful, so
     * SQLite rolls back the poems already inserted in this batch.
     */
    public boolean insertPoetry(ArrayList<Poetry> poetryList, int type)
    {
        if(DataProvider.pThis != null){
            DataProvider.pThis.beginTransaction();
        }
        try {
            for (Poetry data : poetryList) {
                // save the info to database
                data.type = type;
                if (!insertPoetry(data)) {
                    return false;
                }
            }
            
            if(DataProvider.pThis != null){
                DataProvider.pThis.setTransactionSuccessful();
            }
            
            return true;
        } 
        finally {
            if(DataProvider.pThis != null){
                DataProvider.pThis.endTransaction();
            }
        }
        
    }
    
    /**
     * Produces <yinpin>pinyin</yinpin><data>text</data>; for a null argument both elements are
     * empty, while a null field inside a non-null object is appended by StringBuffer as the text
     * "null".
     */
    private String encodePinYinXml(PinYinData pinyin) {
	String str = new String();
	StringBuffer strBuf = new StringBuffer();
	strBuf.append("<yinpin>");
	if (pinyin != null)
	    strBuf.append(pinyin.pinyin);
	strBuf.append("</yinpin>");

	strBuf.append("<data>");
	if (pinyin != null)
	    strBuf.append(pinyin.data);
	strBuf.append("</data>");

	str = strBuf.toString();

	return str;
    }
    
    /**
     * Serializes one poem into a poetry-table row. data.author must be non-null because its fields
     * are read directly. Each null list is stored as an empty string, not as an empty element.
     */
    public boolean insertPoetry(Poetry data) {
        ContentValues values = new ContentValues();
        values.put("poetryid", data.id);
        values.put("type", data.type);
        StringBuffer strBuf = new StringBuffer();
        // The title becomes <title><yinpin>p</yinpin><data>t</data></title>, which getPoetry and
        // getBasePoetry hand to XmlParser.parsePinYinDataXml.
        strBuf.append("<title>");
        String tmp = encodePinYinXml(data.title);
        strBuf.append(tmp);
        strBuf.append("</title>");
        tmp = strBuf.toString();
        values.put("title", tmp);
        values.put("author", data.author.data);
        values.put("reserve1", data.author.pinyin);
        strBuf = new StringBuffer();
        if (data.contentList != null) {
            strBuf.append("<content>");
            // Each line is wrapped in <cp>, e.g. two lines give
            // <content><cp>…</cp><cp>…</cp></content>.
            for (PinYinData pinYinData : data.contentList) {
        	strBuf.append("<cp>");
        	tmp = encodePinYinXml(pinYinData);
        	strBuf.append(tmp);
        	strBuf.append("</cp>");
            }
            strBuf.append("</content>");

            tmp = strBuf.toString();
            values.put("content", tmp);
        } else {
            values.put("content", "");
        }

        strBuf = new StringBuffer();
        if (data.commentList != null) {
            strBuf.append("<comment>");
            // Each paragraph string goes inside its own <p>; comment, rhyme and appreciation use
            // the same shape under different root tags, matching what parseParagraphXml reads
            // back.
            for (String subData : data.commentList) {
        	strBuf.append("<p>");
        	strBuf.append(subData);
        	strBuf.append("</p>");
            }
            strBuf.append("</comment>");

            tmp = strBuf.toString();
            values.put("comment", tmp);
        } else {
            values.put("comment", "");
        }

        strBuf = new StringBuffer();
        if (data.rhymeList != null) {
            strBuf.append("<rhyme>");
            for (String subData : data.rhymeList) {
        	strBuf.append("<p>");
        	strBuf.append(subData);
        	strBuf.append("</p>");
            }
            strBuf.append("</rhyme>");

            tmp = strBuf.toString();
            values.put("rhyme", tmp);
        } else {
            values.put("rhyme", "");
        }

        strBuf = new StringBuffer();
        if (data.appreciationList != null) {
            strBuf.append("<appreciation>");
            for (String subData : data.appreciationList) {
        	strBuf.append("<p>");
        	strBuf.append(subData);
        	strBuf.append("</p>");
            }
            strBuf.append("</appreciation>");

            tmp = strBuf.toString();
            values.put("appreciation", tmp);
        } else {
            values.put("appreciation", "");
        }

        values.put("collected", data.isCollected ? 1 : 0);
        values.put("reserve2", "");

        // save the info to database
        Uri uri = contentResolver.insert(DataTables.DataColumns.CONTENT_URI, values);

        // The provider returns null when its SQLite insert yields no positive row id, which makes
        // the batch callers stop and roll back.
        if (uri == null) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Counts poems of one type by running the full query and taking the cursor's row count;
     * returns 0 when the query fails.
     */
    public int getCount(int poetryType) {
        String strQuery = new String("type = '" + poetryType+"'");
        Cursor pCur = contentResolver.query(DataTables.DataColumns.CONTENT_URI, null, strQuery, null, "_ID ASC");
        int count = 0;
        if (pCur != null) {
            count = pCur.getCount();
            pCur.close();
        }
        return count;
    }
    
    /**
     * Sets the flag on every row with that poetryid and reports false only when no row matched.
     */
    public boolean updateCollect(int poetryId, boolean isCollect) {
	    ContentValues values = new ContentValues();
        values.put("collected", isCollect?1:0);
        String where = "poetryid="+poetryId;
        int count = contentResolver.update(DataTables.DataColumns.CONTENT_URI, values, where, null);
        if (count == 0) {
            return false;
        }
        return true;
    }

    /**
     * Matches the text anywhere in title, author or content. Title and content hold the stored
     * XML, so the pattern is tested against that markup as well as the words. A % or _ typed by
     * the user acts as a wildcard. Never returns null.
     */
    public ArrayList<BasePoetry> searchPoetry(String strSearch) {
	ArrayList<BasePoetry> basePoetryList = new ArrayList<BasePoetry>();
	String strQuery = new String("title like ?");
	strQuery += " or author like ?";
	strQuery += " or content like ?";
	String pattern = "%" + strSearch + "%";
	String[] args = new String[] { pattern, pattern, pattern };
	
	Cursor pCur = contentResolver.query(DataTables.DataColumns.CONTENT_URI, null, strQuery, args, "_ID ASC");
	if (pCur != null) {
	    if (!pCur.isAfterLast()) {
		while(pCur.moveToNext()) {
			BasePoetry data = getBasePoetry(pCur);
			if (data != null) {
				basePoetryList.add(data);
			}
		}
	    }
	}

	if (pCur != null) {
	    pCur.close();
	}
	
	return basePoetryList;
    }

    /**
     * Counts poems whose author column equals the name exactly; used to fill the per-author
     * totals.
     */
    public int getAuthorCount(String strAuthor) {
	String strQuery = new String("author= ?");
	String[] args = new String[] { String.valueOf(strAuthor) };
        Cursor pCur = contentResolver.query(DataTables.DataColumns.CONTENT_URI, null, strQuery, args, "_ID ASC");
        int count = 0;
        if (pCur != null) {
            count = pCur.getCount();
            pCur.close();
        }
        return count;
    }
    
    /**
     * Reads every author row, then runs one getAuthorCount query per author to set its num field;
     * returns null when the author table is empty or the query fails.
     */
    public ArrayList<PoetryTypeData> getBaseAuthorList() {
        ArrayList<PoetryTypeData> baseList = null;
        Cursor pCur = contentResolver.query(DataTables.AuthorColumns.CONTENT_URI, null, null, null, "_ID ASC");
        if (pCur != null) {
    	    if (!pCur.isAfterLast()) {
    	        baseList = new ArrayList<PoetryTypeData>();
    	        while(pCur.moveToNext()) {
    	            PoetryTypeData data = getBaseAuthor(pCur);
        	        if (data != null) {
        	            baseList.add(data);
        	        }
    	        }
    	    }
    	}
        if (pCur != null) {
    	    pCur.close();
    	}
        
        // Both branches return the same list; counts are filled only when at least one author was
        // read.
        if (baseList != null) {
            for (int i=0; i<baseList.size(); i++) {
                PoetryTypeData data = baseList.get(i);
                int count = getAuthorCount(data.name);
                data.num = count;
            }
        
            return baseList;
        } else {
            return baseList;
        }
    }
    
    /**
     * Matches the author table's _id, the value getBaseAuthor puts in PoetryTypeData.id; returns
     * the parsed paragraphs or null when no row matches.
     */
    public ArrayList<String> getAuthorContent(int id) {
        ArrayList<String> authorContent = null;
        String strQuery = new String("_id = '" + id+"'");
        Cursor pCur = contentResolver.query(DataTables.AuthorColumns.CONTENT_URI, null, strQuery, null, "_ID ASC");
        if (pCur != null) {
            if (!pCur.isAfterLast() && pCur.moveToFirst()) {
                String tmp = pCur.getString(pCur.getColumnIndex("content"));
                authorContent = XmlParser.parseParagraphXml(mContext, tmp);
            }
        }
        
        if (pCur != null) {
            pCur.close();
        }
        
        return authorContent;
    }

    /**
     * Reads only the row id and name; the biography in the content column is loaded on demand by
     * getAuthorContent.
     */
    private PoetryTypeData getBaseAuthor(Cursor c) {
        PoetryTypeData data = null;
        if (c != null) {
    	    if (!c.isAfterLast()) {
    	        data = new PoetryTypeData();
    	        data.id = c.getInt(c.getColumnIndex("_id"));
    	        data.name = c.getString(c.getColumnIndex("name"));
    	    }
    	}

        return data;
    }
    
    /**
     * Same transaction and rollback rules as the poem batch insert; each author's paragraphs are
     * stored as <content><p>…</p></content>, or as an empty string when pList is null.
     */
    public boolean insertAuthorInfo(ArrayList<AuthorInfo> authorInfoList)
    {
        if(DataProvider.pThis != null){
            DataProvider.pThis.beginTransaction();
        }
        try {
            for (AuthorInfo data : authorInfoList) {
                ContentValues values = new ContentValues();
                values.put("name", data.name);
    
                String tmp;
                StringBuffer strBuf = new StringBuffer();
                if (data.pList != null) {
                    strBuf.append("<content>");
    		        for (String subData : data.pList) {
                		strBuf.append("<p>");
                		strBuf.append(subData);
                		strBuf.append("</p>");
    		        }
    		        strBuf.append("</content>");

    		        tmp = strBuf.toString();
                    values.put("content", tmp);
                } else {
                    values.put("content", "");
                }

                values.put("reserve1", "");
                values.put("reserve2", "");

                Uri uri = contentResolver.insert(DataTables.AuthorColumns.CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
            }
        
            if(DataProvider.pThis != null){
                DataProvider.pThis.setTransactionSuccessful();
            }
            return true;
        } 
        finally {
            if(DataProvider.pThis != null){
                DataProvider.pThis.endTransaction();
            }
        }
    }
    
    /**
     * Same transaction and rollback rules as the other batch inserts; the column names match
     * sentence_table's schema in DataProvider.
     */
    public boolean insertSentence(ArrayList<Sentence> sentenceList)
    {
        if(DataProvider.pThis != null){
            DataProvider.pThis.beginTransaction();
        }
        try {
            for (Sentence data : sentenceList) {
                ContentValues values = new ContentValues();
                values.put("content", data.content);
                values.put("SENTENCEFROM", data.from);
                values.put("TYPE", data.type);
                values.put("reserve1", "");
                values.put("reserve2", "");

                Uri uri = contentResolver.insert(DataTables.SentenceColumns.CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
            }
        
            if(DataProvider.pThis != null){
                DataProvider.pThis.setTransactionSuccessful();
            }
            return true;
        } 
        finally {
            if(DataProvider.pThis != null){
                DataProvider.pThis.endTransaction();
            }
        }
    }
    
    /**
     * Never returns null; getSentence always builds an object, so each row adds exactly one entry.
     */
    public ArrayList<Sentence> getSentenceList(int type) {
        ArrayList<Sentence> sentenceList = new ArrayList<Sentence>();
        String strQuery = new String("TYPE = '" + type+"'");
        Cursor pCur = contentResolver.query(DataTables.SentenceColumns.CONTENT_URI, null, strQuery, null, "_ID ASC");
        if (pCur != null) {
            if (!pCur.isAfterLast()) {
                while(pCur.moveToNext()) {
                    Sentence s = getSentence(pCur);
                    sentenceList.add(s);
                }
            }
        }
        
        if (pCur != null) {
            pCur.close();
        }
        
        return sentenceList;
    }
    
    /**
     * Picks one sentence of any type at random, or returns null when the table is empty or the
     * query fails.
     */
    public Sentence getOneSentence() {
        Sentence s = null;
        Cursor pCur = contentResolver.query(DataTables.SentenceColumns.CONTENT_URI, null, null, null, "_ID ASC");
        if (pCur != null) {
            // This check also keeps getRandom from being called with 0, since Random.nextInt
            // throws for a bound that is not positive.
            if (!pCur.isAfterLast()) {
                int c = pCur.getCount();
                // The index falls in [0, c): with 5 rows r is 0 to 4, always a valid cursor
                // position.
                int r = getRandom(0, c);
                if (pCur.moveToPosition(r)) {
                    s = getSentence(pCur);
                }
            }
        }
        
        if (pCur != null) {
            pCur.close();
        }

        return s;
    }
    
    /**
     * Reads only content and source; the type column is left unset on the returned object.
     */
    private Sentence getSentence(Cursor c) {
        Sentence data = new Sentence();
        data.content = c.getString(c.getColumnIndex("content"));
        data.from = c.getString(c.getColumnIndex("SENTENCEFROM"));
        
        return data;
    }

    
    /**
     * Returns 0 to end-1 from a new Random each call; throws IllegalArgumentException when end is
     * 0 or negative.
     */
    public static int getRandom(int end) {
        Random r = new Random();
        return r.nextInt(end);
    }

    /**
     * Result lies in [start, end): start 3, end 7 gives d = 4, r from 0 to 3, and a return of 3 to
     * 6.
     */
    public static int getRandom(int start, int end) {
        int d = end - start;
        int r = getRandom(d);
        return r = (r + start);
    }
}
