/*
 * Adds a banner ad to an activity's RelativeLayout, found by id, unless the config turns ads off
 * or ads have been removed.
 */
package com.hm.poetry.recite;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hm.gaokao.AdView;

public class AdViewData {
	public static void addAdView(int adviewId, Activity activity)
	{
		// The method returns before any view lookup, so the layout id is never touched while ads
		// are off.
		if(!PoetryApplication.mConfig.showAd || PoetryApplication.mIsDeleteAd)
			return;
		
		RelativeLayout adviewLL = (RelativeLayout)activity.findViewById(adviewId);
		LinearLayout container = new LinearLayout(activity);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(lp);
		
		// Each call builds a new wrap-content container and appends it, so calling twice adds two
		// ads.
		AdView adview = new AdView(activity, container);
		adview.DisplayAd();
		adviewLL.addView(container);
	}
}
