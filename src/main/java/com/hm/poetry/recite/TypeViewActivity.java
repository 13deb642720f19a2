/*
 * Pages through the type list stored in the application object, one TypeView per entry. Each page
 * shows that entry's content from BasePoetry.TYPE_CONTENTS and an "n/size " counter, and empty
 * pads at both ends send the user back to the nearest real page. The intent's "index" picks the
 * starting entry, and the menu action opens PoetryTypeActivity for the entry on screen.
 */
package com.hm.poetry.recite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.hm.poetry.recite.adpter.TypeViewPagerAdapter;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.views.TypeView;

import java.util.ArrayList;

public class TypeViewActivity extends SherlockActivity implements ViewPager.OnPageChangeListener{
	private ViewPager mViewPager = null;
	private TypeViewPagerAdapter mPagerAdapter = null;
	private ArrayList<TypeView> mViewList = null;
	private ArrayList<PoetryTypeData> mTypeList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the author layout and its pager.
		setContentView(R.layout.author);
		setTitle("诗体介绍");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mViewPager = (ViewPager) findViewById(R.id.author_viewpager);
		int typeIndex = getIntent().getIntExtra("index", 0);
		mTypeList = PoetryApplication.getApplication(this).getCurPoetryTypeList();
		
		if(mTypeList!=null){
			mViewList = new ArrayList<TypeView>();
			TypeView view = new TypeView(this, null, 0);
			mViewList.add(view);
			int size = mTypeList.size();
			int index = 0;
			for (PoetryTypeData data : mTypeList) {
				// TYPE_CONTENTS is indexed by the entry's position, so it needs at least as many
				// elements as the list; for the third of 4 entries the counter reads "3/4 " and
				// the page sits at position 3.
				TypeView view1 = new TypeView(this, data,BasePoetry.TYPE_CONTENTS[index]);
				index++;
				view1.setNumText(index + "/" + size + " ");
				mViewList.add(view1);
			}
			view = new TypeView(this, null, 0);
			mViewList.add(view);
			mPagerAdapter = new TypeViewPagerAdapter(mViewList);
			mViewPager.setAdapter(mPagerAdapter);
			// Adds one to skip the leading pad.
			mViewPager.setCurrentItem(typeIndex + 1);
			mViewPager.setOnPageChangeListener(this);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, Menu.NONE, "查看").setIcon(R.drawable.ic_view).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			viewTypePoetry();
			// falls through to the default handling
		default:
			return super.onOptionsItemSelected(item);
		case android.R.id.home:
			finish();
			return true;
		}
	}

	private void viewTypePoetry() {
		Intent intent = new Intent(this, PoetryTypeActivity.class);
		// Subtracts the leading pad to get the list index; the type extra is always 0 here.
		intent.putExtra("index", mViewPager.getCurrentItem()-1);
		intent.putExtra("type", 0);
		startActivity(intent);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int selectedIndex) {
		// Only bounces off the pads; the title stays fixed and no other state follows the page.
		if(selectedIndex == 0){
			mViewPager.setCurrentItem(1);
		}else if(selectedIndex == mViewList.size()-1){
			mViewPager.setCurrentItem(selectedIndex-1);
		}
	}

}
