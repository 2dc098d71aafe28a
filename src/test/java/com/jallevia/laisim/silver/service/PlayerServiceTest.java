package com.jallevia.laisim.silver.service;

import static com.jallevia.laisim.silver.Gestures.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPowerManager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.service.PlayerService.RepeatMode;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	/** Three songs of about 77 s each, listed by title: Alpha Song (by Ann, on First), Beta Tune, Gamma Ray. */
	private void start() throws Exception {
		String alpha = new File(LauncherRun.musicFolder(), "Alpha Song.mp3").getPath();
		ShadowMediaMetadataRetriever.addMetadata(alpha, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		ShadowMediaMetadataRetriever.addMetadata(alpha, MediaMetadataRetriever.METADATA_KEY_ALBUM, "First");
		run.startWith("Gamma Ray.mp3", 1200, "Alpha Song.mp3", 1200, "Beta Tune.mp3", 1200);
	}

	private void play(int index) {
		run.service.play(index);
		advance(3000);
	}

	/** Lets the playing song run to its end. */
	private void finishSong() {
		run.service.playTo(run.service.getCurrentSongDuration() - 100);
		advance(2000);
	}

	private int index() {
		return run.service.getCurrentSongIndex();
	}

	private NotificationManager notifications() {
		return (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void theEndOfASongFollowsRepeatAndShuffle() throws Exception {
		start();
		play(1);
		finishSong();
		assertEquals(2, index());
		assertTrue(run.service.isPlaying());
		// no repeat: the list stops at its end, and with the screen off lets the CPU sleep again
		shadowOf((PowerManager) run.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		finishSong();
		assertEquals(2, index());
		assertFalse(run.service.isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf((PowerManager) run.app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		assertEquals(0, shadowOf(notifications()).size());

		run.service.setRepeatMode(RepeatMode.REPEAT_ALL);
		play(2);
		finishSong();
		assertEquals(0, index());
		assertTrue(run.service.isPlaying());

		// repeat one plays the song again, without gapless, and saves gapless off
		SharedPreferences audio = run.app.getSharedPreferences("aus", Context.MODE_PRIVATE);
		audio.edit().putBoolean("augl", true).commit();
		run.app.sendBroadcast(new Intent(PlayerService.INTENT_SETTING_CHANGED));
		run.service.setRepeatMode(RepeatMode.REPEAT_ONE);
		finishSong();
		assertEquals(0, index());
		assertTrue(run.service.isPlaying());
		assertFalse(audio.getBoolean("augl", true));

		// shuffle at the end of the list plays on, from any song
		run.service.setRepeatMode(RepeatMode.NONE);
		run.service.setShuffle(true);
		play(2);
		finishSong();
		assertTrue(run.service.isPlaying());
	}

	@Test
	public void notificationShowsTheSongAndItsButtonsReachTheService() throws Exception {
		start();
		play(0);
		View big = shadowOf(notifications()).getNotification(6969).bigContentView.apply(run.app, new FrameLayout(run.app));
		assertEquals("Alpha Song", ((TextView) big.findViewById(R.id.notification_jb_title)).getText().toString());
		assertEquals("Ann", ((TextView) big.findViewById(R.id.notification_jb_artist)).getText().toString());
		assertEquals("1/3", ((TextView) big.findViewById(R.id.notification_jb_index)).getText().toString());

		press(big, R.id.notification_jb_btn_next);
		assertEquals(1, index());
		press(big, R.id.notification_jb_btn_prev);
		assertEquals(0, index());
		press(big, R.id.notification_jb_btn_play_pause);
		assertFalse(run.service.isPlaying());
		press(big, R.id.notification_jb_btn_play_pause);
		assertTrue(run.service.isPlaying());
		press(big, R.id.notification_jb_btn_close);
		assertFalse(run.service.isPlaying());
		assertEquals(0, shadowOf(notifications()).size());
	}

	/** Taps a notification button and delivers the service start its PendingIntent makes. */
	private void press(View notification, int button) {
		shadowOf(run.app).clearStartedServices();
		notification.findViewById(button).performClick();
		run.startService(shadowOf(run.app).getNextStartedService());
		advance(3000);
	}

	@Test
	public void aCallPausesThePlayerAndItsEndResumesIt() throws Exception {
		start();
		play(0);
		TelephonyManager phone = (TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		advance(1500);
		assertFalse(run.service.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		advance(1000);
		assertFalse(run.service.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "5550100");
		advance(1000);
		assertTrue(run.service.isPlaying());

		// a short call that ends while the pause's fade-out still runs: the song plays on
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		advance(50);
		assertTrue(run.service.isFading());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "5550100");
		advance(2000);
		assertTrue(run.service.isPlaying());

		// a call while paused by the user leaves it paused; the pause fades out over the set second
		run.service.pause(true);
		advance(900);
		assertTrue(run.service.isPlaying() && run.service.isFading());
		advance(200);
		assertFalse(run.service.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "5550100");
		advance(1000);
		assertFalse(run.service.isPlaying());
	}

	/** Saves the given songs as the playing list, as the library does, and tells the service. */
	private void changeList(List<Song> songs, boolean restart) {
		DataBaseAccess.getInstance(run.app).savePlayingSong(songs);
		run.app.sendBroadcast(new Intent(PlayerService.INTENT_PLAYLIST_CHANGED).putExtra("com.jallevia.laisim.spc", restart));
		advance(1000);
	}

	@Test
	public void aChangedPlayingListKeepsTheSongOrStartsOver() throws Exception {
		start();
		play(1);
		List<Song> songs = run.service.getSongList();
		changeList(songs.subList(1, 3), false);
		assertEquals(2, songs.size());
		assertEquals(0, index());
		assertEquals("Beta Tune", run.service.getCurrentSong().getTitle());

		play(1);
		changeList(songs, true);
		assertEquals(0, index());
		assertEquals("Beta Tune", run.service.getCurrentSong().getTitle());
		assertTrue(run.service.isPlaying());

		// a song id not in the list plays the list from its first song
		play(1);
		run.service.playBySongId(999);
		advance(3000);
		assertEquals(0, index());
		assertTrue(run.service.isPlaying());
	}

	@Test
	public void playingListPositionAndModesSurviveARestart() throws Exception {
		start();
		changeList(run.service.getSongList().subList(1, 3), false);
		play(1);
		run.service.playTo(30000);
		advance(100);
		run.service.setShuffle(true);
		run.service.setRepeatMode(RepeatMode.REPEAT_ALL);
		run.service.pause(true);
		advance(1000);
		// 30 s and the pause's fade, which a late background task's animation can slow
		int played = run.service.getCurrentSongPlayedTime();
		run.stop();
		SharedPreferences cfn = run.app.getSharedPreferences("cfn", Context.MODE_PRIVATE);
		LauncherRun.waitFor(() -> cfn.getInt("cfcd", 0) > 0);

		// a new process starts with nothing in memory
		LaisimConfig.playingSongIndex = LaisimConfig.currentDuration = 0;
		LaisimConfig.isShuffle = false;
		LaisimConfig.repeatMode = RepeatMode.NONE;
		run = new LauncherRun().start();
		assertEquals(2, run.service.getSongList().size());
		assertEquals("Gamma Ray", run.service.getCurrentSong().getTitle());
		assertEquals(played, run.service.getCurrentSongPlayedTime());
		assertTrue(run.service.IsShuffle());
		assertEquals(RepeatMode.REPEAT_ALL, run.service.getRepeatMode());
	}
}
