/*
 * Starts the app the way the launcher does: it reads the launch intent from the package manager,
 * loads the class named in it and builds that activity with the intent. It then checks that the
 * activity is WelcomeActivity and that its version label shows the package's versionName.
 */
package com.hm.poetry.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone does from its icon: the manifest's launcher activity in the app.
 */
public class LaunchTest extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void startsFromLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof PoetryApplication);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The component class is loaded by name, so the test follows whatever the manifest
		// declares as the launcher.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(WelcomeActivity.class, activity.getClass());
		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		assertEquals("1.0", version);
		TextView versionTV = (TextView) activity.findViewById(R.id.welcome_version_tv);
		// The label is the prefix followed by versionName, so it changes with the manifest
		// version.
		assertEquals("当前版本:V" + version, versionTV.getText().toString());
	}
}
