/*
 * Builds a two-page screen: poetry types with their poem counts, and authors, switched by swiping
 * or by two tab labels whose highlight follows the page. onActivityCreated finds the views, shows
 * a spinner and starts TypeAsyncTask. That task queries DataManager off the UI thread and hands
 * both lists to loadResult, which fills the two prepared ListViews and only then attaches the
 * pager adapter and page listener. Before launching a detail activity, each click path stores the
 * tapped list in the application object, and the launched activity reads it back in its onCreate.
 */
package com.hm.poetry.recite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.hm.poetry.recite.adpter.PoetryTypeAdapter;
import com.hm.poetry.recite.adpter.TypePagerAdapter;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.provider.DataManager;

import java.util.ArrayList;

public class TypeFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Two ListViews, index 0 for poetry types and 1 for authors; created empty in
	 * onActivityCreated and filled by loadResult.
	 */
	private ArrayList<ListView> mViewList = null;
	private TypePagerAdapter mPageAdapter = null;
	private ViewPager mViewPager = null;
	private TextView mTypePoetryTV = null;
	private TextView mTypeAuthorTV = null;
	private LinearLayout mLoadingLL = null;
	private LinearLayout mContentLL = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity, so these IDs must be unique within the
		// activity's whole view hierarchy.
		mTypePoetryTV = (TextView) getActivity().findViewById(
				R.id.type_poetry_tv);
		mTypePoetryTV.setOnClickListener(this);
		mTypeAuthorTV = (TextView) getActivity().findViewById(
				R.id.type_author_tv);
		mTypeAuthorTV.setOnClickListener(this);
		mViewPager = (ViewPager) getActivity()
				.findViewById(R.id.type_viewpager);
		mLoadingLL = (LinearLayout)this.getActivity().findViewById(R.id.type_loading_ll);
		ProgressBar pb = (ProgressBar)this.getActivity().findViewById(R.id.type_loading_pb);
		Drawable draw = this.getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);
		// The spinner shows and the content stays hidden until onPostExecute swaps them.
		mLoadingLL.setVisibility(View.VISIBLE);
		mContentLL = (LinearLayout)this.getActivity().findViewById(R.id.type_content_ll);
		mContentLL.setVisibility(View.GONE);
		mViewList = new ArrayList<ListView>();
		mViewList.add(new ListView(getActivity()));
		mViewList.add(new ListView(getActivity()));
		// The queries run off the UI thread; the pager gets no adapter until the task finishes.
		new TypeAsyncTask().execute();
		AdViewData.addAdView(R.id.type_adview, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.typefragment, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView lv = (ListView) parent;
		// The tapped list is stored before PoetryTypeActivity starts, because it builds its pages
		// from it in onCreate.
		PoetryApplication.getApplication(getActivity()).setCurPoetryTypeList(
				((PoetryTypeAdapter) lv.getAdapter()).getItems());
		// The tag set in loadResult (0 types, 1 authors) is passed on as the "type" extra, and the
		// row position as the starting entry.
		int tag = (Integer) lv.getTag();
		Intent intent = new Intent(getActivity(), PoetryTypeActivity.class);
		intent.putExtra("index", position);
		intent.putExtra("type", tag);
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int selectedIndex) {
		// Fires for swipes, and for setCurrentItem once loadResult has registered this listener.
		setFoucsText(selectedIndex);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.type_poetry_tv:
			if (mViewPager.getCurrentItem() != 0) {
				mViewPager.setCurrentItem(0);
				// The highlight is also set directly, since onPageSelected is only registered
				// after loading finishes.
				setFoucsText(0);
			}
			break;
		case R.id.type_author_tv:
			if (mViewPager.getCurrentItem() != 1) {
				mViewPager.setCurrentItem(1);
				setFoucsText(1);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Highlights the label of the given page and dims the other; values other than 0 and 1 change
	 * nothing.
	 */
	private void setFoucsText(int selectedIndex) {
		if (selectedIndex == 0) {
			mTypePoetryTV.setBackgroundResource(R.drawable.common_foucs_select);
			mTypePoetryTV.setTextColor(getActivity().getResources().getColor(
					R.color.dark_blue));
			mTypeAuthorTV.setBackgroundResource(R.drawable.common_button_select);
			mTypeAuthorTV.setTextColor(getActivity().getResources().getColor(
					R.color.darkgray));
		} else if (selectedIndex == 1) {
			mTypePoetryTV.setBackgroundResource(R.drawable.common_button_select);
			mTypePoetryTV.setTextColor(getActivity().getResources().getColor(
					R.color.darkgray));
			mTypeAuthorTV.setBackgroundResource(R.drawable.common_foucs_select);
			mTypeAuthorTV.setTextColor(getActivity().getResources().getColor(
					R.color.dark_blue));
		}
	}

	private class TypeAsyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Filled in doInBackground and read in onPostExecute, which the AsyncTask runs on the UI
		 * thread afterwards.
		 */
		private ArrayList<PoetryTypeData> mPoetryTypelList = null;
		private ArrayList<PoetryTypeData> mAuthorTypelList = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			DataManager dbMgr = DataManager.getInstance(getActivity());
			mPoetryTypelList = new ArrayList<PoetryTypeData>();
			// TYPES and TYPES_NAME are read as parallel arrays, so TYPES_NAME needs an entry for
			// each TYPES index; each type's count comes from its own DataManager query.
			for (int i = 0; i < BasePoetry.TYPES.length; i++) {
				PoetryTypeData data = new PoetryTypeData();
				data.id = BasePoetry.TYPES[i];
				data.name = BasePoetry.TYPES_NAME[i];
				data.num = dbMgr.getCount(BasePoetry.TYPES[i]);
				mPoetryTypelList.add(data);
			}
			mAuthorTypelList = dbMgr.getBaseAuthorList();
			// Always true; onPostExecute does not look at the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loadResult(mPoetryTypelList, mAuthorTypelList);
			mContentLL.setVisibility(View.VISIBLE);
			mLoadingLL.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens TypeViewActivity at the tapped entry after storing the type list it will page through.
	 */
	private void showPoetryType(PoetryTypeAdapter adapter, int index) {
		PoetryApplication.getApplication(getActivity()).setCurPoetryTypeList(
				adapter.getItems());
		Intent intent = new Intent(getActivity(), TypeViewActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	/**
	 * Same hand-off as showPoetryType, but to AuthorActivity with the author list.
	 */
	private void showAuthor(PoetryTypeAdapter adapter, int index) {
		PoetryApplication.getApplication(getActivity()).setCurPoetryTypeList(
				adapter.getItems());
		Intent intent = new Intent(getActivity(), AuthorActivity.class);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	/**
	 * Binds each list to its own PoetryTypeAdapter: a row tap goes to onItemClick and a detail tap
	 * goes to showPoetryType or showAuthor. The pager adapter and page listener are attached last,
	 * once both lists have data.
	 */
	private void loadResult(ArrayList<PoetryTypeData> poetryTypelList,
			ArrayList<PoetryTypeData> authorTypelList) {
		// 诗词分类
		ListView lv = mViewList.get(0);
		PoetryTypeAdapter adapter = new PoetryTypeAdapter(getActivity(),
				poetryTypelList);
		lv.setAdapter(adapter);
		lv.setTag(0);
		lv.setOnItemClickListener(this);
		adapter.setOnDetailClickListener(new PoetryTypeAdapter.OnDetailClickListener() {
			@Override
			public void onDetailClick(BaseAdapter adapter, int index) {
				showPoetryType((PoetryTypeAdapter) adapter, index);
			}
		});
		// 作者
		lv = mViewList.get(1);
		adapter = new PoetryTypeAdapter(getActivity(), authorTypelList);
		lv.setAdapter(adapter);
		lv.setTag(1);
		lv.setOnItemClickListener(this);
		adapter.setOnDetailClickListener(new PoetryTypeAdapter.OnDetailClickListener() {
			@Override
			public void onDetailClick(BaseAdapter adapter, int index) {
				showAuthor((PoetryTypeAdapter) adapter, index);
			}
		});
		mPageAdapter = new TypePagerAdapter(mViewList);
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(this);
	}
}
