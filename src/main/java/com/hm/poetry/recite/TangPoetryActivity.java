/*
 * Shows one of three fixed text pages as a TypeView built from a raw resource with a matching
 * title, chosen by the intent's "type" extra (0, 1 or 2). Any other type returns right after
 * super.onCreate, leaving no content view and no up button.
 */
package com.hm.poetry.recite;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.views.TypeView;

public class TangPoetryActivity extends SherlockActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type", 0);
		TypeView tangpoetryView = null;
		PoetryTypeData typeData  = null;
		if(type==0){ //唐诗300
			typeData = new PoetryTypeData();
			setTitle("唐诗三百首");
			// The id is 0 for all three pages; only the name, title and raw resource differ.
			typeData.id = 0;
			typeData.name = "唐诗三百首";
			tangpoetryView = new TypeView(this, typeData, R.raw.tangshi);
		}else if(type == 1){
			typeData = new PoetryTypeData();
			setTitle("版权声明");
			typeData.id = 0;
			typeData.name = "版权声明";
			tangpoetryView = new TypeView(this, typeData, R.raw.copyright);
		}else if(type == 2){
			typeData = new PoetryTypeData();
			setTitle("关于");
			typeData.id = 0;
			typeData.name = "软件介绍";
			tangpoetryView = new TypeView(this, typeData, R.raw.about);
		}else{
			return;
		}
		tangpoetryView.showType();
		this.setContentView(tangpoetryView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
}
