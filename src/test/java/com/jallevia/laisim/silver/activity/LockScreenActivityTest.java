/*
 * Drives the lock screen end to end through LauncherRun. A song is started, a screen-off broadcast
 * is sent, and the lock activity is opened on top. Each test then reads the lock screen's views
 * and taps its controls while checking the player service's state. Simulated time is advanced by
 * hand, so every gesture is followed by enough time for the service to change song or finish a
 * fade before the next assertion. The second test writes lock-screen preferences and registers a
 * picture for the file before locking, so both must happen before lockWhilePlaying.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevia.laisim.silver.Gestures;
import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.ShadowPictureRetriever;
import com.jallevia.laisim.silver.view.SlideView;
import com.jallevia.laisim.silver.view.SlimProgressBar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureRetriever.class)
public class LockScreenActivityTest {
	private LauncherRun run = new LauncherRun();
	private LockScreenActivity lock;

	@After
	public void stop() {
		run.stop();
	}

	/** Two songs, the first playing, then the screen goes off and the lock screen comes up. */
	private void lockWhilePlaying() throws Exception {
		run.startWith("Alpha Song.mp3", 120, "Beta Tune.mp3", 150);
		run.service.start();
		// Two seconds of play leave the progress bar above zero, which the first test checks.
		advance(2000);
		run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		lock = run.open(LockScreenActivity.class);
		advance(1000);
	}

	private String text(int id) {
		return ((TextView) lock.findViewById(id)).getText().toString();
	}

	private void tap(int id) {
		Gestures.tap(lock.findViewById(id), 5, 5);
		// Three seconds cover a song change or a play/pause fade before the caller asserts
		// anything.
		advance(3000);
	}

	@Test
	public void screenOffWhilePlayingShowsTheLockScreenThatControlsThePlayerAndUnlocksBySliding() throws Exception {
		lockWhilePlaying();
		assertTrue(text(R.id.tv_lock_screen_time).matches("\\d\\d : \\d\\d"));
		assertFalse(text(R.id.tv_lock_screen_date_2).isEmpty());
		assertEquals("Alpha Song", text(R.id.tv_lock_screen_title));
		assertEquals(lock.getString(R.string.common_text_unknown_song_info), text(R.id.tv_lock_screen_artist));
		ImageView art = (ImageView) lock.findViewById(R.id.img_lock_screen_album_art);
		// No tags or picture are registered for these files, so the artist reads as unknown and
		// the art is built from the default drawable resource.
		assertEquals(R.drawable.img_laisim_lock_screen_album_default, shadowOf(art.getDrawable()).getCreatedFromResId());
		SlimProgressBar bar = (SlimProgressBar) lock.findViewById(R.id.progress_lock_screen);
		assertTrue(bar.getProgress() > 0);

		// tapping the bar's middle seeks there
		Gestures.tap(bar, bar.getWidth() / 2, 2);
		int half = run.service.getCurrentSong().getDuration() / 2;
		// The tolerance is a second either side of half the duration, since playback keeps moving
		// after the tap.
		assertEquals(half, run.service.getMediaPlayer().getCurrentPosition(), 1000);

		tap(R.id.btn_lock_screen_next);
		assertEquals("Beta Tune", text(R.id.tv_lock_screen_title));
		tap(R.id.btn_lock_screen_previous);
		assertEquals("Alpha Song", run.service.getCurrentSong().getTitle());
		tap(R.id.btn_lock_screen_play);
		assertFalse(run.service.isPlaying());
		tap(R.id.btn_lock_screen_play);
		assertTrue(run.service.isPlaying());
		// a pause made elsewhere (the notification) turns the button to play
		run.service.pause(true);
		advance(2000);
		// assertSame requires the very drawable the selected skin hands out, not an equal copy.
		assertSame(lock.getSelectedSkin().getPlayBtnNormal(), lock.findViewById(R.id.btn_lock_screen_play).getBackground());

		View slide = lock.findViewById(R.id.slide_lock_screen);
		// With the default settings unlocking is done by the slider, so the tap-to-unlock layout
		// stays gone.
		assertEquals(View.GONE, lock.findViewById(R.id.layout_lock_screen_press_to_unlock).getVisibility());
		touch(slide, MotionEvent.ACTION_DOWN, 10, 10);
		assertFalse(lock.isFinishing());
		// Moving to 10 px short of the right edge is far enough to finish the activity.
		touch(slide, MotionEvent.ACTION_MOVE, slide.getWidth() - 10, 10);
		assertTrue(lock.isFinishing());
		// the finger moving on past the marker unlocks no second time
		int[] unlocks = { 0 };
		((SlideView) slide).setOnSlideChanged(() -> unlocks[0]++);
		touch(slide, MotionEvent.ACTION_MOVE, slide.getWidth() - 5, 10);
		assertEquals(0, unlocks[0]);
	}

	@Test
	public void theLockScreenSettingsHideTheClockAndBarShowTheSongsArtAndUnlockByTap() throws Exception {
		byte[] picture = { 1, 2, 3 };
		ShadowPictureRetriever.addPicture(new File(LauncherRun.musicFolder(), "Alpha Song.mp3").getAbsolutePath(), picture);
		// The four flags under "loscs" are committed before lockWhilePlaying so the lock screen
		// reads them when it opens; the assertions below check their joint effect: a blank clock,
		// an invisible bar, the file's own picture as art, no slider, and a label that unlocks on
		// tap.
		run.app.getSharedPreferences("loscs", 0).edit().putBoolean("loscsdt", false)
				.putBoolean("loscssb", false).putBoolean("loscsaa", true).putBoolean("loscstu", false).commit();
		lockWhilePlaying();

		assertEquals("", text(R.id.tv_lock_screen_time));
		assertEquals(View.INVISIBLE, lock.findViewById(R.id.progress_lock_screen).getVisibility());
		BitmapDrawable art = (BitmapDrawable) ((ImageView) lock.findViewById(R.id.img_lock_screen_album_art)).getDrawable();
		// The bitmap must have been decoded from exactly the three bytes registered for Alpha
		// Song's path.
		assertArrayEquals(picture, shadowOf(art.getBitmap()).getCreatedFromBytes());
		assertEquals(View.GONE, lock.findViewById(R.id.slide_lock_screen).getVisibility());
		tap(R.id.tv_lock_screen_unlock);
		assertTrue(lock.isFinishing());
	}
}
