/*
 * Tests drive the settings hub through LauncherRun. openHub reaches the hub from the main screen's
 * toolbox, and openSetting clicks one hub button and returns the screen it starts, so setting
 * tests in other files build on these static helpers. The single test here clicks each hub button
 * in turn and reads, from the intents the application records, which screen each one starts. Every
 * test begins with a fresh LauncherRun, which stop() ends afterwards.
 */
package com.jallevia.laisim.silver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Activity;
import android.content.Intent;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	/** Opens the settings hub from the main screen's toolbox (Menu key), as the user does. */
	public static SettingActivity openHub(LauncherRun run) {
		run.fromToolbox(R.id.tv_tool_box_setting);
		return run.open(SettingActivity.class);
	}

	/** Brings an activity back to the front after the screens opened over it have closed. */
	public static void comeBack(Activity a) {
		// The activity gets the same pause-then-resume callbacks as on a real return, and idle()
		// then lets the main-thread work they queue run.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		LauncherRun.idle();
	}

	/** Opens the hub and the screen behind one of its buttons. */
	public static <T extends Activity> T openSetting(LauncherRun run, int button, Class<T> type) {
		openHub(run).findViewById(button).performClick();
		return run.open(type);
	}

	@Test
	public void eachButtonOfTheHubOpensItsScreen() throws Exception {
		SettingActivity hub = openHub(run.startWith("Alpha Song.mp3", 120));
		int[] buttons = { R.id.btn_setting_theme, R.id.btn_setting_skin, R.id.btn_setting_about, R.id.btn_setting_new_feature,
				R.id.btn_setting_album_art, R.id.btn_setting_folder_and_library, R.id.btn_setting_audio,
				R.id.btn_setting_headphones, R.id.btn_setting_widget, R.id.btn_setting_lock_screen };
		List<String> opened = new ArrayList<String>();
		for (int b : buttons) {
			hub.findViewById(b).performClick();
			// The next recorded intent is taken as the one this click started, so each button must
			// start its screen before the loop moves on.
			Intent i = shadowOf(run.app).getNextStartedActivity();
			// The short class name is relative to the package, such as
			// ".activity.setting.ThemeSettingActivity", so removing that prefix leaves the bare
			// class name.
			opened.add(i.getComponent().getShortClassName().replace(".activity.setting.", ""));
		}
		// The expected order follows the buttons array, so reordering the array means reordering
		// this list.
		assertEquals(Arrays.asList("ThemeSettingActivity", "SkinSettingActivity", "AboutActivity", "NewFeatureActivity",
				"AlbumArtSettingActivity", "LibrarySettingActivity", "AudioSettingActivity", "HeadphonesSettingActivity",
				"WidgetSettingActivity", "LockScreenSettingActivity"), opened);
	}
}
