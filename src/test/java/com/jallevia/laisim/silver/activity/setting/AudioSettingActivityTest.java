/*
 * Sets the fade time through the audio settings screen and toggles fade and gapless, checking each
 * change in the "aus" preferences and in the playback service's private fields, read by
 * reflection. The fade time is written before launch so the screen starts from a known 2000 ms.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.touch;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingActivityTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	@Test
	public void fadeFadeTimeAndGaplessReachThePlayer() throws Exception {
		SharedPreferences aus = run.app.getSharedPreferences("aus", 0);
		// commit() writes at once, before the program launches and reads the value.
		aus.edit().putInt("auft", 2000).commit();
		AudioSettingActivity audio = openSetting(run.startWith("Alpha Song.mp3", 120, "Beta Tune.mp3", 150), R.id.btn_setting_audio, AudioSettingActivity.class);
		ViewFlipper time = (ViewFlipper) audio.findViewById(R.id.view_fliper_setting_audio_fade_time);
		View ok = audio.findViewById(R.id.btn_ok_setting_audio_fade_time_value);

		// OK with no pick keeps the saved time
		tap(time);
		// Tapping the flipper shows its second child, the picker with the current value.
		assertEquals(1, time.getDisplayedChild());
		assertEquals("2000 ms", ((TextView) audio.findViewById(R.id.tv_setting_audio_fade_time_value)).getText().toString());
		ok.performClick();
		assertEquals(2000, aus.getInt("auft", 0));
		// a pick at the middle of the bar is saved and reaches the player
		tap(time);
		View bar = audio.findViewById(R.id.progress_setting_audio_fade_time);
		// A touch down at the middle of the bar picks 1500 ms, which OK then saves.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 0);
		ok.performClick();
		// Idling lets the service take the new value before its field is read.
		LauncherRun.idle();
		assertEquals(0, time.getDisplayedChild());
		assertEquals("1500 ms", ((TextView) audio.findViewById(R.id.tv_setting_audio_fade_time)).getText().toString());
		assertEquals(1500, aus.getInt("auft", 0));
		assertEquals(1500, (int) getField(run.service, "mFadeTime"));

		// Turning fade off stores false under "auifio", reaches the service and disables the time
		// flipper.
		audio.findViewById(R.id.chk_box_audio_fade).performClick();
		LauncherRun.idle();
		assertFalse(aus.getBoolean("auifio", true));
		assertFalse((Boolean) getField(run.service, "mIsSoundFading"));
		assertFalse(time.isEnabled());

		// gapless on: the player prepares the next song at once
		audio.findViewById(R.id.chk_box_audio_gapless).performClick();
		LauncherRun.idle();
		// Gapless on is stored under "augl" and set on the service as well.
		assertTrue(aus.getBoolean("augl", false));
		assertTrue((Boolean) getField(run.service, "mIsGapless"));
		assertTrue((Boolean) getField(run.service, "mIsGaplessReady"));
	}
}
