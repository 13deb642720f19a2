/*
 * Builds a four-tab action bar in which each tab shows one fragment in the activity's content
 * area. TabListener swaps the fragments by attaching and detaching them as the selection changes.
 * The selected tab index is saved under "tab" and restored when the activity is recreated. Only a
 * fresh creation increments the stored start count and may open AdModeHintDlg. Every creation
 * requests the point total, which getUpdatePoints stores in PoetryApplication.mTotalPoint and
 * passes to the hint dialog if one is open.
 */
package com.hm.poetry.recite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.hm.gaokao.AppConnect;
import com.hm.gaokao.UpdatePointsNotifier;

/**
 * 主界面：首页、分类、收藏、更多四个标签页，一次显示一个
 */
public class MainActivity extends SherlockFragmentActivity implements UpdatePointsNotifier {

	/**
	 * Set only when onCreate shows the hint; otherwise it stays null, which getUpdatePoints checks
	 * before updating it.
	 */
	private AdModeHintDlg mAdModeHintDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab(actionBar, "首页", HomeFragment.class);
		addTab(actionBar, "分类", TypeFragment.class);
		addTab(actionBar, "收藏", CollectFragment.class);
		addTab(actionBar, "更多", MoreFragment.class);

		if (savedInstanceState != null) {
			// 重建时恢复选中的标签页，不计启动次数
			actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
		} else {
			// 记录启动次数，从第二次启动起提示去广告
			PoetryApplication app = PoetryApplication.getApplication(this);
			// Example: a stored count of 0 becomes 1, so the first start shows no hint; the next
			// start stores 2, and the hint opens if the other three conditions also hold.
			int bootTime = app.getBootTime() + 1;
			app.setBootTime(bootTime);
			if (bootTime > 1 && PoetryApplication.mConfig.showAd
					&& !PoetryApplication.mIsDeleteAd && app.isShowAdHint()) {
				mAdModeHintDlg = new AdModeHintDlg(this, PoetryApplication.mTotalPoint);
				mAdModeHintDlg.show();
			}
		}

		// 获取积分
		AppConnect.getInstance(this).getPoints(this);
	}

	/**
	 * The tab text is also the fragment tag, so the four names must stay distinct for a restored
	 * fragment to be matched to its tab.
	 */
	private void addTab(ActionBar actionBar, String text, Class<? extends Fragment> clz) {
		actionBar.addTab(actionBar.newTab().setText(text)
				.setTabListener(new TabListener(text, clz)));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one onCreate reads back when restoring.
		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	public void getUpdatePoints(String currencyName, final int pointTotal) {
		// The static total is set on the calling thread, while the dialog's view update is posted
		// to the UI thread.
		PoetryApplication.mTotalPoint = pointTotal;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mAdModeHintDlg != null) {
					mAdModeHintDlg.setPoint(pointTotal);
				}
			}
		});
	}

	@Override
	public void getUpdatePointsFailed(String error) {
	}

	/**
	 * 选中时显示标签页的Fragment，离开时移除；重建时接管FragmentManager恢复的Fragment
	 */
	private class TabListener implements ActionBar.TabListener {
		private final String mTag;
		private final Class<? extends Fragment> mClass;
		private Fragment mFragment;

		TabListener(String tag, Class<? extends Fragment> clz) {
			mTag = tag;
			mClass = clz;
			// After recreation the FragmentManager has already restored the fragment with this
			// tag. Detaching it here leaves only the selected tab's fragment showing, and
			// onTabSelected then reattaches it instead of adding a second copy.
			mFragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (mFragment != null && !mFragment.isDetached()) {
				getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				mFragment = Fragment.instantiate(MainActivity.this, mClass.getName());
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				// Detaching removes the fragment's view but keeps the fragment in the manager, so
				// reselecting the tab reuses it.
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
