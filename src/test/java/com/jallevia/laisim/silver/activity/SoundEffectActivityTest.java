/*
 * Tests drive the sound effect screen and check the shared AudioEffectManager effects, the
 * playback service's player and the database. Bars, knobs and buttons are tapped through Gestures,
 * and results are read back as equalizer band levels, bass boost strength, the shadow player's
 * left and right volumes and stored effects. start() loads two songs and fixes the equalizer range
 * at -1500 to 1500, which every level check relies on, so it runs before the screen opens. Helpers
 * open the screen by long-pressing the main EQ button or from the toolbox, give it window focus,
 * turn knobs by tapping computed points and choose an apply mode. leave() presses Back and waits
 * until the playing song carries the saved effect.
 */
package com.jallevia.laisim.silver.activity;

import static com.jallevia.laisim.silver.Gestures.advance;
import static com.jallevia.laisim.silver.Gestures.longPress;
import static com.jallevia.laisim.silver.Gestures.tap;
import static com.jallevia.laisim.silver.Gestures.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.PointF;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.LauncherRun;
import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.audioeffect.AudioEffect;
import com.jallevia.laisim.silver.audioeffect.AudioEffect.ApplyMode;
import com.jallevia.laisim.silver.audioeffect.AudioEffectManager;
import com.jallevia.laisim.silver.config.LaisimConfig;
import com.jallevia.laisim.silver.db.DataBaseAccess;
import com.jallevia.laisim.silver.dialog.PresetDialog;
import com.jallevia.laisim.silver.entity.Song;
import com.jallevia.laisim.silver.theme.ThemeManager;
import com.jallevia.laisim.silver.view.LineView;
import com.jallevia.laisim.silver.view.SlimVerticalProgressBar;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectActivityTest {
	private LauncherRun run = new LauncherRun();
	/**
	 * The screen opened by showEffects; null until one of the open helpers has run.
	 */
	private SoundEffectActivity effects;

	@After
	public void stop() {
		run.stop();
	}

	/** Starts the program with two songs. */
	private void start() throws Exception {
		// Every test that calls start() gets a first song "Alpha Song" and a second song "Beta
		// Tune".
		run.startWith("Alpha Song.mp3", 1200, "Beta Tune.mp3", 1500);
		// the device's equalizer bands run from -15 dB to +15 dB
		AudioEffectManager.equalizer.setParameter(new int[] { Equalizer.PARAM_LEVEL_RANGE }, new short[] { -1500, 1500 });
	}

	/** Opens the effects screen by holding the main EQ button. */
	private void openEffects() {
		run.main.findViewById(R.id.btn_main_eq).performLongClick();
		showEffects();
	}

	private void openEffectsFromToolbox() {
		run.fromToolbox(R.id.tv_tool_box_eq);
		showEffects();
	}

	private void showEffects() {
		effects = run.open(SoundEffectActivity.class);
		// as on a device, the shown window gets the focus
		effects.onWindowFocusChanged(true);
	}

	private View view(int id) {
		return effects.findViewById(id);
	}

	/** Turns a knob (0 at its left end, 50 straight up, 100 at its right end). */
	private void turn(int knob, int where) {
		// The knob is taken as the square of its shorter side. With side 200, half is 100: 50 taps
		// (100, 25) near the top, 0 taps (50, 150) at the lower left, and any other value, such as
		// 100, taps (150, 150) at the lower right.
		int side = Math.min(view(knob).getWidth(), view(knob).getHeight());
		// side / 2 is integer division, so an odd side of 201 also gives a half of 100.
		float half = side / 2;
		tap(view(knob), where == 50 ? half : where == 0 ? half / 2 : half * 3 / 2, where == 50 ? half / 4 : half * 3 / 2);
	}

	private void chooseMode(int entry) {
		// Opens the mode menu; the entry tapped next picks song, group or all songs.
		tap(view(R.id.btn_sound_effect_apply_mode));
		tap(view(entry));
		advance(1000);
	}

	/** Leaves the screen with Back and waits until the effect is saved for the playing song. */
	private void leave() {
		Song song = run.service.getCurrentSong();
		// The wait's condition holds only once the song's effect id differs from the one read
		// before Back, so saving must give the song a new id.
		int before = song.getEffectId();
		effects.onBackPressed();
		LauncherRun.waitFor(() -> song.getEffectId() != before);
	}

	private static int[] levels() {
		int[] l = new int[5];
		// Reads bands 0 to 4 into ints, so five bands are assumed and the result can be compared
		// with assertArrayEquals.
		for (short b = 0; b < 5; b++) l[b] = AudioEffectManager.equalizer.getBandLevel(b);
		return l;
	}

	private float[] playerVolume() {
		// The service's player is a Robolectric shadow, which records the last left and right
		// volumes set on it.
		ShadowMediaPlayer player = shadowOf(run.service.getMediaPlayer());
		return new float[] { player.getLeftVolume(), player.getRightVolume() };
	}

	private DataBaseAccess db() {
		return DataBaseAccess.getInstance(run.app);
	}

	@Test
	public void theBarsSetTheBandsTheCurveFollowsAndTheEqualizerTurnsOnAndOff() throws Exception {
		start();
		openEffects();
		SlimVerticalProgressBar bar60 = (SlimVerticalProgressBar) view(R.id.seekbar_60);
		// The bar spans 3000, the width of the -1500 to 1500 range set in start().
		assertEquals(3000, bar60.getMax());
		// A tap at the very top sets the bar to its maximum: progress 3000 plus the band minimum
		// -1500 gives band 0 a level of 1500, while the effect stores the bar value 3000.
		tap(bar60, 5, 0);

		assertEquals(1500, AudioEffectManager.equalizer.getBandLevel((short) 0));
		assertEquals(3000, AudioEffectManager.getCurrentAudioEffect().getEq60());
		// The curve is read from the view's private field by name; a raised band gives a smaller
		// y, so point 1 lies above point 2.
		PointF[] curve = ReflectionHelpers.getField(view(R.id.line_view), "mPoints");
		assertTrue(curve[1].y < curve[2].y);
		// a top that is no whole multiple of the curve's height still keeps to the middle third
		int h = view(R.id.line_view).getHeight();
		((LineView) view(R.id.line_view)).setPoint(1, h + 10, 0, h + 10);
		assertEquals(h / 3, curve[1].y, 1);

		View eq = view(R.id.btn_sound_effect_eq_on_off);
		// A long press turns the equalizer on both on the device effect and in LaisimConfig; a
		// plain tap afterwards turns it off.
		longPress(eq, 1, 1);
		assertTrue(AudioEffectManager.equalizer.getEnabled());
		assertTrue(LaisimConfig.isEqEnable);
		assertEquals("Equalizer on", toast());
		tap(eq);
		assertFalse(AudioEffectManager.equalizer.getEnabled());
		assertEquals("Equalizer off", toast());
	}

	@Test
	public void bassBoostTurnsOnAndOffAndTakesItsStrengthFromTheKnob() throws Exception {
		start();
		openEffects();
		View bass = view(R.id.btn_sound_effect_bass_on_off);
		// with bass boost off on the main screen, the button only marks it on in the effect
		tap(bass);
		assertTrue(AudioEffectManager.getCurrentAudioEffect().isBassboostEnable());
		assertFalse(AudioEffectManager.bassBoost.getEnabled());
		assertEquals("Bass boost on, but this song's effect has it off", toast());
		// Only the long press enables the device's bass boost.
		longPress(bass, 1, 1);
		assertTrue(AudioEffectManager.bassBoost.getEnabled());

		// Straight up is the middle of the knob and gives strength 500 on both the device and the
		// stored effect.
		turn(R.id.seekbar_bassboost, 50);
		assertEquals(500, AudioEffectManager.bassBoost.getRoundedStrength());
		assertEquals(500, AudioEffectManager.getCurrentAudioEffect().getBassboostStrength());
		tap(bass);
		assertFalse(AudioEffectManager.bassBoost.getEnabled());
	}

	@Test
	public void theVolumeKnobSetsThePlayersVolume() throws Exception {
		start();
		openEffects();
		// Balance goes fully right first, so the volume shows on the right channel only: volume at
		// the middle gives 0 left and 0.5 right, stored as 500.
		turn(R.id.seekbar_balance, 100);
		turn(R.id.seekbar_volumn, 50);
		assertArrayEquals(new float[] { 0, 0.5f }, playerVolume(), 0.001f);
		assertEquals(500, AudioEffectManager.getCurrentAudioEffect().getVolume());
	}

	@Test
	public void theBalanceKnobSetsTheLeftAndRightVolumes() throws Exception {
		start();
		openEffects();
		// Fully right moves all volume to the right channel and stores balance 100.
		turn(R.id.seekbar_balance, 100);
		assertArrayEquals(new float[] { 0, 1 }, playerVolume(), 0.001f);
		assertEquals(100, AudioEffectManager.getCurrentAudioEffect().getBalance());
	}

	@Test
	public void resetFlattensTheBandsAndCentresBassAndTheBalanceOnThePlayer() throws Exception {
		start();
		openEffects();
		// Each control is moved away from its default first, so every check after reset sees a
		// change.
		tap(view(R.id.seekbar_60), 5, 0);
		turn(R.id.seekbar_bassboost, 100);
		turn(R.id.seekbar_balance, 0);
		turn(R.id.seekbar_volumn, 50);
		tap(view(R.id.btn_sound_effect_reset));
		// Reset returns the balance to 50 but keeps the volume at 500, so both channels get 0.5.
		assertArrayEquals(new float[] { 0.5f, 0.5f }, playerVolume(), 0.001f);

		assertArrayEquals(new int[5], levels());
		assertEquals(0, AudioEffectManager.bassBoost.getRoundedStrength());
		AudioEffect effect = AudioEffectManager.getCurrentAudioEffect();
		// The reset bar value 1500 is the middle of the 3000 span: 1500 plus -1500 is level 0.
		assertEquals(1500, effect.getEq60());
		assertEquals(0, effect.getBassboostStrength());
		assertEquals(50, effect.getBalance());
	}

	@Test
	public void leavingSavesTheEffectInTheChosenModeAndEachSongPlaysWithItsOwn() throws Exception {
		start();
		openEffects();
		Song alpha = run.service.getCurrentSong();
		turn(R.id.seekbar_volumn, 50);
		// Group mode: after saving, the second song carries the same effect id, as checked further
		// on.
		chooseMode(R.id.tv_toolbox_sound_effect_group);
		assertEquals("This effect now applies to this group of songs", toast());
		leave();
		// The id read after leave() is the group effect's row in the database.
		int group = alpha.getEffectId();
		AudioEffect saved = db().getAudioEffect(group);
		assertEquals(ApplyMode.CURRENT_GROUP, saved.getApplyMode());
		assertEquals(500, saved.getVolume());

		// back on the screen, the group mode is shown; the balance goes right for this song only
		openEffectsFromToolbox();
		// assertSame compares identity, so the screen must set the skin's own Drawable object for
		// the group mode.
		assertSame(ThemeManager.getSelectedSkin().getBtnEffectAMG(), view(R.id.btn_sound_effect_apply_mode).getBackground());
		turn(R.id.seekbar_balance, 100);
		// Song mode after the balance change saves a separate effect for the playing song; the
		// second song keeps the group id.
		chooseMode(R.id.tv_toolbox_sound_effect_song);
		leave();
		assertEquals(group, run.service.getSongList().get(1).getEffectId());

		run.service.playNext();
		advance(3000);
		assertEquals("Beta Tune", run.service.getCurrentSong().getTitle());
		// The second song plays with the group effect: balance 50 and volume 500 give 0.5 on each
		// side.
		assertArrayEquals(new float[] { 0.5f, 0.5f }, playerVolume(), 0.001f);
		run.service.playPrevious();
		advance(3000);
		// Back on the first song its own effect applies: balance 100 and volume 500 give 0 left
		// and 0.5 right.
		assertArrayEquals(new float[] { 0, 0.5f }, playerVolume(), 0.001f);
		assertEquals(alpha.getEffectId(), AudioEffectManager.getCurrentAudioEffect().getId());
	}

	@Test
	public void builtInPresetsAreImportedWhenThereAreNoneAndTheChosenOneGoesToTheBars() throws Exception {
		start();
		openEffects();
		// No presets are stored before the name is tapped; the dialog then lists eleven.
		assertEquals(0, db().getPresets().size());
		tap(view(R.id.tv_eq_name));
		IntentForResult request = shadowOf(effects).getNextStartedActivityForResult();
		assertEquals(SoundEffectActivity.REQUEST_CODE_PRESET_DIALOG, request.requestCode);
		// Robolectric only records the started activity, so the dialog is built from the recorded
		// intent and its result is handed back by hand.
		PresetDialog dialog = Robolectric.buildActivity(PresetDialog.class, request.intent).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.list_preset_dialog);
		assertEquals(11, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Full Bass", ((TextView) row.findViewById(R.id.tv_preset_list_dialog_item)).getText().toString());

		shadowOf(list).performItemClick(0);
		assertTrue(dialog.isFinishing());
		// Delivers the dialog's result code and intent to the screen the way onActivityResult
		// receives them.
		shadowOf(effects).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// Full Bass: 60 Hz -8 dB, 230 Hz +9.6 dB, strongest bass boost
		assertEquals(700, ((SlimVerticalProgressBar) view(R.id.seekbar_60)).getProgress());
		// Bar 700 plus the -1500 minimum gives band 0 its level of -800.
		assertArrayEquals(new int[] { -800, 960, 190, -460, -1120 }, levels());
		assertEquals(1000, AudioEffectManager.bassBoost.getRoundedStrength());
		assertEquals("Full Bass", AudioEffectManager.getCurrentAudioEffect().getName());
	}

	@Test
	public void everyWayOfSettingTheBandsAddsTheBandMinimumToTheBar() throws Exception {
		start();
		openEffects();
		// opening: the effect made when the player starts stores the middle of each bar, 0 dB
		assertArrayEquals(new int[5], levels());
		tap(view(R.id.seekbar_60), 5, 0);
		int[] raised = { 1500, 0, 0, 0, 0 };
		View eq = view(R.id.btn_sound_effect_eq_on_off);
		longPress(eq, 1, 1);
		// Turning the equalizer on applies the bar's 3000 - 1500 = 1500 to band 0 only.
		assertArrayEquals(raised, levels());
		tap(eq);
		// Off and on again must leave the band levels as they were.
		tap(eq);
		assertTrue(AudioEffectManager.equalizer.getEnabled());
		assertArrayEquals(raised, levels());
		tap(view(R.id.btn_sound_effect_reset));
		assertArrayEquals(new int[5], levels());
		// a song with no effect of its own gets the built-in flat bands
		run.service.playNext();
		advance(3000);
		assertArrayEquals(new int[5], levels());
	}

	@Test
	public void theServiceAndTheScreenScaleTheBalancePairByTheVolume() throws Exception {
		start();
		Song song = run.service.getCurrentSong();
		// balance, volume -> left, right
		int[][] cases = { { 25, 1000 }, { 75, 500 }, { 50, 200 } };
		float[][] pairs = { { 1, 0.5f }, { 0.25f, 0.5f }, { 0.2f, 0.2f } };
		for (int i = 0; i < cases.length; i++) {
			AudioEffect effect = new AudioEffect();
			effect.setBalance(cases[i][0]);
			effect.setVolume(cases[i][1]);
			// Each case stores a new effect and links it to the first song; playing song 0 again
			// makes the service apply it.
			run.service.updateEffectIdForSong(song.getId(), db().AddAudioEffect(effect, 1));
			run.service.play(0);
			advance(3000);
			// The expected pairs fit left = volume/1000 × min(1, (100 - balance)/50) and right =
			// volume/1000 × min(1, balance/50): balance 25 at volume 1000 gives 1 and 0.5.
			assertArrayEquals(pairs[i], playerVolume(), 0.001f);
		}
		// the screen applies the same pair when it opens
		run.service.setVolume(1, 1);
		openEffects();
		assertArrayEquals(pairs[2], playerVolume(), 0.001f);
		turn(R.id.seekbar_balance, 0);
		// Balance 0 at volume 200 gives 0.2 on the left and silences the right.
		assertArrayEquals(new float[] { 0.2f, 0 }, playerVolume(), 0.001f);
	}

	@Test
	public void allSongsReplacesEveryCustomEffectButKeepsThePresets() throws Exception {
		start();
		openEffects();
		// Presets are imported directly so the test can check that All songs keeps all eleven.
		db().importBuiltInPreset();
		chooseMode(R.id.tv_toolbox_sound_effect_song);
		leave();
		// The song-mode effect id, which must be gone from the database after All songs is saved.
		int songEffect = run.service.getSongList().get(0).getEffectId();

		openEffects();
		chooseMode(R.id.tv_toolbox_sound_effect_all);
		assertEquals("This effect now applies to all songs", toast());
		leave();
		int all = run.service.getSongList().get(0).getEffectId();
		for (Song s : db().getAllSong()) assertEquals(all, s.getEffectId());
		// Looking up the deleted effect returns one whose id is -1.
		assertEquals(-1, db().getAudioEffect(songEffect).getId());
		assertEquals(11, db().getPresets().size());
	}
}
