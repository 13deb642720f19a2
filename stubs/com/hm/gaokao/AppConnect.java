// Stand-in for the ad and points service, which can't be had here: online parameters come from
// system properties, the offer wall earns nothing, and the balance starts unpaid at 0.
package com.hm.gaokao;

import android.content.Context;

public class AppConnect {

	public static final String CURRENCY = "积分";

	private static AppConnect sInstance = null;

	private int mPoints = 0;

	private AppConnect() {
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppConnect();
		}
		return sInstance;
	}

	/**
	 * The online parameter as set for this machine (system property appconnect.KEY), or null as
	 * when offline.
	 */
	public String getConfig_Sync(String key) {
		return System.getProperty("appconnect." + key);
	}

	/**
	 * The offer wall: here it opens nothing and earns nothing.
	 */
	public void showOffers(Context context) {
	}

	public synchronized void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, mPoints);
	}

	public synchronized void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > mPoints) {
			notifier.getUpdatePointsFailed("积分不足");
			return;
		}
		mPoints -= amount;
		notifier.getUpdatePoints(CURRENCY, mPoints);
	}

	public synchronized void awardPoints(int amount, UpdatePointsNotifier notifier) {
		mPoints += amount;
		notifier.getUpdatePoints(CURRENCY, mPoints);
	}
}
