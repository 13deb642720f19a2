/*
 * Robolectric tests that drive the main screen the way a user would. They cover the Home tab's
 * action-bar search and long-press collecting, the Collect tab's checkbox removal, and the More
 * tab's text pages and pinyin switch. They also cover removing ads with points, the single-poem
 * screen and the ad banner. Each test starts from firstStart(), so the database holds the twelve
 * bundled poems. Points pass through the AppConnect singleton, whose awardPoints and spendPoints
 * change a balance and report the new total to the notifier they are given. The private helpers at
 * the end find views by class, read the titles of the visible rows, and wait for a list's adapter
 * to be replaced.
 */
package com.hm.poetry.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.android.internal.view.menu.ActionMenuItemView;
import com.android.internal.widget.ActionBarContextView;
import com.hm.gaokao.AppConnect;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.provider.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's tabs (Home, Collect, More), the single-poem screen and the ad banner, driven
 * through the action bar, the lists and the dialogs as a user drives them.
 */
public class TabsTest extends AppTestBase {

	@Test
	public void homeListsSearchesOpensAndCollects() throws Exception {
		MainActivity main = start();
		ListView list = (ListView) main.findViewById(R.id.home_listview);
		// Twelve rows: 2+1+2+2+1+1+1+1+1 poems across the nine types.
		assertEquals(12, list.getAdapter().getCount());
		View decor = main.getWindow().getDecorView();
		// find searches depth first, so this is the first action-bar item in the view tree, which
		// opens the search field.
		find(decor, ActionMenuItemView.class).performClick();
		idle();
		SearchView search = find(decor, SearchView.class);
		// Searches match by author (杜甫), by part of a title (静夜) and by a line of text (黄河入海流
		// finds 登鹳雀楼).
		assertEquals("[春望, 登高]", search(search, list, "杜甫"));
		assertEquals("[静夜思]", search(search, list, "静夜"));
		assertEquals("[登鹳雀楼]", search(search, list, "黄河入海流"));
		// A query with no match hides the list instead of showing new rows, so the test waits on
		// visibility rather than calling search().
		search.setQuery("长城", false);
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_fail_iv).getVisibility());
		assertEquals("没有搜索到相应数据。", ShadowToast.getTextOfLatestToast());
		// A later query with matches shows the list again and hides the failure image.
		assertEquals("[月下独酌, 春思, 静夜思, 早发白帝城]", search(search, list, "李白"));
		assertEquals(View.GONE, main.findViewById(R.id.home_fail_iv).getVisibility());

		// The intent carries only the row position, so the app's current list must hold the same
		// order: index 1 is 春思.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PoetryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("index", -1));
		assertEquals("春思", PoetryApplication.getApplication(main).getCurBasePoetryList().get(1).title.data);

		// A long press opens a choice dialog instead of the poem screen; item 0 collects that row,
		// which is poem id 2.
		hold(list, list.getChildAt(1));
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.peotry_item_iv).getVisibility());
		assertEquals(2, DataManager.getInstance().getCollectPoetry().get(0).id);
		select(main, 2);
		assertEquals("[春思]", titles((ListView) main.findViewById(R.id.collect_listview), R.id.collect_item_title_tv));
	}

	@Test
	public void collectRemovesCheckedAndLongPressedPoems() throws Exception {
		MainActivity main = start();
		// Poem ids 4 to 6 are collected straight through DataManager before the tab is opened, and
		// the tab lists them in id order.
		for (int id = 4; id <= 6; id++) {
			DataManager.getInstance().updateCollect(id, true);
		}
		select(main, 2);
		ListView list = (ListView) main.findViewById(R.id.collect_listview);
		assertEquals("[静夜思, 登鹳雀楼, 早发白帝城]", titles(list, R.id.collect_item_title_tv));
		View decor = main.getWindow().getDecorView();
		// This action item puts the list into selection mode, where each row shows a checkbox.
		find(decor, ActionMenuItemView.class).performClick();
		idle();
		box(list, 0).performClick();
		box(list, 1).performClick();
		// The old adapter is kept so the wait below can tell when removal has replaced it.
		Object before = list.getAdapter();
		// The context bar's action removes the checked rows while a progress dialog shows.
		find(find(decor, ActionBarContextView.class), ActionMenuItemView.class).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing() && list.getAdapter() != before);
		idle();
		// The removal worked on its own list, not on the one the screen was showing.
		assertEquals(3, ((Adapter) before).getCount());
		assertEquals("[早发白帝城]", titles(list, R.id.collect_item_title_tv));
		// Once removal finishes, selection mode ends and the checkboxes are hidden again.
		assertEquals(View.GONE, box(list, 0).getVisibility());
		assertEquals(1, DataManager.getInstance().getCollectPoetry().size());
		shadowOf(list).performItemClick(0);
		// The opened list is rebuilt from the one remaining row, so index 0 now means 早发白帝城.
		assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("index", -1));
		List<BasePoetry> opened = PoetryApplication.getApplication(main).getCurBasePoetryList();
		assertEquals(1, opened.size());
		assertEquals("早发白帝城", opened.get(0).title.data);
		find(decor, ActionMenuItemView.class).performClick();
		idle();
		// Removing with nothing checked shows only a toast, and no progress dialog is shown.
		find(find(decor, ActionBarContextView.class), ActionMenuItemView.class).performClick();
		assertEquals("请选择要取消收藏的项！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Removing the last collected poem by long press empties the table and shows the
		// empty-state layout.
		hold(list, list.getChildAt(0));
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> main.findViewById(R.id.collect_null_ll).getVisibility() == View.VISIBLE);
		assertEquals(0, DataManager.getInstance().getCollectPoetry().size());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void moreOpensTextsAndLinesAndKeepsPinyinChoice() throws Exception {
		MainActivity main = start();
		select(main, 3);
		// All three rows open TangPoetryActivity and are told apart by the "type" extra 0, 1 or 2,
		// in row order; only the start of each text is checked.
		int[] rows = { R.id.more_tang300_ll, R.id.more_copyright_ll, R.id.more_about_ll };
		String[] titles = { "唐诗三百首", "版权声明", "关于" };
		String[] texts = { "《唐诗三百首》是流传最广", "本应用所收唐诗", "本应用是一款唐诗阅读" };
		for (int i = 0; i < 3; i++) {
			main.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(i, intent.getIntExtra("type", -1));
			Activity text = Robolectric.buildActivity(TangPoetryActivity.class, intent).setup().get();
			assertEquals(titles[i], text.getTitle().toString());
			assertTrue(text(text, R.id.type_content_tv).startsWith(texts[i]));
		}
		main.findViewById(R.id.more_sentence_ll).performClick();
		assertEquals(SentenceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Pinyin is on by default; unchecking it hides pinyin for both the title and the lines on
		// a poem screen opened afterwards.
		CheckBox pinyin = (CheckBox) main.findViewById(R.id.more_pinyin_cb);
		assertTrue(pinyin.isChecked());
		pinyin.performClick();
		assertFalse(PoetryApplication.getApplication(main).isShowPinYin());
		Activity poem = poemPage(main, 3);
		assertEquals(View.GONE, poem.findViewById(R.id.poetry_title_py_tv).getVisibility());
		assertEquals(View.GONE, poem.findViewById(R.id.poetryitem_view_pinyin_tv).getVisibility());
	}

	@Test
	public void removingAdsTakesEnoughPointsAndReviewAwards51() throws Exception {
		MainActivity main = start();
		select(main, 3);
		PoetryApplication app = PoetryApplication.getApplication(main);
		app.setIsOepnAudio(true);
		View removeAd = main.findViewById(R.id.more_delete_ad_btn);
		// With no points the positive button offers earning points, and pressing it leaves ads in
		// place.
		assertEquals("去赚积分", adDialogButton(removeAd, AlertDialog.BUTTON_POSITIVE));
		assertFalse(app.isDeleteAd());
		assertEquals(View.VISIBLE, removeAd.getVisibility());

		assertEquals("去好评", adDialogButton(removeAd, AlertDialog.BUTTON_NEUTRAL));
		ShadowActivity.IntentForResult review = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("market://details?id=com.hm.poetry.recite", review.intent.getDataString());
		// A RESULT_OK reply from the review page adds 51 points, which is still not enough to
		// remove ads.
		shadowOf(main).receiveResult(review.intent, Activity.RESULT_OK, null);
		assertEquals(51, PoetryApplication.mTotalPoint);
		assertEquals("亲，您获得了51积分,谢谢您的支持！", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isDeleteAd());

		AppConnect.getInstance(main).awardPoints(99, main);
		// The refresh reads the service balance: 51 from the review plus these 99 gives the 150
		// shown.
		main.findViewById(R.id.more_refrush_point_ll).performClick();
		idle();
		assertEquals("积分[150]    刷新", text(main, R.id.more_point_textview));
		// With 150 points the button removes ads, spending all 150 down to 0, and the button is
		// replaced by a label.
		assertEquals("去广告", adDialogButton(removeAd, AlertDialog.BUTTON_POSITIVE));
		assertTrue(app.isDeleteAd());
		assertEquals(0, PoetryApplication.mTotalPoint);
		assertEquals(View.GONE, removeAd.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_delete_ad_tv).getVisibility());
	}

	@Test
	public void pointsReplyAfterLeavingTheScreenStillRemovesAds() throws Exception {
		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class, firstStart()).setup();
		MainActivity main = controller.get();
		select(main, 3);
		// The fragment is looked up by its tag before the screen is destroyed, so it can still
		// receive the points reply.
		MoreFragment more = (MoreFragment) main.getSupportFragmentManager().findFragmentByTag("更多");
		assertEquals("去赚积分", adDialogButton(main.findViewById(R.id.more_delete_ad_btn), AlertDialog.BUTTON_POSITIVE));
		controller.pause().stop().destroy();
		// Even after the activity is destroyed, the reply to this award spends 150 of the 200
		// points and removes ads, leaving 50.
		AppConnect.getInstance(main).awardPoints(200, more);
		idle();
		assertTrue(PoetryApplication.getApplication(main).isDeleteAd());
		assertEquals(50, PoetryApplication.mTotalPoint);
	}

	@Test
	public void singlePoemShowsAndCollectsIntoHome() throws Exception {
		MainActivity main = start();
		// Index 3 in getAllSubPoetry is 静夜思; the author text is padded with a space on each side.
		Activity poem = poemPage(main, 3);
		assertEquals("静夜思", text(poem, R.id.poetry_title_tv));
		assertEquals(" 李白 ", text(poem, R.id.poetry_author_tv));
		assertEquals("床前明月光，", text(poem, R.id.poetryitem_view_content_tv));
		// Collecting here writes to the database, so after idle the Home list's fourth row shows
		// the collected mark.
		poem.findViewById(R.id.poetry_collect_iv).performClick();
		assertEquals("收藏成功。", ShadowToast.getTextOfLatestToast());
		idle();
		ListView list = (ListView) main.findViewById(R.id.home_listview);
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.peotry_item_iv).getVisibility());
	}

	@Test
	public void bannerShowsUntilAdsRemoved() throws Exception {
		MainActivity main = start();
		// The Home container holds exactly one child, the banner; once ads are removed, the
		// Collect tab adds none.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.home_adview)).getChildCount());
		PoetryApplication.getApplication(main).setIsDeleteAd(true);
		select(main, 2);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.collect_adview)).getChildCount());
	}

	private static MainActivity start() throws Exception {
		// Each main screen is started from the intent returned by firstStart(), so the tables are
		// already filled.
		return Robolectric.buildActivity(MainActivity.class, firstStart()).setup().get();
	}

	/** Opens the single-poem screen with the poem at this place in the database. */
	private static Activity poemPage(Activity from, int index) {
		Intent intent = new Intent(from, PoetryExActivity.class)
				.putExtra("poetry", DataManager.getInstance().getAllSubPoetry().get(index));
		return Robolectric.buildActivity(PoetryExActivity.class, intent).setup().get();
	}

	/** Taps remove-ads, then the dialog's button; returns that button's text. */
	private static String adDialogButton(View removeAd, int which) {
		removeAd.performClick();
		// The dialog must be showing before getButton returns its button; idle afterwards runs any
		// work the click posted.
		TextView button = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
		String label = button.getText().toString();
		button.performClick();
		idle();
		return label;
	}

	private static String search(SearchView search, ListView list, String key) throws Exception {
		// New results arrive as a new adapter, so the wait checks whether the adapter is a
		// different instance from the one before the query.
		Object before = list.getAdapter();
		search.setQuery(key, false);
		waitFor(() -> list.getAdapter() != before);
		idle();
		return titles(list, R.id.peotry_item_title_tv);
	}

	/** The titles in the list's rows on screen. */
	private static String titles(ListView list, int titleId) {
		List<CharSequence> titles = new ArrayList<>();
		// Only rows laid out as child views are counted, not the adapter's full count.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText());
		}
		return titles.toString();
	}

	private static View box(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.collect_item_checkbox);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A depth-first search that counts the view itself; it returns the first match, or null if
	 * there is none.
	 */
	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		// The instanceof test runs on every pass, so views that are not groups skip the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
