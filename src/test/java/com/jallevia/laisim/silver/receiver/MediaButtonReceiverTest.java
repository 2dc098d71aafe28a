/*
 * Tests media key handling two ways. End to end, broadcasts reach the app's receiver and the
 * service start it requests is handed to the running service. Directly, onReceive is called and
 * only the requested service start is inspected. Each press sends a down event and then an up
 * event, and only the up event gives a command.
 */
package com.jallevia.laisim.silver.receiver;

import static com.jallevia.laisim.silver.Gestures.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.KeyEvent;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.service.PlayerService;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	private static Intent key(int action, int code) {
		// Wraps a KeyEvent with the given action and key code in a media button broadcast.
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
	}

	/** Presses a media key as the system reports it: down, then up; the service gets what the receiver starts. */
	private void press(int code) {
		run.app.sendBroadcast(key(KeyEvent.ACTION_DOWN, code));
		run.app.sendBroadcast(key(KeyEvent.ACTION_UP, code));
		LauncherRun.idle();
		// Robolectric only records the service start, so the recorded intent is delivered to the
		// running service by hand; the null check proves each press gives exactly one start, and
		// advance lets the change settle.
		run.startService(shadowOf(run.app).getNextStartedService());
		assertNull(shadowOf(run.app).getNextStartedService());
		advance(2000);
	}

	@Test
	public void mediaKeysPlayPauseAndChangeTheSong() throws Exception {
		run.startWith("Alpha Song.mp3", 120, "Beta Tune.mp3", 150);
		// Drops the starts made while launching so the first press reads only its own.
		shadowOf(run.app).clearStartedServices();

		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(run.service.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("Beta Tune", run.service.getCurrentSong().getTitle());
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("Alpha Song", run.service.getCurrentSong().getTitle());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(run.service.isPlaying());
	}

	@Test
	public void theHeadsetButtonAndThePlayAndPauseKeysToggleOnReleaseOtherKeysDoNothing() {
		MediaButtonReceiver receiver = new MediaButtonReceiver();
		// Each of these three keys sends PlayerService the same play/pause command when released.
		for (int code : new int[] { KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE }) {
			receiver.onReceive(run.app, key(KeyEvent.ACTION_UP, code));
			Intent started = shadowOf(run.app).getNextStartedService();
			assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
			assertEquals(PlayerService.SERVICE_COMMAND_NOTIFICATION_PLAY_PAUSE, started.getIntExtra(PlayerService.INTENT_SERVICE_COMMAND, 0));
		}
		// A down event, a volume key and a broadcast with no key event start nothing.
		receiver.onReceive(run.app, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
		receiver.onReceive(run.app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		receiver.onReceive(run.app, new Intent(Intent.ACTION_MEDIA_BUTTON));
		assertNull(shadowOf(run.app).getNextStartedService());
	}
}
