/*
 * Shows a swipeable page for each author in the application's current type list. A blank page pads
 * each end of the pager, and onPageSelected bounces the user off both. Because of this, author i
 * always sits at page i+1. The "index" extra picks the starting author. The menu item opens
 * PoetryTypeActivity for the author on screen, and Home closes the activity.
 */
package com.hm.poetry.recite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.hm.poetry.recite.adpter.AuthorPagerAdapter;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.views.AuthorView;

import java.util.ArrayList;

public class AuthorActivity extends SherlockActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager mViewPager = null;
	private AuthorPagerAdapter mPagerAdapter = null;
	private ArrayList<AuthorView> mViewList = null;
	
	private ArrayList<PoetryTypeData> mAuthorList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.author);
		setTitle("诗人介绍");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); //设置OptionsMenu点击后有图标返回
		mViewPager = (ViewPager) findViewById(R.id.author_viewpager);
		int authorIndex = getIntent().getIntExtra("index", 0);
		
		mAuthorList = PoetryApplication.getApplication(this).getCurPoetryTypeList();
		// With no list, no adapter or page listener is set, so the pager stays empty.
		if(mAuthorList == null) return;
		
		mViewList = new ArrayList<AuthorView>();
		// An AuthorView with null data serves as the leading blank page.
		AuthorView view = new AuthorView(this, null);
		mViewList.add(view);
		int index = 1;
		int size = mAuthorList.size();
		for(PoetryTypeData author: mAuthorList) {
			
			AuthorView authorView = new AuthorView(this, author);
			
			// The label counts from 1; the third of ten authors shows "3/10 ".
			authorView.setNumText(index + "/" + size + " ");
			index++;
			mViewList.add(authorView);
		}
		
		view = new AuthorView(this, null);
		mViewList.add(view);
		
		mPagerAdapter = new AuthorPagerAdapter(mViewList);
		mViewPager.setAdapter(mPagerAdapter);
		
		// The +1 skips the leading blank page, so index 0 opens the first real author.
		mViewPager.setCurrentItem(authorIndex + 1);
		mViewPager.setOnPageChangeListener(this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		int i = 0;
		
		menu.add(Menu.NONE, i++, Menu.NONE, "查看").setIcon(R.drawable.ic_view)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		// The case order matters here. Item 0 falls through into default, so super still runs.
		// Home has its own break and returns true without calling super.
		switch (item.getItemId()) {
		case 0:
			viewAuthorPoetry();
			// 继续交给父类处理
		default:
			result = super.onOptionsItemSelected(item);
			break;
		case android.R.id.home:
    		finish();
    		result = true;
            break;
		}

		return result;
	}
	
	private void viewAuthorPoetry() {
		
		Intent intent = new Intent(this, PoetryTypeActivity.class);
		// Subtracting 1 maps the pager position back to the zero-based index in the author list.
		intent.putExtra("index", mViewPager.getCurrentItem() - 1);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
		// Landing on a blank end page moves the pager one page inward. With five authors there are
		// seven pages, and reaching page 6 jumps back to page 5.
		if(position == 0)
		{
			mViewPager.setCurrentItem(1);
		}
		else if(position == (mViewList.size() - 1))
		{
			mViewPager.setCurrentItem(position - 1);
		}
	}
}
