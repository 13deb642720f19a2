/*
 * Lists every famous line from DataManager, queried with -1. A tap opens the first poem that a
 * search on the line's text before its first full-width comma finds, or shows a short toast when
 * nothing matches.
 */
package com.hm.poetry.recite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.poetry.recite.adpter.SentenceAdapter;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.Sentence;
import com.hm.poetry.recite.provider.DataManager;

import java.util.ArrayList;

public class SentenceActivity extends SherlockActivity implements AdapterView.OnItemClickListener{
	private SentenceAdapter mAdapter = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sentence);
		setTitle("唐诗名句");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ListView lv = (ListView)findViewById(R.id.sentence_listview);
		lv.setOnItemClickListener(this);
		ArrayList<Sentence> list = DataManager.getInstance(this).getSentenceList(-1);
		mAdapter = new SentenceAdapter(this, list);
		lv.setAdapter(mAdapter);
		AdViewData.addAdView(R.id.sentence_adview, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
	        finish();
	        return true;
        default:
        	return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		Sentence data = (Sentence)mAdapter.getItem(position);
		// Splits on the full-width comma, so for "A，B" the search text is "A"; content with no
		// such comma is searched whole.
		String[] splix = data.content.split("，");
		DataManager dbMgr = DataManager.getInstance(this);  
		ArrayList<BasePoetry> list = dbMgr.searchPoetry(splix[0].trim());
		// Only the first search hit is opened, even when several poems match.
		if(list!=null&&list.size()>0){
			Intent intent = new Intent(this,PoetryExActivity.class);
			intent.putExtra("poetry", list.get(0));
			startActivity(intent);
		}else{
			Toast.makeText(this, "没有查找到对应的唐诗。", Toast.LENGTH_SHORT).show();
		}
	}

}
