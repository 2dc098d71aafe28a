/*
 * Exercises the main player screen through LauncherRun with three files in the music folder. It
 * covers the transport buttons and seek bar, hold-to-seek, shuffle and repeat, the favourite
 * heart, the quick effect switches, both toolboxes, the sleep timer and the first-launch tips.
 * Each test taps views on run.main and checks the outcome on run.service, the database, shared
 * preferences, toasts, or the shadows of started activities and alarms. Simulated time is advanced
 * explicitly, and the player ignores taps while a fade runs, so the advance calls after taps are
 * what let each step land.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.advanceUntil;
import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static com.jallevia.laisim.silver.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.audioeffect.AudioEffectManager;
import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.service.PlayerService.RepeatMode;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.view.SlimProgressBar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private LauncherRun run = new LauncherRun();

	@After
	public void stop() {
		run.stop();
	}

	/** Three songs of about 77 s each (1200 KB at 128 kbps), listed by title. */
	private void start() throws Exception {
		// Files are listed by title, so the current song starts as Alpha Song and next leads to
		// Beta Tune.
		run.startWith("Gamma Ray.mp3", 1200, "Alpha Song.mp3", 1200, "Beta Tune.mp3", 1200);
	}

	private View view(int id) {
		return run.main.findViewById(id);
	}

	private String title() {
		return ((TextView) view(R.id.tv_main_song_title)).getText().toString();
	}

	private int position() {
		return run.service.getCurrentSongPlayedTime();
	}

	/**
	 * The "cfn" preferences hold the "sfs" and "cfrp" values that the shuffle test polls.
	 */
	private SharedPreferences cfn() {
		return run.app.getSharedPreferences("cfn", Context.MODE_PRIVATE);
	}

	/** Taps play/pause and lets the fade (a second by default) run, as taps during a fade are ignored. */
	private void play() {
		tap(view(R.id.btn_main_play));
		advance(1500);
	}

	@Test
	public void playPauseNextPreviousAndTapOnTheBarSeek() throws Exception {
		start();
		play();
		assertTrue(run.service.isPlaying());
		tap(view(R.id.btn_main_next));
		// Three seconds cover the song change and its fade before the title is read.
		advance(3000);
		assertEquals("Beta Tune", title());
		tap(view(R.id.btn_main_previous));
		advance(3000);
		assertEquals("Alpha Song", title());
		assertTrue(run.service.isPlaying());

		SlimProgressBar bar = (SlimProgressBar) view(R.id.progress_and_play);
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, 1);
		advance(10);
		// A touch down at a quarter of the bar's width seeks to a quarter of the duration, about
		// 19 s of a 77 s song, within 300 ms.
		assertEquals(run.service.getCurrentSongDuration() / 4, position(), 300);

		play();
		assertFalse(run.service.isPlaying());
	}

	@Test
	public void holdingNextOrPreviousSeeksByAStepThatGrowsAndStartsAgainOnEachHold() throws Exception {
		start();
		play();
		View next = view(R.id.btn_main_next), previous = view(R.id.btn_main_previous);
		int start = position();
		// held 2 s: a 2 s jump after 1 s, a 3 s jump after 2 s
		touch(next, MotionEvent.ACTION_DOWN, 1, 1);
		advance(2050);
		touch(next, MotionEvent.ACTION_UP, 1, 1);
		advance(10);
		// Trace: about 2060 ms of playback during the hold and the follow-up advance, plus jumps
		// of 2000 and 3000 ms, gives start + 7060. The song stays Alpha Song because no jump
		// passes its end.
		assertEquals(start + 2060 + 5000, position(), 300);
		assertEquals("Alpha Song", title());

		// the next hold starts again from a 2 s step
		start = position();
		touch(previous, MotionEvent.ACTION_DOWN, 1, 1);
		advance(1050);
		touch(previous, MotionEvent.ACTION_UP, 1, 1);
		advance(10);
		// Held for 1050 ms, only the first step fires. That gives 1060 ms of playback minus a 2000
		// ms jump, so start − 940, which shows the step went back to 2 s.
		assertEquals(start + 1060 - 2000, position(), 300);
		assertEquals("Alpha Song", title());
	}

	@Test
	public void anArtExtractionEndingAfterTheNextSongsKeepsTheNextSongsArt() throws Exception {
		start();
		int beta = run.service.getSongList().get(1).getId();
		// Only Beta Tune gets stored art, 30 px wide, so a width of 30 identifies its bitmap.
		run.storeAlbumArt(beta, 30);
		tap(view(R.id.btn_main_next));
		advanceUntil(() -> run.main.getCurrentAlbumArtBitmap() != null && run.main.getCurrentAlbumArtBitmap().getWidth() == 30);
		// the extraction for the song skipped from ends last, as when tracks are skipped quickly
		run.main.new AlbumArtExtracter().execute(run.service.getSongList().get(0)).get();
		LauncherRun.idle();
		assertEquals(30, run.main.getCurrentAlbumArtBitmap().getWidth());
	}

	@Test
	public void shuffleAndTheRepeatCycleAreShownAndSaved() throws Exception {
		start();
		View shuffle = view(R.id.btn_main_shuffle), repeat = view(R.id.btn_main_repeat);
		tap(shuffle);
		assertEquals(run.main.getString(R.string.main_shuffle_on), toast());
		// Saved preferences are polled with waitFor rather than read at once, so a save that lands
		// after the tap still passes.
		LauncherRun.waitFor(() -> cfn().getBoolean("sfs", false));

		// repeat one turns shuffle off
		tap(repeat);
		assertEquals(run.main.getString(R.string.main_repeat_one), toast());
		assertFalse(run.service.IsShuffle());
		// Repeat one is stored as 1 in "cfrp", and choosing it also stores shuffle as off.
		LauncherRun.waitFor(() -> cfn().getInt("cfrp", 0) == 1 && !cfn().getBoolean("sfs", true));

		// shuffle on turns repeat one into repeat all
		tap(shuffle);
		assertEquals(RepeatMode.REPEAT_ALL, run.service.getRepeatMode());
		// Once shuffle turns repeat one into repeat all, "cfrp" holds 2 and "sfs" is true. The
		// next repeat tap cycles to off, stored as 0.
		LauncherRun.waitFor(() -> cfn().getInt("cfrp", 0) == 2 && cfn().getBoolean("sfs", false));

		tap(repeat);
		assertEquals(run.main.getString(R.string.main_repeat_off), toast());
		LauncherRun.waitFor(() -> cfn().getInt("cfrp", -1) == 0);
		tap(shuffle);
		assertEquals(run.main.getString(R.string.main_shuffle_off), toast());
		LauncherRun.waitFor(() -> !cfn().getBoolean("sfs", true));
	}

	@Test
	public void theHeartMarksTheSongFavouriteAndBack() throws Exception {
		start();
		ImageView heart = (ImageView) view(R.id.img_main_favorite);
		int id = run.service.getCurrentSong().getId();
		DataBaseAccess db = DataBaseAccess.getInstance(run.app);
		tap(heart);
		// The flag is read back from the database, so the tap must have written it, not only
		// changed the icon.
		assertTrue(db.getSong(id).isFavorite());
		// assertSame requires the skin's own drawable instance on the heart.
		assertSame(ThemeManager.getSelectedSkin().getFavoriteBtnOn(), heart.getDrawable());
		tap(heart);
		assertFalse(db.getSong(id).isFavorite());
		assertSame(ThemeManager.getSelectedSkin().getFavoriteBtnOff(), heart.getDrawable());
	}

	@Test
	public void quickEqAndBassSwitchesFollowTheSongsEffect() throws Exception {
		start();
		View eq = view(R.id.btn_main_eq), bass = view(R.id.btn_main_bassbooster);
		// the song's effect has its equalizer off: the switch turns on, the equalizer stays off
		tap(eq);
		assertTrue(LaisimConfig.isEqEnable);
		assertFalse(AudioEffectManager.equalizer.getEnabled());
		assertEquals(run.main.getString(R.string.main_eq_on_but), toast());
		tap(eq);
		assertFalse(LaisimConfig.isEqEnable);
		assertEquals(run.main.getString(R.string.main_eq_off), toast());

		// Enabling bass boost on the current song's effect first lets the tap switch the real
		// BassBoost on. The equalizer above stays off because its effect has it disabled.
		AudioEffectManager.getCurrentAudioEffect().setBassboostEnable(true);
		tap(bass);
		assertTrue(AudioEffectManager.bassBoost.getEnabled());
		assertEquals(run.main.getString(R.string.main_bass_on), toast());
		tap(bass);
		assertFalse(AudioEffectManager.bassBoost.getEnabled());
		assertFalse(LaisimConfig.isBassEnable);
	}

	/** Opens a toolbox entry and returns the screen it started; then lets the toolbox close. */
	private Intent open(int entry) {
		tap(view(entry));
		// The second of waiting lets the toolbox close, so the next tap can open one again.
		advance(1000);
		return shadowOf(run.app).getNextStartedActivity();
	}

	private String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void mainToolboxOpensItsScreens() throws Exception {
		start();
		// holding play opens the toolbox
		touch(view(R.id.btn_main_play), MotionEvent.ACTION_DOWN, 1, 1);
		// Holding play for 1100 ms is long enough to open the toolbox instead of toggling
		// playback.
		advance(1100);
		touch(view(R.id.btn_main_play), MotionEvent.ACTION_UP, 1, 1);
		tap(view(R.id.tv_tool_box_library));
		IntentForResult library = shadowOf(run.main).getNextStartedActivityForResult();
		assertEquals(LibraryActivity.class.getName(), started(library.intent));
		// Library is started for a result with request code 10003, while edit tags below uses
		// 10001.
		assertEquals(10003, library.requestCode);
		advance(1000);

		// The menu key reopens the toolbox before each further entry.
		run.main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(SettingActivity.class.getName(), started(open(R.id.tv_tool_box_setting)));
		run.main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(SoundEffectActivity.class.getName(), started(open(R.id.tv_tool_box_eq)));
		run.main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(VisualizerActivity.class.getName(), started(open(R.id.tv_tool_box_visualizer)));
	}

	@Test
	public void extrasToolboxOpensItsScreensForTheCurrentSong() throws Exception {
		start();
		int id = run.service.getCurrentSong().getId();
		// The shortcut opens the extras toolbox; each entry closes it, so the shortcut is tapped
		// again before every entry.
		View shortcut = view(R.id.tv_main_shortcut_toolbox);
		tap(shortcut);
		tap(view(R.id.tv_tool_box_edit_tags));
		IntentForResult tags = shadowOf(run.main).getNextStartedActivityForResult();
		assertEquals(EditTagInfoActivity.class.getName(), started(tags.intent));
		// The current song's id travels as an intent extra, and the -1 default makes a missing
		// extra fail.
		assertEquals(id, tags.intent.getIntExtra(MainActivity.INTENT_DATA_MAIN_EDIT_TAGS_SONG_ID, -1));
		assertEquals(10001, tags.requestCode);
		advance(1000);
		tap(shortcut);
		assertEquals(SearchActivity.class.getName(), started(open(R.id.tv_tool_box_search)));
		tap(shortcut);
		Intent details = open(R.id.tv_tool_box_view_detail);
		assertEquals(SongDetailsActivity.class.getName(), started(details));
		assertEquals(id, details.getIntExtra(MainActivity.INTENT_DATA_MAIN_VIEW_DETAILS_SONG_ID, -1));
		// the "all" page holds the main toolbox's entries
		tap(shortcut);
		tap(view(R.id.tv_tool_box_menu));
		assertEquals(LibraryActivity.class.getName(), started(open(R.id.tv_tool_box_library)));
	}

	@Test
	public void extrasToolboxSetsTheRingtoneAndSendsTheFile() throws Exception {
		// The provider is registered under MediaStore.AUTHORITY before start so the ringtone
		// insert reaches it; its rows and uri are checked below.
		LibraryActivityTest.MediaStoreStandIn media = Robolectric.setupContentProvider(LibraryActivityTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		start();
		String path = run.service.getCurrentSong().getAddress();
		View shortcut = view(R.id.tv_main_shortcut_toolbox);
		tap(shortcut);
		tap(view(R.id.tv_tool_box_set_rington));
		advance(1000);
		// The ringtone entry asks for confirmation, and the OK button of that dialog carries it
		// out.
		tap(view(R.id.tv_message_confirm_ok));
		advance(1000);
		assertEquals(run.main.getString(R.string.main_ringtone_toast_changed_ok), toast());
		assertEquals(path, media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
		// The default ringtone must point at the uri the provider returned for the inserted row.
		assertEquals(media.uri, RingtoneManager.getActualDefaultRingtoneUri(run.app, RingtoneManager.TYPE_RINGTONE));

		tap(shortcut);
		Intent send = open(R.id.tv_tool_box_send_file);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The send intent carries the song file itself, as a file uri, in EXTRA_STREAM.
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sleepTimerPausesThroughTheAlarm() throws Exception {
		start();
		AlarmManager alarms = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
		View shortcut = view(R.id.tv_main_shortcut_toolbox);
		tap(shortcut);
		tap(view(R.id.tv_tool_box_alarm));
		tap(view(R.id.tv_ok_alarm_toolbox_player_sub_1));
		// With nothing playing the timer does not start: the toast says it is not set up and no
		// alarm is scheduled.
		assertEquals(run.main.getString(R.string.tool_box_alarm_toast_not_set_up), toast());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		advance(1000);

		play();
		tap(shortcut);
		tap(view(R.id.tv_tool_box_alarm));
		advance(500);
		SlimProgressBar minutes = (SlimProgressBar) view(R.id.progress_alarm_toolbox_player_sub_1);
		// A touch at a third of the bar's width selects 30 minutes.
		touch(minutes, MotionEvent.ACTION_DOWN, minutes.getWidth() / 3f, 1);
		assertEquals("30", ((TextView) view(R.id.tv_alarm_toolbox_player_sub_1)).getText().toString());
		long now = System.currentTimeMillis();
		tap(view(R.id.tv_ok_alarm_toolbox_player_sub_1));
		assertEquals(run.main.getString(R.string.tool_box_alarm_toast_set_up), toast());
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The alarm is due 30 × 60000 = 1800000 ms after the tap, within a second.
		assertEquals(now + 30 * 60000, alarm.triggerAtTime, 1000);

		// The alarm firing is simulated by starting the service with the intent saved in the
		// alarm's PendingIntent. The 1500 ms advance lets the pause fade finish.
		run.startService(shadowOf(alarm.operation).getSavedIntent());
		advance(1500);
		assertFalse(run.service.isPlaying());
	}

	@Test
	public void tipsShowOnTheFirstLaunchOnly() throws Exception {
		start();
		View tips = view(R.id.layout_tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		view(R.id.btn_tips_close).performClick();
		advance(1000);
		assertEquals(View.GONE, tips.getVisibility());
		// A fresh run keeps the saved state, so the second launch shows the tips as gone.
		// Reassigning run lets @After stop the new run.
		run.stop();

		run = new LauncherRun().start();
		assertEquals(View.GONE, view(R.id.layout_tips).getVisibility());
	}
}
