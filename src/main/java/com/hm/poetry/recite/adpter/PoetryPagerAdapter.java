/*
 * Pages PoetryView objects through ViewListPagerAdapter, filling each poem's view only when that
 * page is instantiated.
 */
package com.hm.poetry.recite.adpter;

import com.hm.poetry.recite.views.PoetryView;

import java.util.ArrayList;

/**
 * 唐诗页面适配器
 */
public class PoetryPagerAdapter extends ViewListPagerAdapter<PoetryView> {

	public PoetryPagerAdapter(ArrayList<PoetryView> list) {
		super(list);
	}

	@Override
	protected void showView(PoetryView view) {
		view.showPoetry();
	}
}
