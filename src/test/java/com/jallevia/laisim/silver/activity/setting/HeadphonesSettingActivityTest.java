/*
 * Drives the headphone setting end to end. A running player is reached through LauncherRun,
 * headset-plug broadcasts are sent to the app, and the player service's playing state is checked
 * after each one. The two checkboxes on the setting screen change how the service reacts to a plug
 * or an unplug. The test flips them between broadcasts and checks the saved preference and the
 * dimmed row.
 */
package com.jallevia.laisim.silver.activity.setting;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.activity.SettingActivityTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import android.content.Intent;
import android.view.View;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.service.PlayerService;

@RunWith(RobolectricTestRunner.class)
public class HeadphonesSettingActivityTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	/**
	 * Sends the system headset-plug broadcast with the given state extra, where the test uses 1
	 * for plugged and 0 for unplugged, then moves the clock on so the service has reacted before
	 * any assertion.
	 */
	private void plug(int state) {
		run.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		// the fades take their time, as between a user's moves
		advance(2000);
	}

	/**
	 * After the click, LauncherRun.idle runs the pending work, so the preference write and the
	 * view updates are in place before the next broadcast.
	 */
	private void click(View v) {
		v.performClick();
		LauncherRun.idle();
	}

	@Test
	public void thePlayerStartsAndStopsWithTheHeadphonesAsSet() throws Exception {
		HeadphonesSettingActivity hp = openSetting(run.startWith("Alpha Song.mp3", 120), R.id.btn_setting_headphones, HeadphonesSettingActivity.class);
		plug(1);
		assertTrue(run.service.isPlaying());
		plug(0);
		assertFalse(run.service.isPlaying());
		// the player is paused, not stopped (a device won't start a stopped player): play resumes it
		assertEquals(State.PAUSED, shadowOf(run.service.getMediaPlayer()).getState());
		// The notification's play/pause command goes through the service, as a user's tap would,
		// to show that the paused player can be resumed.
		run.startService(new Intent(run.app, PlayerService.class).putExtra(PlayerService.INTENT_SERVICE_COMMAND,
				PlayerService.SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE));
		advance(2000);
		assertTrue(run.service.isPlaying());
		// Unplugging again means the next plug starts from a paused player.
		plug(0);

		View play = hp.findViewById(R.id.chk_box_headphones_auto_play_plugged);
		View stop = hp.findViewById(R.id.chk_box_headphones_auto_stop_unplugged);
		// Unticking auto-play means the next plug must leave the player paused. The preference is
		// then stored as false and its row is drawn at half opacity.
		click(play);
		plug(1);
		assertFalse(run.service.isPlaying());
		assertFalse(run.app.getSharedPreferences("hps", 0).getBoolean("hpapwp", true));
		assertEquals(0.5f, hp.findViewById(R.id.layout_setting_headphones_auto_played_plugged).getAlpha(), 0);

		// With auto-play back on and auto-stop off, the plug starts playback and the unplug that
		// follows no longer pauses it.
		click(play);
		click(stop);
		plug(1);
		plug(0);
		assertTrue(run.service.isPlaying());
	}
}
