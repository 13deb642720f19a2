/*
 * Pages PoetryTypeListView objects through ViewListPagerAdapter, loading each list's poems only
 * when that page is instantiated.
 */
package com.hm.poetry.recite.adpter;

import com.hm.poetry.recite.views.PoetryTypeListView;

import java.util.ArrayList;

/**
 * 分类唐诗列表页面适配器
 */
public class PoetryTypePagerAdapter extends ViewListPagerAdapter<PoetryTypeListView> {

	public PoetryTypePagerAdapter(ArrayList<PoetryTypeListView> list) {
		super(list);
	}

	@Override
	protected void showView(PoetryTypeListView view) {
		view.showPoetry();
	}
}
