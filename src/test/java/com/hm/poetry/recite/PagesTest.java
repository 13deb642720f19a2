/*
 * Opens each paged screen directly with "index" and "type" extras, after storing the shared list
 * in PoetryApplication the way the calling screen does. shown finds the page on display by its
 * left offset, since the pager's children are not ordered by position. text and rows read the
 * TextViews out of a page or a list. Most tests run firstStart first, because the lists come from
 * the filled database.
 */
package com.hm.poetry.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.data.Sentence;
import com.hm.poetry.recite.provider.DataManager;
import com.hm.poetry.recite.views.TypeView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The paged screens (poems, type and author lists, type and author texts) and the famous lines,
 * each opened with the shared list stored the way the calling screen stores it.
 */
public class PagesTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Passes the extras the calling screens use: "index" picks the starting entry and "type" picks
	 * the list kind.
	 */
	private <T extends Activity> T open(Class<T> cls, int index, int type) {
		Intent i = new Intent(app, cls).putExtra("index", index).putExtra("type", type);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The page the pager shows: the one laid out at the current item. */
	private static View shown(Activity a, int pagerId) {
		// Idling first lets pending page changes and layout finish before the offsets are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager p = (ViewPager) a.findViewById(pagerId);
		for (int k = 0; k < p.getChildCount(); k++) {
			// The pager lays pages side by side at item times width. Example: item 3 on a
			// 480-pixel pager sits at left 1440.
			if (p.getChildAt(k).getLeft() == p.getCurrentItem() * p.getWidth()) {
				return p.getChildAt(k);
			}
		}
		// No child at that offset means the pager has not laid out the current item.
		throw new AssertionError("no page at " + p.getCurrentItem());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Only the rows laid out as children are read, so these are the visible rows, not the whole
	 * adapter.
	 */
	private static List<String> rows(ViewGroup list, int id) {
		List<String> texts = new ArrayList<>();
		for (int k = 0; k < list.getChildCount(); k++) {
			texts.add(text(list.getChildAt(k), id));
		}
		return texts;
	}

	/** The type list as the Type tab builds it. */
	private void storeTypes() {
		ArrayList<PoetryTypeData> types = new ArrayList<>();
		// Ids and names come from the parallel arrays TYPES and TYPES_NAME; num is left at 0.
		for (int i = 0; i < BasePoetry.TYPES.length; i++) {
			PoetryTypeData d = new PoetryTypeData();
			d.id = BasePoetry.TYPES[i];
			d.name = BasePoetry.TYPES_NAME[i];
			types.add(d);
		}
		PoetryApplication.getApplication(app).setCurPoetryTypeList(types);
	}

	private void storeAuthors() {
		// The author list is read from the database, so a first start must come before this.
		PoetryApplication.getApplication(app).setCurPoetryTypeList(DataManager.getInstance().getBaseAuthorList());
	}

	@Test
	public void poemPagesShowPoemAndBounceFromBlankEnds() throws Exception {
		firstStart();
		// PoetryActivity reads its poems from this shared list by index, so the list must be
		// stored before the activity opens.
		PoetryApplication.getApplication(app).setCurBasePoetryList(DataManager.getInstance().getAllSubPoetry());
		PoetryActivity a = open(PoetryActivity.class, 3, 0);
		View page = shown(a, R.id.poetry_viewpager);
		assertEquals("静夜思", text(page, R.id.poetry_title_tv));
		assertEquals(Arrays.asList("床前明月光，", "疑是地上霜。", "举头望明月，", "低头思故乡。"),
				rows((ViewGroup) page.findViewById(R.id.poetry_content_ll), R.id.poetryitem_view_content_tv));
		// Index 3 shows the fourth poem; the counter is 1-based and ends with a space.
		assertEquals("4/12 ", text(page, R.id.poetry_num));

		ViewPager pager = (ViewPager) a.findViewById(R.id.poetry_viewpager);
		// Items 0 and 13 lie outside the 12 poems, yet the pages shown are 1/12 and 12/12, so the
		// pager does not rest on either end.
		pager.setCurrentItem(0);
		assertEquals("月下独酌", text(shown(a, R.id.poetry_viewpager), R.id.poetry_title_tv));
		assertEquals("1/12 ", text(shown(a, R.id.poetry_viewpager), R.id.poetry_num));
		pager.setCurrentItem(13);
		assertEquals("悯农", text(shown(a, R.id.poetry_viewpager), R.id.poetry_title_tv));
		assertEquals("12/12 ", text(shown(a, R.id.poetry_viewpager), R.id.poetry_num));
	}

	@Test
	public void typeListsFollowThePageAndListAnAuthorsPoems() throws Exception {
		firstStart();
		storeTypes();
		// Type 0 selects the type list, and index 2 opens the third type.
		PoetryTypeActivity a = open(PoetryTypeActivity.class, 2, 0);
		assertEquals("五言绝句", a.getSupportActionBar().getTitle());
		ListView list = (ListView) shown(a, R.id.poetrytype_viewpager).findViewById(R.id.poetrytypelist_listview);
		assertEquals(Arrays.asList("静夜思", "登鹳雀楼"), rows(list, R.id.peotry_item_title_tv));
		// A long press opens a choice dialog instead of a new screen; item 0 collects the poem,
		// and the toast names it.
		hold(list, list.getChildAt(0));
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("已收藏\"静夜思\"。", ShadowToast.getTextOfLatestToast());
		((ViewPager) a.findViewById(R.id.poetrytype_viewpager)).setCurrentItem(4);
		// The action bar title follows the page, here changing to the type at item 4.
		assertEquals("七言绝句", a.getSupportActionBar().getTitle());
		list = (ListView) shown(a, R.id.poetrytype_viewpager).findViewById(R.id.poetrytypelist_listview);
		assertEquals(Arrays.asList("早发白帝城", "枫桥夜泊"), rows(list, R.id.peotry_item_title_tv));

		storeAuthors();
		// Type 1 selects the author list, and index 0 opens the first author.
		a = open(PoetryTypeActivity.class, 0, 1);
		assertEquals("李白", a.getSupportActionBar().getTitle());
		list = (ListView) shown(a, R.id.poetrytype_viewpager).findViewById(R.id.poetrytypelist_listview);
		// An author's page lists that author's poems, four of them here.
		assertEquals(Arrays.asList("月下独酌", "春思", "静夜思", "早发白帝城"), rows(list, R.id.peotry_item_title_tv));
	}

	/** Picks the 查看 item from the activity's own options menu; returns the next screen. */
	private static Intent view(SherlockActivity a) {
		// Fires the options menu item with id 0 as a tap on it would, and then takes the screen it
		// starts.
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PoetryTypeActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void typeAndAuthorTextsOpenTheirLists() throws Exception {
		firstStart();
		storeTypes();
		TypeViewActivity t = open(TypeViewActivity.class, 2, 0);
		View page = shown(t, R.id.author_viewpager);
		assertEquals("五言绝句", text(page, R.id.type_title_tv));
		// The counter here is 1-based over the 9 types: index 2 shows 3/9.
		assertEquals("3/9 ", text(page, R.id.type_num));
		// The text must begin with this sentence, including its CRLF line end, so the raw file is
		// shown without changing its line endings.
		assertEquals(0, text(page, R.id.type_content_tv).indexOf("五言绝句，简称五绝，全诗四句，每句五字。\r\n"));
		((ViewPager) t.findViewById(R.id.author_viewpager)).setCurrentItem(4);
		// Pager item 4 hands on index 3, one less than the item, and type 0 marks the type list.
		Intent next = view(t);
		assertEquals(3, next.getIntExtra("index", -1));
		assertEquals(0, next.getIntExtra("type", -1));

		storeAuthors();
		AuthorActivity a = open(AuthorActivity.class, 1, 0);
		page = shown(a, R.id.author_viewpager);
		assertEquals("陈子昂", text(page, R.id.author_title_tv));
		// The author counter runs over the 7 authors, so index 1 shows 2/7.
		assertEquals("2/7 ", text(page, R.id.author_num));
		assertEquals(0, text(page, R.id.author_content_tv).indexOf("    陈子昂，字伯玉，梓州射洪（今属四川）人"));
		next = view(a);
		// Without a page change, the index passed on equals the one opened, and type 1 marks the
		// author list.
		assertEquals(1, next.getIntExtra("index", -1));
		assertEquals(1, next.getIntExtra("type", -1));
	}

	@Test
	public void typeTextClosesItsResource() {
		boolean[] closed = { false };
		Resources base = app.getResources();
		// Every raw stream from these Resources is wrapped so that closing it sets the flag.
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new FilterInputStream(base.openRawResource(id)) {
					@Override
					public void close() throws IOException {
						closed[0] = true;
						super.close();
					}
				};
			}
		};
		PoetryTypeData type = new PoetryTypeData();
		type.name = "五言绝句";
		// The ContextWrapper hands TypeView the counting Resources in place of the application's
		// own.
		new TypeView(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		}, type, R.raw.wuyan_jueju).showType();
		// showType must close the raw stream it reads the description from.
		assertTrue(closed[0]);
	}

	@Test
	public void famousLineOpensItsPoemOrToastsWhenNoneMatches() throws Exception {
		firstStart();
		SentenceActivity s = Robolectric.buildActivity(SentenceActivity.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.sentence_listview);
		// All 12 bundled famous lines are listed.
		assertEquals(12, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("举头望明月，低头思故乡。", text(row, R.id.sentence_item_content_tv));
		assertEquals("李白《静夜思》", text(row, R.id.sentence_item_from_tv));
		// Clicking a line looks up its poem and opens PoetryExActivity with that poem as the
		// "poetry" extra.
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(PoetryExActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("静夜思", ((BasePoetry) next.getSerializableExtra("poetry")).title.data);

		Sentence line = new Sentence();
		line.type = -1;
		line.content = "海上生明月，天涯共此时。";
		line.from = "张九龄《望月怀远》";
		// This line names a poem that is not in the database, and it is listed after the 12
		// bundled ones, at position 12.
		DataManager.getInstance().insertSentence(new ArrayList<>(Arrays.asList(line)));
		s = Robolectric.buildActivity(SentenceActivity.class).setup().get();
		list = (ListView) s.findViewById(R.id.sentence_listview);
		// A fresh activity is built so that its list includes the new line.
		shadowOf(list).performItemClick(12);
		// No match was found, so nothing opens and a toast reports it instead.
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		assertEquals("没有查找到对应的唐诗。", ShadowToast.getTextOfLatestToast());
	}
}
