/*
 * Builds a page of links and settings: rows open info activities, a checkbox switches pinyin
 * display, and a points flow through AppConnect lets the user spend points to turn ads off. The
 * point total lives in the static PoetryApplication.mTotalPoint. mActionType records whether the
 * next UpdatePointsNotifier reply should only show the new total or also try the ad removal.
 * Replies reach getUpdatePoints, which posts view work to mHandler. Whether ads are removed is
 * read from PoetryApplication.mIsDeleteAd at start and again on resume.
 */
package com.hm.poetry.recite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.hm.gaokao.AppConnect;
import com.hm.gaokao.UpdatePointsNotifier;
import com.hm.poetry.recite.data.UserConfig;

public class MoreFragment extends SherlockFragment implements View.OnClickListener, UpdatePointsNotifier{
	/**
	 * Refresh mode shows the new total; delete-ad mode spends deleteAdPoint once the total covers
	 * it.
	 */
	private static final int ACTION_REFRUSH_POINT = 0;
	private static final int ACTION_DELETE_AD = 1;
	private TextView mPointTV = null;
	private ProgressDialog mProgressDialog = null;
	private int mActionType = ACTION_REFRUSH_POINT;
	private PoetryApplication mApp = null;
	private CheckBox mPinYinCheckBox;
	private Button mDeleteAdBtn;
	private TextView mAdDeletedTV;
	/**
	 * Created with the fragment, so posted work runs on the looper of the thread that built it.
	 */
	private Handler mHandler = new Handler();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mApp = PoetryApplication.getApplication(getActivity());
		LinearLayout tang_ll = (LinearLayout)getActivity().findViewById(R.id.more_tang300_ll);
		tang_ll.setOnClickListener(this);
		LinearLayout copyright_ll = (LinearLayout)getActivity().findViewById(R.id.more_copyright_ll);
		copyright_ll.setOnClickListener(this);
		LinearLayout about_ll = (LinearLayout)getActivity().findViewById(R.id.more_about_ll);
		about_ll.setOnClickListener(this);
		LinearLayout sentence_ll = (LinearLayout)getActivity().findViewById(R.id.more_sentence_ll);
		sentence_ll.setOnClickListener(this);
		LinearLayout more_app_ll = (LinearLayout)getActivity().findViewById(R.id.more_app_ll);
		more_app_ll.setOnClickListener(this);
		LinearLayout clearpoint_ll = (LinearLayout)getActivity().findViewById(R.id.more_refrush_point_ll);
		clearpoint_ll.setOnClickListener(this);
		mAdDeletedTV = (TextView)getActivity().findViewById(R.id.more_delete_ad_tv);
		mDeleteAdBtn = (Button)getActivity().findViewById(R.id.more_delete_ad_btn);
		// The delete button gets its listener only while ads are still shown.
		if(PoetryApplication.mIsDeleteAd){
			mDeleteAdBtn.setVisibility(View.GONE);
			mAdDeletedTV.setVisibility(View.VISIBLE);
		}else{
			mDeleteAdBtn.setOnClickListener(this);
			mDeleteAdBtn.setVisibility(View.VISIBLE);
			mAdDeletedTV.setVisibility(View.GONE);
		}
		// When the config hides ads, the points row and the offers row are hidden as well.
		if(PoetryApplication.mConfig.showAd){
			clearpoint_ll.setVisibility(View.VISIBLE);
			more_app_ll.setVisibility(View.VISIBLE);
		}else{
			clearpoint_ll.setVisibility(View.GONE);
			more_app_ll.setVisibility(View.GONE);
		}
		mPinYinCheckBox = (CheckBox)getActivity().findViewById(R.id.more_pinyin_cb);
		mPinYinCheckBox.setChecked(PoetryApplication.mIsShowPinYin);
		mPinYinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both the static flag and the application setter are updated.
				PoetryApplication.mIsShowPinYin = isChecked;
				mApp.setIsShowPinYin(isChecked);
			}
		});
		mPointTV = (TextView)getActivity().findViewById(R.id.more_point_textview);
		setPointTV(PoetryApplication.mTotalPoint);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.morefragment, container, false);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Three rows open TangPoetryActivity and are told apart by the "type" extra 0, 1 or 2; the
		// offers and points rows call AppConnect and leave intent null.
		switch(v.getId()){
		case R.id.more_tang300_ll:
			intent = new Intent(getActivity(), TangPoetryActivity.class);
			intent.putExtra("type", 0);
			break;
		case R.id.more_copyright_ll:
			intent = new Intent(getActivity(), TangPoetryActivity.class);
			intent.putExtra("type", 1);
			break;
		case R.id.more_sentence_ll:
			intent = new Intent(getActivity(), SentenceActivity.class);
			break;
		case R.id.more_about_ll:
			intent = new Intent(getActivity(), TangPoetryActivity.class);
			intent.putExtra("type", 2);
			break;
		case R.id.more_app_ll:
			AppConnect.getInstance(getActivity()).showOffers(getActivity());
			break;
		case R.id.more_refrush_point_ll:
			// Reset to refresh so that the reply only updates the text and shows a toast.
			mActionType = ACTION_REFRUSH_POINT;
			AppConnect.getInstance(getActivity()).getPoints(this);
			Toast.makeText(getActivity(), "积分查询中...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.more_delete_ad_btn:
			showDelAdMessageBox();
			break;
		}
		if(intent != null){
			startActivity(intent);
		}
	}
	
	private void showDelAdMessageBox(){
		String text = "亲：\n";
		text += "如果您觉得广告显示影响了您阅读，建议您花费:" + PoetryApplication.mConfig.deleteAdPoint +"积分，可永久去掉广告显示。\n";
		text += "去广告的好处：\n";
		text += "1、节约3G，2G套餐流量\n";
		text += "2、屏幕显示区域更大\n\n";
		text += "当前积分："+ PoetryApplication.mTotalPoint +"\n";
		
		String cancelBtn = "不想去广告";
		
		// When mIsOpenAudio is set, the neutral button opens the market page for this package and
		// the text mentions a bonus; otherwise that button only closes the dialog.
		if(PoetryApplication.mIsOpenAudio){
			text += "应用市场好评将送50积分\n";
			cancelBtn = "去好评";
		}
		
		text += "谢谢支持，您的支持是开发者持续更新的动力！";
		String btn = "去赚积分";
		// Example: with a cost of 100, a total of 80 keeps the earn label and a total of 120 picks
		// the removal label.
		if(PoetryApplication.mTotalPoint >= PoetryApplication.mConfig.deleteAdPoint){
			btn = "去广告";
		}
		new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_small).setTitle("提示").setMessage(text).
				setPositiveButton(btn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Checked again at click time. The local total is lowered before
						// spendPoints, so it is right at once; the spend reply then goes to
						// getUpdatePoints in whatever mode is current.
						if(PoetryApplication.mTotalPoint >= PoetryApplication.mConfig.deleteAdPoint){
							PoetryApplication.mTotalPoint -= PoetryApplication.mConfig.deleteAdPoint;
							AppConnect.getInstance(getActivity()).spendPoints(PoetryApplication.mConfig.deleteAdPoint, MoreFragment.this);
							PoetryApplication.getApplication(getActivity()).setIsDeleteAd(true);
							Toast.makeText(getActivity(), "亲，广告已去掉，重启以后将不再显示，谢谢您的支持！", Toast.LENGTH_SHORT).show();
							mDeleteAdBtn.setVisibility(View.GONE);
							mAdDeletedTV.setVisibility(View.VISIBLE);
						}else{
							// Not enough points: the next points reply, after the offers screen,
							// will try the removal again.
							mActionType = ACTION_DELETE_AD;
							AppConnect.getInstance(getActivity()).showOffers(getActivity());
						}
					}

				}).setNeutralButton(cancelBtn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(PoetryApplication.mIsOpenAudio){
							String str = "market://details?id=" + getActivity().getPackageName();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(str));
							// Request code 1 is matched in onActivityResult.
							startActivityForResult(intent, 1);
						}
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			// The award is given only when the total's decimal form does not end in 1; for example
			// 151 gets nothing and 200 gets COMMENT_POINT. Delete-ad mode lets the award reply
			// remove ads if the new total covers the cost.
			if(!String.valueOf(PoetryApplication.mTotalPoint).endsWith("1")){
				PoetryApplication.mTotalPoint += UserConfig.COMMENT_POINT;
				mActionType = ACTION_DELETE_AD;
				AppConnect.getInstance(getActivity()).awardPoints(UserConfig.COMMENT_POINT, this);
				Toast.makeText(getActivity(), "亲，您获得了51积分,谢谢您的支持！", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setPointTV(int point){
		// mPointTV is null until onActivityCreated has run.
		if(mPointTV != null){
			mPointTV.setText("积分["+point+"]    刷新");
		}
	}
	
	//---------------UpdatePointsNotifier------------
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// The total from the reply replaces the local one before any comparison.
		PoetryApplication.mTotalPoint = pointTotal;
		// In delete-ad mode with too few points nothing is shown, and the mode stays delete-ad.
		if(mActionType == ACTION_DELETE_AD){
			if(PoetryApplication.mTotalPoint >= PoetryApplication.mConfig.deleteAdPoint){
				// Reset first so that the reply to spendPoints is handled as a plain refresh.
				mActionType = ACTION_REFRUSH_POINT;
				PoetryApplication.mTotalPoint -= PoetryApplication.mConfig.deleteAdPoint;
				// The reply may come after the fragment has left its activity, so the application is
				// used here and the dialog is skipped then.
				AppConnect.getInstance(mApp).spendPoints(PoetryApplication.mConfig.deleteAdPoint, this);
				mApp.setIsDeleteAd(true);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(getActivity() == null) return;
						new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_small).setTitle("提示").
									setMessage("亲，广告已经去掉了，重启后将不在显示广告，谢谢支持！").
									setPositiveButton("确定", null).show();
						mDeleteAdBtn.setVisibility(View.GONE);
						mAdDeletedTV.setVisibility(View.VISIBLE);
					}
				});
				
				
			}
		}else{
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// The text is set before the activity check because it needs only the view;
					// the toast needs a context.
					setPointTV(PoetryApplication.mTotalPoint);
					if(getActivity() == null) return;
					Toast.makeText(getActivity(), "积分：" + PoetryApplication.mTotalPoint, Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
	}
	
	@Override
	public void onResume() {
		// Checked again here because getUpdatePoints can remove ads while the page is not shown.
		if(PoetryApplication.mIsDeleteAd){
			mDeleteAdBtn.setVisibility(View.GONE);
			mAdDeletedTV.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

}
