// Stand-in for the ad service's banner, which can't be had here: a plain strip that marks the
// ad's place.
package com.hm.gaokao;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {

	private Activity mActivity;

	private LinearLayout mContainer;

	public AdView(Activity activity, LinearLayout container) {
		mActivity = activity;
		mContainer = container;
	}

	public void DisplayAd() {
		TextView banner = new TextView(mActivity);
		banner.setText("广告位");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		mContainer.addView(banner, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
