package com.hm.poetry.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hm.gaokao.AppConnect;
import com.hm.gaokao.UpdatePointsNotifier;
import com.hm.poetry.recite.audio.AudioMgr;
import com.hm.poetry.recite.audio.AudioParams;
import com.hm.poetry.recite.provider.DataManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.res.android.Registries;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Recitation and the poem page's controls on the first poem's page of PoetryActivity.
 */
public class RecitationTest extends AppTestBase {

	static AudioMgr mgr() { return AudioMgr.getInstance(); }

	@After
	public void stopPlayback() {
		AudioMgr.getInstance().stopImmediately();
	}

	/** First start, then the home list as the current list. */
	static void start() throws Exception {
		firstStart();
		PoetryApplication.getApplication(RuntimeEnvironment.getApplication())
				.setCurBasePoetryList(DataManager.getInstance().getAllSubPoetry());
	}

	static Activity page() {
		return Robolectric.buildActivity(PoetryActivity.class, new Intent().putExtra("index", 0)).setup().get();
	}

	/** The view with this id on the page shown (page i shows poem "i/12"). */
	@SuppressWarnings("unchecked")
	static <T extends View> T on(Activity a, int id) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.poetry_viewpager);
		for (int i = 0;; i++) {
			TextView num = (TextView) vp.getChildAt(i).findViewById(R.id.poetry_num);
			if (num != null && num.getText().toString().startsWith(vp.getCurrentItem() + "/"))
				return (T) vp.getChildAt(i).findViewById(id);
		}
	}

	static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Counts the samples written: ShadowAudioTrack sees byte[] and ByteBuffer writes only, not short[]. */
	static class CountingTrack extends AudioTrack {
		volatile int samples;

		CountingTrack() {
			super(3, 8000, 2, 2, AudioParams.TRACK_BUFFER_SIZE, 1);
		}

		@Override
		public int write(short[] data, int off, int n) {
			samples += n;
			return super.write(data, off, n);
		}
	}

	/** Play, pause, resume with progress and time; all of the asset's frames reach the track. */
	@Test
	public void playPauseResumeWritesWholeAsset() throws Exception {
		start();
		Activity a = page();
		int bytes = a.getAssets().open("1.dat").available();
		View play = on(a, R.id.poetry_play_iv);
		ProgressBar pb = on(a, R.id.poetry_playing_pb);
		TextView time = on(a, R.id.poetry_timelong_tv);
		CountingTrack track = new CountingTrack();
		Thread thread;
		// As in tapPlay, the play thread is held at its first read until it is paused.
		synchronized (Registries.NATIVE_ASSET_REGISTRY) {
			play.performClick();
			assertEquals(AudioMgr.STATE_PLAYING, mgr().getPlayState());
			assertEquals(View.VISIBLE, pb.getVisibility());
			assertEquals(bytes / 750 * 1000, pb.getMax());
			waitFor(() -> "00:01".equals(time.getText().toString()) && pb.getProgress() >= 1000);
			thread = (Thread) field(mgr(), "mPlayThread").get(mgr());
			waitFor(() -> thread.getState() == Thread.State.BLOCKED);
			play.performClick();
			assertEquals(AudioMgr.STATE_PAUSE, mgr().getPlayState());
			field(thread, "m_player").set(thread, track);
		}
		waitFor(() -> thread.getState() == Thread.State.WAITING);
		play.performClick();
		assertEquals(AudioMgr.STATE_PLAYING, mgr().getPlayState());
		waitFor(() -> mgr().getPlayState() == AudioMgr.STATE_STOP);
		assertEquals(bytes / 15 * 160, track.samples);
		assertEquals(pb.getMax(), track.samples / 8); // ms at 8 kHz
	}

	/**
	 * Taps play while the play thread is held at its first asset read (AudioTrack doesn't block
	 * under Robolectric, so it would otherwise end at once); returns the file then playing.
	 */
	static String tapPlay(View play) {
		synchronized (Registries.NATIVE_ASSET_REGISTRY) {
			play.performClick();
			return mgr().getPlayingFileName();
		}
	}

	static AlertDialog tapForDialog(View play, String button) {
		assertNull(tapPlay(play));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(button, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return d;
	}

	/** Free plays while ads show, then the open dialog: offers at 0 points, opening with enough. */
	@Test
	public void freePlaysThenOpenForPoints() throws Exception {
		start();
		Activity a = page();
		PoetryApplication app = PoetryApplication.getApplication(a);
		View play = on(a, R.id.poetry_play_iv);
		for (int i = 0; i < PoetryApplication.mConfig.freeAudio; i++) {
			assertEquals("1.dat", tapPlay(play));
			waitFor(() -> mgr().getPlayingFileName() == null);
		}
		AlertDialog d = tapForDialog(play, "去赚取积分");
		assertTrue(shadowOf(d).getMessage().toString().endsWith("您的当前积分为：0"));
		waitFor(() -> !d.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(app.isOepnAudio());

		// Back later, points earned: the page's points answer sets the local total.
		int cost = PoetryApplication.mConfig.openAudioPoint;
		Activity b = page();
		AppConnect.getInstance(b).awardPoints(cost, (UpdatePointsNotifier) b);
		assertEquals(cost, PoetryApplication.mTotalPoint);
		play = on(b, R.id.poetry_play_iv);
		AlertDialog d2 = tapForDialog(play, "开通朗诵");
		waitFor(() -> !d2.isShowing());
		assertTrue(app.isOepnAudio());
		assertEquals(0, PoetryApplication.mTotalPoint);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("已经开通"));
		assertEquals("1.dat", tapPlay(play));
		assertEquals(PoetryApplication.mConfig.freeAudio, app.getAudioIndex());
	}

	static List<TextView> pinyin(Activity a) {
		List<TextView> l = new ArrayList<>();
		l.add(on(a, R.id.poetry_title_py_tv));
		l.add(on(a, R.id.poetry_author_pinyin_tv));
		ViewGroup lines = on(a, R.id.poetry_content_ll);
		for (int i = 0; i < lines.getChildCount(); i++)
			l.add((TextView) lines.getChildAt(i).findViewById(R.id.poetryitem_view_pinyin_tv));
		return l;
	}

	static void assertPinyin(Activity a, int visibility, int sp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, a.getResources().getDisplayMetrics());
		for (TextView t : pinyin(a)) {
			assertEquals(visibility, t.getVisibility());
			assertEquals(px, t.getTextSize(), 0.01f);
		}
	}

	/** Pinyin on/off, its size within 10..18 sp, and the collect toggle. */
	@Test
	public void pinyinSizeAndCollect() throws Exception {
		start();
		Activity a = page();
		View pin = on(a, R.id.pin_checkbox), big = on(a, R.id.big_iv), small = on(a, R.id.small_iv);
		assertTrue(pinyin(a).size() > 2);
		assertPinyin(a, View.VISIBLE, 13);
		pin.performClick();
		assertPinyin(a, View.GONE, 13);
		assertEquals(View.INVISIBLE, big.getVisibility());
		pin.performClick();
		assertPinyin(a, View.VISIBLE, 13);
		assertEquals(View.VISIBLE, big.getVisibility());
		big.performClick();
		assertPinyin(a, View.VISIBLE, 14);
		for (int i = 0; i < 9; i++)
			big.performClick();
		assertPinyin(a, View.VISIBLE, 18);
		for (int i = 0; i < 9; i++)
			small.performClick();
		assertPinyin(a, View.VISIBLE, 10);

		View collect = on(a, R.id.poetry_collect_iv);
		TextView text = on(a, R.id.poetry_collect_tv);
		assertEquals("收藏", text.getText().toString());
		collect.performClick();
		assertTrue(DataManager.getInstance().getPoetryById(1).isCollected);
		assertEquals("取消收藏", text.getText().toString());
		collect.performClick();
		assertFalse(DataManager.getInstance().getPoetryById(1).isCollected);
		assertEquals("收藏", text.getText().toString());
	}
}
