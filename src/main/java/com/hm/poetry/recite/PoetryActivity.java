/*
 * Shows the current poem list in a swipeable pager and runs the flow that unlocks recitation with
 * points. The pager holds one empty page at each end, and onPageSelected bounces off them to the
 * nearest real poem. A poem view calls onPlayNeedOpen. With enough points, the price is spent at
 * once; otherwise the user is sent to the offers wall and mQueryType records the pending unlock.
 * On return, onResume requests the point total, and getUpdatePoints completes the unlock if the
 * new total covers the price.
 */
package com.hm.poetry.recite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.AppConnect;
import com.hm.gaokao.UpdatePointsNotifier;
import com.hm.poetry.recite.adpter.PoetryPagerAdapter;
import com.hm.poetry.recite.audio.AudioMgr;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.views.PoetryView;

import java.util.ArrayList;

public class PoetryActivity extends SherlockActivity implements ViewPager.OnPageChangeListener ,PoetryView.OnPlayNeedOpenListener , UpdatePointsNotifier{
	
	private static final int ACTION_OPEN_AUDIO = 1;
	private static final int ACTION_REFRUSH_POINT = 2;
	
	private ViewPager		mViewPager = null;
	
	private PoetryPagerAdapter		 mPagerAdapter = null;
	
	private ArrayList<PoetryView>	mViewList = null;
	private ArrayList<BasePoetry>	mBasePoetryList = null;
	
	private ProgressDialog	mProgressDialog = null;
	
	/**
	 * Starts at 0. It becomes ACTION_OPEN_AUDIO when the user goes to earn points, and
	 * ACTION_REFRUSH_POINT once a points reply has been handled.
	 */
	private int mQueryType = 0;
	
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poetry);
		
		setTitle("唐诗赏析");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mViewPager = (ViewPager)findViewById(R.id.poetry_viewpager);
		
		// Zero-based index into the poem list; it is shifted by one below to skip the leading
		// blank page.
		int poetryIndex = getIntent().getIntExtra("index", 0);
		
		mBasePoetryList = PoetryApplication.getApplication(this).getCurBasePoetryList();
		
		// Without a stored list, the pager gets no adapter and no point query is made.
		if(mBasePoetryList != null){
			mViewList = new ArrayList<PoetryView>();
			
			// Blank padding page at position 0, with no poem, listener or number.
			PoetryView fristView = new PoetryView(this, null);
			mViewList.add(fristView);
			
			PoetryView poetryView;
			int index = 1;
			int size = mBasePoetryList.size();
			for(BasePoetry basePoetry : mBasePoetryList){
				poetryView = new PoetryView(this,basePoetry);
				poetryView.setOnPlayNeedOpenListener(this);
				// For example, the third of 20 poems is labelled "3/20 ".
				poetryView.setNumText(index + "/" + size + " ");
				index ++;
				mViewList.add(poetryView);
			}
			
			PoetryView lastView = new PoetryView(this, null);
			mViewList.add(lastView);
			
			mPagerAdapter = new PoetryPagerAdapter(mViewList);
			mViewPager.setAdapter(mPagerAdapter);
			// Index 0 opens page 1, the first real poem.
			mViewPager.setCurrentItem(poetryIndex + 1);
			mViewPager.setOnPageChangeListener(this);
			AdViewData.addAdView(R.id.poetry_adview,this);

			// 获取积分
			AppConnect.getInstance(this).getPoints(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()){
		case android.R.id.home:{
			this.finish();	
			result = true;
			}
			break;	
		default:{
			result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int postion) {
		// With 3 poems the list holds 5 pages: landing on page 0 jumps to 1, and landing on page 4
		// jumps to 3, so the blank pages are never left showing.
		if(postion == 0){
			mViewPager.setCurrentItem(1);
		}
		else if(postion == mViewList.size() -1 ){
			mViewPager.setCurrentItem(postion - 1);
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Playback is stopped only while paused. The listener is always cleared, so the shared
		// manager stops calling into this finished screen.
		AudioMgr aMgr = AudioMgr.getInstance();
		if(aMgr.getPlayState() == AudioMgr.STATE_PAUSE ){
			aMgr.stop();
		}
		aMgr.setOnPlayStateListener(null);
	}
	
	@Override
	public void onPlayNeedOpen() {
		// Rounds openAudioPoint / 50 up, e.g. 100 gives 99 / 50 + 1 = 2 and 120 gives 119 / 50 + 1
		// = 3.
		int appNum = (PoetryApplication.mConfig.openAudioPoint - 1) / 50 + 1;
		String msg = "亲：\n";
		msg += "本软件只提供" + PoetryApplication.mConfig.freeAudio + "次免费朗读功能。\n" ;
		msg += "开通朗诵功能需要"+ PoetryApplication.mConfig.openAudioPoint +"积分。\n";
		msg +=	"    只需您轻轻点下手指，下载" + appNum + "个您感兴趣的热门应用即可赚取。\n";
		msg += "    一次开通可使用本软件全部330首唐诗的朗诵功能。谢谢支持！\n\n";
		msg += "您的当前积分为："+  PoetryApplication.mTotalPoint;
		
		// Compared with the last known total, which comes from the point query in onCreate or a
		// later reply.
		if(PoetryApplication.mTotalPoint >= PoetryApplication.mConfig.openAudioPoint){
			new AlertDialog.Builder(PoetryActivity.this)  
			.setIcon(R.drawable.ic_small)  
			.setTitle("提示")  
			.setMessage(msg)  
			.setPositiveButton("开通朗诵",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {		
					// The shared total is lowered locally before the spend request, so other
					// screens see the reduced balance right away.
					PoetryApplication.mTotalPoint -= PoetryApplication.mConfig.openAudioPoint;
					AppConnect.getInstance(PoetryActivity.this).spendPoints(PoetryApplication.mConfig.openAudioPoint, 
							PoetryActivity.this);
					PoetryApplication.getApplication(PoetryActivity.this.getApplicationContext()).setIsOepnAudio(true);	
					
					Toast.makeText(PoetryActivity.this, "恭喜您，已经开通全部330首唐诗的朗诵功能，\n谢谢支持，您的支持是开发者最大的动力！", Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton("不想开通", null)  
			.show();
		}
		else{
			new AlertDialog.Builder(PoetryActivity.this)  
			.setIcon(R.drawable.ic_small)  
			.setTitle("提示")  
			.setMessage(msg)  
			.setPositiveButton("去赚取积分",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {		
					// Marks the unlock as pending, so onResume queries points when the user comes
					// back from the offers wall.
					mQueryType = ACTION_OPEN_AUDIO;
					AppConnect.getInstance(PoetryActivity.this).showOffers(PoetryActivity.this);
				}
			})
			.setNegativeButton("不想开通", null)  
			.show();
		}
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Every reply replaces the shared total with the reported value, whether or not an unlock
		// is pending.
		PoetryApplication.mTotalPoint = pointTotal;
		
		if(mQueryType == ACTION_OPEN_AUDIO){
			// Reset before spending, so a later reply cannot unlock and spend a second time.
			mQueryType  = ACTION_REFRUSH_POINT;
			
			if(PoetryApplication.mTotalPoint >= PoetryApplication.mConfig.openAudioPoint){		
				PoetryApplication.mTotalPoint -= PoetryApplication.mConfig.openAudioPoint;
				AppConnect.getInstance(this).spendPoints(PoetryApplication.mConfig.openAudioPoint, 
						this);
				PoetryApplication.getApplication(this.getApplicationContext()).setIsOepnAudio(true);	
				
				// Posted through the Handler built with the activity, so the dialog is shown on
				// that thread's looper whatever thread delivered this reply.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						new AlertDialog.Builder(PoetryActivity.this)  
						.setIcon(R.drawable.ic_small)  
						.setTitle("提示")  
						.setMessage("恭喜您，已经开通全部330首唐诗的朗诵功能，谢谢支持！")  
						.setPositiveButton("确定",null)  
						.show();
					}
				});
			}
		}
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

	@Override
	protected void onResume() {
		// Points are re-queried only while an unlock started from the offers wall is pending.
		if(mQueryType == ACTION_OPEN_AUDIO){
			AppConnect.getInstance(PoetryActivity.this).getPoints(PoetryActivity.this);
		}
		super.onResume();
	}
	
}
