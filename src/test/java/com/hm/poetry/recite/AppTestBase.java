package com.hm.poetry.recite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.hm.gaokao.AppConnect;
import com.hm.poetry.recite.audio.AudioMgr;
import com.hm.poetry.recite.provider.DataManager;
import com.hm.poetry.recite.provider.DataProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test gets a new application and database from Robolectric, but the app's singletons are
 * static: they are cleared here so that no test sees another's. Every test runs on this one
 * Robolectric configuration, since the native library loads into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void clearSingletons() throws Exception {
		AudioMgr.getInstance().stopImmediately();
		setStatic(AudioMgr.class, "pThis", null);
		setStatic(DataManager.class, "pthis", null);
		setStatic(AppConnect.class, "sInstance", null);
		DataProvider.pThis = null;
		PoetryApplication.mTotalPoint = 0;
	}

	static void setStatic(Class<?> clz, String name, Object value) throws Exception {
		Field f = clz.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Runs the main looper until cond holds, giving AsyncTasks and timers time to finish.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		boolean met = cond.call();
		for (int i = 0; i < 500 && !met; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			met = cond.call();
		}
		assertTrue("condition not met in time", met);
	}

	/**
	 * Waits for the screen that this activity opens and returns its intent.
	 */
	static Intent nextStarted(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Runs the app's first start, which fills the database from the bundled data and opens
	 * MainActivity; returns that intent.
	 */
	static Intent firstStart() throws Exception {
		return nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects a tab of the main screen, as a tap on it does. */
	static void select(MainActivity main, int tab) {
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(tab));
		idle();
	}

	/** Holds a finger on the row past the long-press timeout, then lifts it. */
	static void hold(ListView list, View row) {
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
