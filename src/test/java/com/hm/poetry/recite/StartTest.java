/*
 * Tests of the app's start path. A first start fills the poem, author and sentence tables from the
 * bundled files, sets the pinyin flag and opens the main screen. A later start shows one bundled
 * famous line on the welcome screen, then moves on after at least two seconds. The "info" online
 * parameter sets the ad, free-audio and point values in the static PoetryApplication.mConfig.
 * AppConnect.getConfig_Sync reads that parameter from the system property "appconnect.info", so
 * the tests set it through that property and clear it after each test.
 */
package com.hm.poetry.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.data.Sentence;
import com.hm.poetry.recite.data.UserConfig;
import com.hm.poetry.recite.provider.DataManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@After
	public void clearInfo() {
		// Without this, a test that sets no parameter would still read the value left by the
		// previous test, because getConfig_Sync reads the system property directly.
		System.clearProperty("appconnect.info");
	}

	private static PoetryApplication app() {
		return (PoetryApplication) RuntimeEnvironment.getApplication();
	}

	/** The bundled famous lines, "line@source". */
	private static List<String> famousLines() throws Exception {
		// Trimming each line and dropping blank ones makes this list equal the sentence table only
		// if the table kept every non-empty line in file order.
		return new BufferedReader(new InputStreamReader(app().getResources().openRawResource(R.raw.tangshi_mingju),
				StandardCharsets.UTF_8)).lines().map(String::trim).filter(l -> !l.isEmpty()).collect(Collectors.toList());
	}

	@Test
	public void firstStartFillsTablesFromBundledFilesAndOpensMain() throws Exception {
		// The flag is false before the first start and true after it, so it marks whether the
		// bundled files have been loaded.
		assertFalse(app().isAddPinYin());
		assertEquals(MainActivity.class.getName(), firstStart().getComponent().getClassName());
		assertTrue(app().isAddPinYin());

		DataManager db = DataManager.getInstance(app());
		// Entry i is the space-joined titles of type BasePoetry.TYPES[i], and TYPES_NAME[i] is the
		// assertion message; a type with two poems, such as the first, gives two titles.
		String[] titles = { "月下独酌 春思", "登幽州台歌", "静夜思 登鹳雀楼", "早发白帝城 枫桥夜泊", "塞下曲", "凉州词", "春望", "登高", "悯农" };
		for (int i = 0; i < titles.length; i++) {
			List<String> got = new ArrayList<>();
			for (BasePoetry p : db.getPoetry(BasePoetry.TYPES[i])) {
				got.add(p.title.data);
			}
			assertEquals(BasePoetry.TYPES_NAME[i], titles[i], String.join(" ", got));
		}
		List<String> authors = new ArrayList<>();
		for (PoetryTypeData a : db.getBaseAuthorList()) {
			authors.add(a.name + a.num);
		}
		// Each entry is the author's name followed by their poem count, in database order: 李白4
		// means four of the twelve poems.
		assertEquals("李白4 陈子昂1 王之涣2 张继1 卢纶1 杜甫2 李绅1", String.join(" ", authors));
		List<String> lines = new ArrayList<>();
		// With -1 the call must return all 12 bundled lines in file order, as the two checks below
		// require.
		for (Sentence s : db.getSentenceList(-1)) {
			lines.add(s.content + "@" + s.from);
		}
		assertEquals(12, lines.size());
		assertEquals(famousLines(), lines);
	}

	@Test
	public void laterStartShowsAFamousLineAndOpensMainAfterTwoSeconds() throws Exception {
		firstStart();
		// The clock starts before the welcome screen is built, so the two-second check covers the
		// whole delay.
		long start = System.currentTimeMillis();
		Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		String shown = ((TextView) w.findViewById(R.id.welcome_loading_tv)).getText() + "@"
				+ ((TextView) w.findViewById(R.id.welcome_from_tv)).getText();
		assertTrue(shown, famousLines().contains(shown));
		// No activity has started yet right after setup; the main screen only follows later, as
		// the elapsed-time check shows.
		assertNull(shadowOf(w).peekNextStartedActivity());

		assertEquals(MainActivity.class.getName(), nextStarted(w).getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertTrue(w.isFinishing());
	}

	/** The online parameter "info": every market but WAPS gets others. */
	private static String info(int all, int waps, int others, String openAudio) {
		// For example, info(0, 1, 0, ",\"open_audio\":80") gives
		// {"adshow":{"all":0,"WAPS":1,"app360":0,…,"qq":0},"free":3,"delete_ad":120,"open_audio":80}.
		// openAudio must be empty or begin with a comma.
		StringBuilder sb = new StringBuilder("{\"adshow\":{\"all\":" + all + ",\"WAPS\":" + waps);
		for (String m : new String[] { "app360", "appChina", "baidu", "eoe", "gfan", "goapk", "hiapk", "mumayi", "qq" }) {
			sb.append(",\"").append(m).append("\":").append(others);
		}
		return sb.append("},\"free\":3,\"delete_ad\":120").append(openAudio).append('}').toString();
	}

	/** Runs a first start with this online parameter (null: none) and returns the config after it. */
	private static UserConfig configAfterStart(String info) throws Exception {
		if (info != null) {
			System.setProperty("appconnect.info", info);
		}
		// Clearing the pinyin flag makes each call count as a first start again, so one test can
		// run several starts.
		app().setIsAddPinYin(false);
		firstStart();
		// The start may replace this static object, so callers check either its fields or whether
		// it is the same instance.
		return PoetryApplication.mConfig;
	}

	@Test
	public void adsOffForAllFollowTheMarketFlag() throws Exception {
		// The market string is WAPS, so only the WAPS entry of adshow matters. With waps=0 (others
		// 1), showAd is false; with waps=1 (others 0), showAd is true.
		assertEquals("WAPS", app().getString(R.string.market));
		for (int waps = 0; waps <= 1; waps++) {
			UserConfig c = configAfterStart(info(0, waps, 1 - waps, ",\"open_audio\":80"));
			assertEquals(waps == 1, c.showAd);
			assertEquals(3, c.freeAudio);
			assertEquals(120, c.deleteAdPoint);
			assertEquals(80, c.openAudioPoint);
		}
	}

	@Test
	public void adsOnForAllShowAds() throws Exception {
		// all=1 turns ads on even though the WAPS entry and every other market entry are 0.
		assertTrue(configAfterStart(info(1, 0, 0, ",\"open_audio\":80")).showAd);
	}

	@Test
	public void incompleteOrNoSettingsLeaveTheConfig() throws Exception {
		// The first parameter has no open_audio field and the second sets no property at all;
		// assertSame shows that neither case replaces the config object.
		for (String info : new String[] { info(0, 0, 0, ""), null }) {
			UserConfig before = PoetryApplication.mConfig;
			assertSame(before, configAfterStart(info));
		}
	}
}
