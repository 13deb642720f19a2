/*
 * Pages ready-made ListViews with no loading per page, so each list must already hold its adapter.
 */
package com.hm.poetry.recite.adpter;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * 分类页面适配器：诗体与诗人两个列表
 */
public class TypePagerAdapter extends ViewListPagerAdapter<ListView> {

	public TypePagerAdapter(ArrayList<ListView> list) {
		super(list);
	}

	@Override
	protected void showView(ListView view) {
		// 列表在加载完成时已填好
	}
}
