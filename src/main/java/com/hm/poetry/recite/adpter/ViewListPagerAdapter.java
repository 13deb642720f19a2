/*
 * Pages a fixed list of ready-made views. instantiateItem adds the view at a position to the
 * container and then has the subclass fill it through showView, and destroyItem removes it again.
 * The view itself serves as the page key, so isViewFromObject compares identity.
 */
package com.hm.poetry.recite.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 页面适配器：把视图列表逐页显示，页面建立时才加载其内容
 */
public abstract class ViewListPagerAdapter<T extends View> extends PagerAdapter {
	private ArrayList<T> mViewList = null; // 页面视图列表

	public ViewListPagerAdapter(ArrayList<T> list) {
		mViewList = list;
	}

	/**
	 * 加载页面内容
	 */
	protected abstract void showView(T view);

	@Override
	public int getCount() {
		return null != mViewList ? mViewList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must have removed a page before the
		// pager instantiates it again.
		T view = mViewList.get(position);
		container.addView(view);
		showView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
