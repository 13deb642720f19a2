/*
 * Pages through the entries of the type list held by the application object, one
 * PoetryTypeListView per entry, with an empty padding page at each end that sends the user back to
 * the nearest real page. The launching intent gives the starting entry as "index" and a display
 * mode as "type". Only the page on screen holds a collect listener: onPageSelected moves it from
 * the previous page to the new one, and onDestroy detaches it from whichever page is current.
 */
package com.hm.poetry.recite;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.poetry.recite.adpter.PoetryTypePagerAdapter;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.views.PoetryTypeListView;

import java.util.ArrayList;

public class PoetryTypeActivity extends SherlockActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager mViewPager = null;
	private PoetryTypePagerAdapter mPagerAdapter = null;
	private ArrayList<PoetryTypeListView> mViewList = null;
	private ArrayList<PoetryTypeData> mPoetryTypeList = null;

	/**
	 * Pager position of the page that holds the collect listener; entry i of the type list sits at
	 * position i + 1 because of the leading pad.
	 */
	private int mCurPageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poetrytype);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mViewPager = (ViewPager) findViewById(R.id.poetrytype_viewpager);
		int poetryIndex = getIntent().getIntExtra("index", 0);
		int type = getIntent().getIntExtra("type", 0);
		mPoetryTypeList = PoetryApplication
				.getApplication(this).getCurPoetryTypeList();
		
		if (mPoetryTypeList != null) {
			setTitle(mPoetryTypeList.get(poetryIndex).name);
			mViewList = new ArrayList<PoetryTypeListView>();
			// Leading pad with no data; selecting it jumps to position 1.
			PoetryTypeListView view = new PoetryTypeListView(this,null,-1);
			mViewList.add(view);
			PoetryTypeListView curView = null;
			for (PoetryTypeData data : mPoetryTypeList) {
				PoetryTypeListView view1 = new PoetryTypeListView(this, data,
						type);
				mViewList.add(view1);
			}
			view = new PoetryTypeListView(this,null,-1);
			mViewList.add(view);
			mPagerAdapter = new PoetryTypePagerAdapter(mViewList);
			mViewPager.setAdapter(mPagerAdapter);
			// For example, index 2 selects position 3, the page for the third entry.
			mCurPageIndex = poetryIndex + 1;
			mViewPager.setCurrentItem(mCurPageIndex);
			// Registered after setCurrentItem so the initial selection never reaches
			// onPageSelected; that is why the first page gets its listener by hand below.
			mViewPager.setOnPageChangeListener(this);
			curView = mViewList.get(mCurPageIndex);
			curView.addCollectListener();
		}else{
			// With no stored list no pages are built, so mViewList stays null and onDestroy skips
			// the detach.
			setTitle("唐诗赏析");
		}
	}

	@Override
	protected void onDestroy() {
		if(mViewList!=null){
			PoetryTypeListView curView = null;
			curView = mViewList.get(mCurPageIndex);
			curView.removeCollectListener();
		}
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int selectedIndex) {
		// With 5 entries the pager has 7 pages: landing on 0 moves to 1, landing on 6 moves to 5,
		// and each move calls back here with a real page.
		if(selectedIndex == 0){
			mViewPager.setCurrentItem(1);
		}else if(selectedIndex == mViewList.size()-1){
			mViewPager.setCurrentItem(selectedIndex-1);
		}else{
			setTitle(mPoetryTypeList.get(selectedIndex-1).name);
			PoetryTypeListView lastView = mViewList.get(mCurPageIndex);
			lastView.removeCollectListener();
			PoetryTypeListView curView = mViewList.get(selectedIndex);
			curView.addCollectListener();
			mCurPageIndex = selectedIndex;
		}
	}

}
