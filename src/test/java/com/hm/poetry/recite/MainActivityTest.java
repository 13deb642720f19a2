/*
 * Drives MainActivity after a first start that fills the database and checks three things: which
 * fragment each tab shows, how recreation keeps the selected tab, and when the ad hint opens. Each
 * test builds MainActivity with the intent that firstStart returns. select taps a tab and idles
 * the looper, so the fragment transaction has run before the views are checked.
 */
package com.hm.poetry.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.hm.gaokao.AppConnect;
import com.hm.poetry.recite.provider.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

	@Test
	public void opensOnHomeAndTabsShowTheirFragments() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, firstStart()).setup().get();
		ActionBar bar = main.getSupportActionBar();
		assertEquals(4, bar.getTabCount());
		String[] names = { "首页", "分类", "收藏", "更多" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], bar.getTabAt(i).getText());
		}
		assertEquals(0, bar.getSelectedNavigationIndex());
		ListView home = (ListView) main.findViewById(R.id.home_listview);
		assertTrue(home.isShown());
		// The home list holds 12 rows from the bundled data.
		assertEquals(12, home.getAdapter().getCount());

		select(main, 1);
		// Each previous tab's view is gone after a switch, because TabListener detaches the
		// fragment it leaves.
		assertNull(main.findViewById(R.id.home_listview));
		final ViewPager pager = (ViewPager) main.findViewById(R.id.type_viewpager);
		// The type tab fills its two lists asynchronously, so the test waits until both pages
		// exist.
		waitFor(() -> pager.getChildCount() == 2);
		assertTrue(main.findViewById(R.id.type_content_ll).isShown());
		// The first page lists 9 types and the second 7 authors.
		assertEquals(9, ((ListView) pager.getChildAt(0)).getAdapter().getCount());
		assertEquals(7, ((ListView) pager.getChildAt(1)).getAdapter().getCount());

		select(main, 2);
		assertNull(main.findViewById(R.id.type_viewpager));
		// Nothing is collected after a first start, so the empty-collection layout shows.
		assertTrue(main.findViewById(R.id.collect_null_ll).isShown());

		select(main, 3);
		assertNull(main.findViewById(R.id.collect_null_ll));
		for (int id : new int[] { R.id.more_tang300_ll, R.id.more_sentence_ll, R.id.more_copyright_ll,
				R.id.more_about_ll, R.id.more_pinyin_cb }) {
			assertTrue(main.findViewById(id).isShown());
		}

		select(main, 0);
		assertEquals(12, ((ListView) main.findViewById(R.id.home_listview)).getAdapter().getCount());
	}

	@Test
	public void turningKeepsTabAndOneScreenWithoutNewStart() throws Exception {
		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class, firstStart()).setup();
		select(controller.get(), 2);
		PoetryApplication app = PoetryApplication.getApplication(controller.get());
		int boots = app.getBootTime();
		RuntimeEnvironment.setQualifiers("+land");
		// The qualifier change makes configurationChange recreate the activity with its saved
		// state, as turning the phone does.
		controller.configurationChange();
		idle();
		MainActivity main = controller.get();
		assertEquals(2, main.getSupportActionBar().getSelectedNavigationIndex());
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		// One child shows that the restored fragments were detached and not stacked on top of the
		// new one.
		assertEquals(1, content.getChildCount());
		assertNotNull(content.getChildAt(0).findViewById(R.id.collect_listview));
		// Recreation passes a saved state, so onCreate does not count another start.
		assertEquals(boots, app.getBootTime());
		// A collect change now reaches only the rebuilt screen's tabs.
		DataManager.getInstance().updateCollect(4, true);
		app.setIsCollectChanged(true, 4);
		idle();
		boolean[] done = { false };
		// SERIAL_EXECUTOR runs tasks in order, so once this marker has run, every AsyncTask queued
		// before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		waitFor(() -> done[0]);
		idle();
		// Poem 4 is now the only collected poem, so the list has one row.
		assertEquals(1, ((ListView) main.findViewById(R.id.collect_listview)).getAdapter().getCount());
	}

	@Test
	public void adHintShowsFromSecondStartUntilBoxChecked() throws Exception {
		Intent intent = firstStart();
		// This is the first MainActivity start, with a start count of 1, so no hint opens.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertNull(ShadowDialog.getLatestDialog());

		// The second start opens the hint with the cached total of 0.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof AdModeHintDlg);
		assertTrue(dlg.isShowing());
		TextView point = (TextView) dlg.findViewById(R.id.admode_dlg_point_tv);
		assertEquals("当前积分:0 还差100积分去掉广告。", point.getText().toString());
		// Awarded points come back through MainActivity.getUpdatePoints, which updates the open
		// dialog: 0, then 40, then 100.
		AppConnect.getInstance(main).awardPoints(40, main);
		idle();
		assertEquals("当前积分:40 还差60积分去掉广告。", point.getText().toString());
		AppConnect.getInstance(main).awardPoints(60, main);
		idle();
		assertEquals("当前积分:100 谢谢您的支持，重新启动将不再显示广告。", point.getText().toString());

		// Checking the box before closing the dialog turns the hint off.
		dlg.findViewById(R.id.admode_dlg_cb).performClick();
		dlg.findViewById(R.id.admode_dlg_close_iv).performClick();
		assertFalse(dlg.isShowing());

		Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The third start adds no dialog, so only the one from the second start has been shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
