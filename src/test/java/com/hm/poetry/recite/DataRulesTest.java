/*
 * Checks data-layer rules on a fresh, empty database for each test. It covers the provider's URI
 * matching, what the getters return with empty tables, all-or-nothing batch inserts, and the XML
 * parser on broken and partial input. It also checks that a parsed poem reads back field by field
 * after storing. One test opens DataProvider.DBOpenHelper directly to plant a trigger, and the
 * others work through DataManager.
 */
package com.hm.poetry.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.hm.poetry.recite.data.PinYinData;
import com.hm.poetry.recite.data.Poetry;
import com.hm.poetry.recite.provider.DataManager;
import com.hm.poetry.recite.provider.DataProvider;
import com.hm.poetry.recite.provider.XmlParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the provider, DataManager and XmlParser that loading, listing and showing poems rest on.
 */
public class DataRulesTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Each of query, update and delete must throw IllegalArgumentException for this path rather
	 * than act on a row.
	 */
	@Test
	public void providerRejectsUnknownUri() {
		ContentResolver cr = app.getContentResolver();
		// The URI insert hands back (path plus row id) is not one the provider serves.
		Uri row = Uri.parse("content://com.hm.poetry.recite.provider/peotrys/1");
		assertThrows(IllegalArgumentException.class, () -> cr.query(row, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> cr.update(row, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> cr.delete(row, null, null));
	}

	@Test
	public void emptyTablesGiveNullListsButEmptySearchAndCollection() {
		DataManager dm = DataManager.getInstance(app);
		// No row has id 1, so updateCollect changes nothing and reports false.
		assertFalse(dm.updateCollect(1, true));
		// The list getters return null on empty tables, while search and the collection return
		// empty lists, so callers must handle both forms.
		assertNull(dm.getAllSubPoetry());
		assertNull(dm.getPoetry(0));
		assertNull(dm.getPoetry("李白"));
		assertNull(dm.getBaseAuthorList());
		assertTrue(dm.searchPoetry("月").isEmpty());
		assertTrue(dm.getCollectPoetry().isEmpty());
	}

	@Test
	public void failedInsertRollsBackTheWholeBatch() {
		DataManager dm = DataManager.getInstance(app);
		dm.deleteAllData(); // opens the provider first, as the first start does
		// A database-level failure on the second row, as a constraint error would give.
		SQLiteDatabase db = new DataProvider.DBOpenHelper(app).getWritableDatabase();
		db.execSQL("CREATE TRIGGER fail BEFORE INSERT ON peotry_table WHEN NEW.poetryid = 2"
				+ " BEGIN SELECT RAISE(ABORT, 'fail'); END");
		db.close();
		ArrayList<Poetry> batch = new ArrayList<>(Arrays.asList(poem(1), poem(2), poem(3)));
		// Row 2 aborts, so the batch reports false, and getAllSubPoetry still finds nothing, which
		// shows that row 1, written before the failure, was rolled back too.
		assertFalse(dm.insertPoetry(batch, 3));
		assertNull(dm.getAllSubPoetry());
	}

	private static Poetry poem(int id) {
		// Only the id differs between the rows; title and author are given non-null PinYinData.
		Poetry p = new Poetry();
		p.id = id;
		p.title = new PinYinData();
		p.author = new PinYinData();
		return p;
	}

	@Test
	public void xmlParserRules() {
		// An unclosed <p> makes the whole parse return null rather than the paragraphs read so
		// far.
		assertNull(XmlParser.parseParagraphXml(app, "<comment><p>a</p><p>b</comment>"));
		assertNull(XmlParser.parsePinYinListXml(app, "<content><cp><data>a</cp></content>"));
		// The yinpin and data outside any cp are skipped; only the cp pair becomes an entry, with
		// the spaces around its pinyin trimmed.
		List<PinYinData> lines = XmlParser.parsePinYinListXml(app, "<content><yinpin>x</yinpin>"
				+ "<data>y</data><cp><yinpin> yuè </yinpin><data>月</data></cp></content>");
		assertEquals(1, lines.size());
		assertEquals("yuè", lines.get(0).pinyin);
		assertEquals("月", lines.get(0).data);
	}

	@Test
	public void storedPoemReadsBackUnchanged() throws Exception {
		Poetry in = XmlParser.parseXml(app, R.xml.qiyan_jueju).get(0);
		// The type is set by hand to a non-default value so that its round trip is checked.
		in.type = 3;
		DataManager dm = DataManager.getInstance(app);
		assertTrue(dm.insertPoetry(in));
		Poetry out = dm.getPoetryById(in.id);
		assertEquals(3, out.type);
		assertEquals(in.title.data, out.title.data);
		assertEquals(in.title.pinyin, out.title.pinyin);
		assertEquals(in.author.data, out.author.data);
		assertEquals(in.author.pinyin, out.author.pinyin);
		assertEquals(in.contentList.size(), out.contentList.size());
		for (int i = 0; i < in.contentList.size(); i++) {
			assertEquals(in.contentList.get(i).pinyin, out.contentList.get(i).pinyin);
			assertEquals(in.contentList.get(i).data, out.contentList.get(i).data);
		}
		assertEquals(in.commentList, out.commentList);
		assertEquals(in.rhymeList, out.rhymeList);
		assertEquals(in.appreciationList, out.appreciationList);
		// Guards the list comparisons above against passing on two empty lists.
		assertFalse(out.commentList.isEmpty());
	}
}
