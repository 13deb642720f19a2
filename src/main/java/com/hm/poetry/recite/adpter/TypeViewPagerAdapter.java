/*
 * Pages TypeView objects, loading each type's description only when its page is instantiated.
 */
package com.hm.poetry.recite.adpter;

import com.hm.poetry.recite.views.TypeView;

import java.util.ArrayList;

/**
 * 诗体介绍页面适配器
 */
public class TypeViewPagerAdapter extends ViewListPagerAdapter<TypeView> {

	public TypeViewPagerAdapter(ArrayList<TypeView> list) {
		super(list);
	}

	@Override
	protected void showView(TypeView view) {
		view.showType();
	}
}
