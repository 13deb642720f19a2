/*
 * Pages AuthorView objects through ViewListPagerAdapter, loading each author's text only when that
 * page is instantiated.
 */
package com.hm.poetry.recite.adpter;

import com.hm.poetry.recite.views.AuthorView;

import java.util.ArrayList;

/**
 * 诗人页面适配器
 */
public class AuthorPagerAdapter extends ViewListPagerAdapter<AuthorView> {

	public AuthorPagerAdapter(ArrayList<AuthorView> list) {
		super(list);
	}

	@Override
	protected void showView(AuthorView view) {
		view.showAuthor();
	}
}
