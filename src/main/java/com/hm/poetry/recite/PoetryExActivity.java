/*
 * Shows one poem, passed in the intent as a serializable "poetry" extra, in a single PoetryView.
 * An ad is added only if recitation is not yet unlocked. The unlock flow matches PoetryActivity:
 * onPlayNeedOpen either spends the points or sends the user to the offers wall and marks the
 * unlock pending. onResume then requests the point total, and getUpdatePoints completes the unlock
 * when the total covers the price. No point query is made at creation, so the total shown is
 * whatever another screen last stored.
 */
package com.hm.poetry.recite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.hm.gaokao.AppConnect;
import com.hm.gaokao.UpdatePointsNotifier;
import com.hm.poetry.recite.audio.AudioMgr;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.views.PoetryView;

public class PoetryExActivity extends SherlockActivity implements
		PoetryView.OnPlayNeedOpenListener, UpdatePointsNotifier {

	/**
	 * Also the initial mQueryType, so by default a points reply only updates the total.
	 */
	private final static int ACTION_REFRUSH_POINT = 0;

	private final static int ACTION_OPEN_AUDIO = 1;
	
	private int mQueryType = ACTION_REFRUSH_POINT;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sentence_poetry);

		LinearLayout main_ll = (LinearLayout) findViewById(R.id.sentence_poetry_ll);

		// Cast from the serializable extra; a missing extra yields null, which is passed straight
		// to the view.
		BasePoetry basePoetry = (BasePoetry) getIntent().getSerializableExtra(
				"poetry");

		PoetryView poetryView = new PoetryView(this, basePoetry);
		poetryView.setOnPlayNeedOpenListener(this);
		poetryView.showPoetry();
		main_ll.addView(poetryView);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Read once at creation, so unlocking on this screen does not remove an ad that is already
		// shown.
		if(!PoetryApplication.mIsOpenAudio){
			AdViewData.addAdView(R.id.sentence_poetry_adview, this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home: {
			this.finish();
			result = true;
		}
			break;
		default: {
			result = super.onOptionsItemSelected(item);
		}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AudioMgr aMgr = AudioMgr.getInstance();
		// Playback is stopped only while paused. The listener is always cleared.
		if (aMgr.getPlayState() == AudioMgr.STATE_PAUSE) {
			aMgr.stop();
		}
		aMgr.setOnPlayStateListener(null);
	}

	@Override
	public void onPlayNeedOpen() {
		// Same rounding as PoetryActivity: openAudioPoint 100 gives 2 apps, 120 gives 3.
		int appNum = (PoetryApplication.mConfig.openAudioPoint - 1) / 50 + 1;
		String msg = "亲：\n";
		msg += "本软件只提供" + PoetryApplication.mConfig.freeAudio + "次免费朗读功能。\n" ;
		msg += "开通朗诵功能需要"+ PoetryApplication.mConfig.openAudioPoint +"积分。\n";
		msg +=	"    只需您轻轻点下手指，下载" + appNum + "个您感兴趣的热门应用即可赚取。\n";
		msg += "    一次开通可使用本软件全部330首唐诗的朗诵功能。谢谢支持！\n\n";
		msg += "您的当前积分为："+  PoetryApplication.mTotalPoint;
		
		// The shared total here was set by an earlier screen or reply, since this screen makes no
		// query at creation.
		if(PoetryApplication.mTotalPoint >= PoetryApplication.mConfig.openAudioPoint){
			new AlertDialog.Builder(PoetryExActivity.this)  
			.setIcon(R.drawable.ic_small)  
			.setTitle("提示")  
			.setMessage(msg)  
			.setPositiveButton("开通朗诵",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {		
					PoetryApplication.mTotalPoint -= PoetryApplication.mConfig.openAudioPoint;
					AppConnect.getInstance(PoetryExActivity.this).spendPoints(PoetryApplication.mConfig.openAudioPoint, 
							PoetryExActivity.this);
					PoetryApplication.getApplication(PoetryExActivity.this.getApplicationContext()).setIsOepnAudio(true);	
					
					Toast.makeText(PoetryExActivity.this, "恭喜您，已经开通全部330首唐诗的朗诵功能，\n谢谢支持，您的支持是开发者最大的动力！", Toast.LENGTH_SHORT).show();
				}
			})
			.setNegativeButton("不想开通", null)  
			.show();
		}
		else{
			new AlertDialog.Builder(PoetryExActivity.this)  
			.setIcon(R.drawable.ic_small)  
			.setTitle("提示")  
			.setMessage(msg)  
			.setPositiveButton("去赚取积分",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {		
					// Makes the next onResume query points and lets the following reply finish the
					// unlock.
					mQueryType = ACTION_OPEN_AUDIO;
					AppConnect.getInstance(PoetryExActivity.this).showOffers(PoetryExActivity.this);
				}
			})
			.setNegativeButton("不想开通", null)  
			.show();
		}
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		PoetryApplication.mTotalPoint = pointTotal;
		
		if(mQueryType == ACTION_OPEN_AUDIO){
			// Cleared first, so one trip to the offers wall can unlock and spend at most once.
			mQueryType  = ACTION_REFRUSH_POINT;
			
			if(PoetryApplication.mTotalPoint >= PoetryApplication.mConfig.openAudioPoint){		
				PoetryApplication.mTotalPoint -= PoetryApplication.mConfig.openAudioPoint;
				AppConnect.getInstance(this).spendPoints(PoetryApplication.mConfig.openAudioPoint, 
						this);
				PoetryApplication.getApplication(this.getApplicationContext()).setIsOepnAudio(true);	
				
				// Posted so the dialog is built on the looper of the thread that created this
				// activity, not on the thread that delivered the reply.
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						new AlertDialog.Builder(PoetryExActivity.this)  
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
		// Before any unlock is pending, resuming makes no point request.
		if(mQueryType == ACTION_OPEN_AUDIO){
			AppConnect.getInstance(PoetryExActivity.this).getPoints(PoetryExActivity.this);
		}
		super.onResume();
	}
}
